package com.android.uct.bluetooth;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.uct.IUCTDeviceStatusListener;

/**
 * Watches the Bluetooth headset: tells the listener when one connects or disconnects, and whether
 * the call audio goes through it.
 */
public class BluetoothHeadsetProxy {
	private final Context context;
	private final IUCTDeviceStatusListener listener;
	private volatile boolean connected;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
			connected = state == BluetoothProfile.STATE_CONNECTED;
			listener.onBluetoothHeadsetStatusChanged(connected);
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

	/** @return whether a headset is connected, so that the call audio can go to it (SCO) */
	public boolean hasAudioConnected() {
		return connected;
	}

	public void dispose() {
		context.unregisterReceiver(receiver);
	}
}
