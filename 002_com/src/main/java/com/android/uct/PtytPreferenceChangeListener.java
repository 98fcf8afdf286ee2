package com.android.uct;

import android.content.SharedPreferences;

/**
 * Unlike SharedPreferences.OnSharedPreferenceChangeListener, this also passes a value typed as
 * Object, which callers must cast.
 */
public interface PtytPreferenceChangeListener extends CallBackListener {

		/**
		 * 静态变量发生变化 以下字段包括用户名,密码,服务器IP,apk_upload_path,
		 * apk_download_path, 视频下载路径,
		 * 视频保存路径,1回铃音,2等待回应,3通信设置,4呼叫设置,5终端设置,6组呼热键设置, 7其他按键处理, 8GPRS位置上报,9用户补充业务,10用户码处理,11
		 * 私密组成员列表, 12私密组的信息内容(名称，模式...)
		 * @param sharedPreferences
		 * @param key
		 * @param value
		 */
		void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key, Object value);
}
