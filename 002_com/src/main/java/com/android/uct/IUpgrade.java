package com.android.uct;

import android.content.Context;

/**
 * This is not a CallBackListener, so it has no index in that table.
 */
public interface IUpgrade {

	/**检查新版本
	 * @param downloadUrl 获取的url
	 * @param size 版本大小
	 * @param parameter
	 * @param version 版本号
	 * @param context 
	 * @return
	 */
	boolean checkVersion(String downloadUrl, String size, short parameter, String version, Context context);

}
