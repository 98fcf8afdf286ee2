package com.alvidor.nclientcore;

import android.os.Build;

/** Facts about the device that the media helpers depend on. */
class common {
	/** @return true on the DSM-H2330, whose capture must use the plain microphone source */
	static boolean is_DSMH2330() {
		return Build.MODEL != null && Build.MODEL.replace("-", "").equalsIgnoreCase("DSMH2330");
	}
}
