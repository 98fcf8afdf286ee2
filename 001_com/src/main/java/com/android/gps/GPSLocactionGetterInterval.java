package com.android.gps;

import android.content.Context;
import android.location.LocationManager;

import com.android.uct.IUCTDeviceStatusListener;

/**
 * The models whose GPS can't run all the time: a fix is asked for once a report period, not
 * followed continuously.
 */
class GPSLocactionGetterInterval extends GPSLocactionGetterAlways {

	GPSLocactionGetterInterval(Context ctx, IUCTDeviceStatusListener listener) {
		super(ctx, listener);
	}

	@Override
	protected void requestUpdates() {
		beforeReport();
	}

	@Override
	protected void beforeReport() {
		try {
			manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, handler.getLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
