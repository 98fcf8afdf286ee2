package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * A worked example of the flag bits described below: 5 is binary 101, meaning recorded, not
 * emergency, and private.
 */
public interface IUCTSCallMtIndListener extends CallBackListener {
	/***
	 * @param flag
	 * 			呼叫属性; 后3位有含义，
	 * 			 	最后1位:是否录音 0不录音 1录音 
	 * 			 	倒数第2位： 0不是紧急呼叫 1是紧急呼叫
	 * 				0不是私密呼叫 1是私密呼叫
	 * 				根据呼叫属性的不同，可以判断弹出不同的主叫界面。
	 * @param mode
	 *            录音， 紧急
	 * @return 0=同意; 其他值为异常请求原因值:1=TU正忙;2=网络错误;3=非签约上传状态;4=网络拥塞; 5=终端不存在;6 终端不是反馈态;7 自靖查询反馈错误.
	 * @throws UctLibException
	 */
	public int UCT_SCallMtInd(String src, String dst, int flag, String name,
			String timeSamp, int mode, int fiveNumber) throws UctLibException;
}
