/*
 * Combines Android's LocationListener, NMEA listener and GPS status listener into one type, adding
 * nothing.
 */
package com.android.uct;

import android.location.GpsStatus;
import android.location.LocationListener;

public interface GpsListener extends LocationListener, GpsStatus.NmeaListener, GpsStatus.Listener {
}
