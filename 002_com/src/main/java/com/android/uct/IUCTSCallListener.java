package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * In UCT_SCallMoCfm callId comes last, after result, whereas UCT_SCallRelInd takes it first.
 */
public interface IUCTSCallListener extends CallBackListener {

	/***
	 * 
	 * @param src
	 *            主叫号码
	 * @param dst
	 *            被叫号码
	 * @param mode
	 * @param result
	 *            200 请求结果: 1 表示呼叫成功, 2 表示呼叫失败
	 * @throws UctLibException
	 */
	public int UCT_SCallMoCfm(String src, String dst, int mode, int result,
			int callId) throws UctLibException;

	/***
	 * 
	 * @param callId
	 *            此次呼叫的唯一ID
	 * @param reason 通话状态码
	 * 
	 * 出现的情况应该是 : 
	 * 接通语音，(主被叫都有)
	 * 被叫无应答挂断，
	 * 被叫正忙，
	 */
	public int UCT_SCallRelInd(int callId, int reason) throws UctLibException;

}
