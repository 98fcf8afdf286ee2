package com.android.uct;

/**
 * releaseAll returns void, so it cannot report a result back.
 */
public interface ReleaseListener extends CallBackListener {
	/**通知协议栈释放包括length在内的资源
	 * @param errCode 释放原因
	 * @param length 4字节数据（包括protocol stack和sdk）
	 * @param errString 各种情况下释放的原因。
	 * */
	void releaseAll(int errCode,boolean length,String errString);
}
