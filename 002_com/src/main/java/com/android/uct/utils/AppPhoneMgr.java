package com.android.uct.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * The phone's external storage, as AppUpgrade asks for it.
 */
public class AppPhoneMgr {

	private static final AppPhoneMgr INSTANCE = new AppPhoneMgr();

	public static AppPhoneMgr getInstance() {
		return INSTANCE;
	}

	public boolean isSDCardMount() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return the free megabytes of the external storage
	 */
	public long getSDFreeSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() / (1024 * 1024);
	}
}
