package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * Here result is 0 for success and 1 for failure, unlike the call confirmations, where 1 means
 * success.
 */
public interface IUCTGVideoListener extends CallBackListener {
	/***
	 * @param groupId
	 *            填写(目的号码)
	 * @param result
	 *            200 请求结果: 0 表示成功; 1 表示失败
	 * @throws UctLibException
	 */
	public int UCT_GVideoMoCfm(String groupId, int result)
			throws UctLibException;

	/***
	 * @param callId
	 *            填写(TGCB时上报给cbb时的地址)
	 * @param reason
	 *            201请求结果:释放原因码(1:中心释放，2:用户释放,3:超时，4:设备不存在。5请授视频,6TCU失败)
	 * @throws UctLibException
	 */
	public int UCT_GVideoRelInd(int callId, int reason) throws UctLibException;

}
