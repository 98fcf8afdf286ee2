package com.android.uct;

import android.location.Location;

/** Bluetooth headset and location changes of the device. */
public interface IUCTDeviceStatusListener {
	void onBluetoothHeadsetStatusChanged(boolean connected);

	void onLocationChanged(Location location);
}
