package com.android.uct.bluetooth;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.android.uct.IUCTDeviceStatusListener;

/**
 * Watches the Bluetooth headset: tells the listener when one connects or disconnects, and whether
 * the call audio goes through it.
 */
public class BluetoothHeadsetProxy {
	private final Context context;
	private final IUCTDeviceStatusListener listener;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
			listener.onBluetoothHeadsetStatusChanged(state == BluetoothProfile.STATE_CONNECTED);
		}
	};

	private BluetoothHeadsetProxy(Context context, IUCTDeviceStatusListener listener) {
		this.context = context;
		this.listener = listener;
		context.registerReceiver(receiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
	}

	public static BluetoothHeadsetProxy getBluetoothHeadset(Context context, IUCTDeviceStatusListener listener) {
		return new BluetoothHeadsetProxy(context, listener);
	}

	/** @return whether the call audio goes to the Bluetooth headset (SCO) */
	public boolean hasAudioConnected() {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isBluetoothScoOn();
	}

	public void dispose() {
		context.unregisterReceiver(receiver);
	}
}
