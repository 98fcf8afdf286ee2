package com.android.uct.bluetooth;

import android.content.Context;

/** The thread that sends AT commands to a Bluetooth headset; UCTClient creates and disposes it. */
public class BluetoothSendATThread extends Thread {
	private Context context;

	public BluetoothSendATThread(Context context) {
		super("BluetoothSendATThread");
		this.context = context;
	}

	public void dispose() {
		interrupt();
		context = null;
	}
}
