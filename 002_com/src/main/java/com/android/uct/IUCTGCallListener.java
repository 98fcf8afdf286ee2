package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IUCTGCallListener extends CallBackListener {

	/***
	 * @param callId
	 *            呼叫ID
	 * @param result
	 *            200 请求结果: 1 表示呼叫成功, 2 表示呼叫失败
	 * @param reason
	 * @throws UctLibException
	 */
	public int UCT_GCallMoCfm(int callId, int result, int reason)
			throws UctLibException;

	/**
	 * The index comment in CallBackListener gives the contract: callId is allocated dynamically,
	 * and a return of <=0 rejects the call while >0 accepts it.
	 */
	public int UCT_GCallMtInd(int callId, int mode, String groupId, String src,
			String rawNum, int result, int reason) throws UctLibException;

	/**
	 * 
	 * 专门为组呼重写的接口 初次发起组呼是确认
	 * @param callId
	 * @param reason
	 * @return
	 */
	public int UCT_GCallPressCfm(int callId, int reason);

	/**
	 * 
	 * 专门为组呼重写的接口 抢话发起组呼是确认
	 * @param callId
	 * @param reason
	 * @return
	 */
	public int UCT_GCallPressRelCfm(int callId, int reason);
	
	/**
	 *   包含组呼的麦上麦下 
	 * 
	 * 
	 */
	public int UCT_GCallPressChagInd(int callId, String group, String tgNum,
			int status) throws UctLibException;

	/**
	 * Release passes the imsi along with a reason code.
	 */
	public int UCT_GCallRelInd(int callId, String imsi, int reason)
			throws UctLibException;

}
