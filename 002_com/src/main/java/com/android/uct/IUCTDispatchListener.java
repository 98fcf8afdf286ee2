/*
 * Dispatch callbacks plus int codes: UCT_COOM_Notify carries state, message type, task type, mode,
 * source, destination and content, while UCT_PhoneComment carries a byte array payload with caller
 * and group ids.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IUCTDispatchListener extends CallBackListener {
	
	public static final int DISPTCH_BASE_SETTING = 0x09;
	
	public static final int DISPTCH_SELECT_VERSION_UPGRADE = 0x01;
	public static final int DISPTCH_SELECT_VERSION = 0x05;

	public static final int DISPTCH_SELECT_VIDEO = 0x07;
	/**
	 * DISPATCH_VIDEO_SETTING, DISPATCH_GPS_SETTING and DISPATCH_LOG_SETTING run consecutively from
	 * 0x07D3, well above the small DISPTCH_ values.
	 */
	public static final int DISPATCH_VIDEO_SETTING = 0x07D3;
	
	int UCT_COOM_Notify(int state, int msgType, int taskType, int mode, String srcId,
			String dstId, String content) throws UctLibException;
	
	
	/**
	 * Same parameter types and throws clause as IUCTPhoneSettListener.UCT_PhoneComment, so a class
	 * implementing both interfaces supplies one method that serves both.
	 */
	int UCT_PhoneComment(String callerId, String groupId, byte[] dispatchUrl,
                         String GIS, int contentType) throws UctLibException;
	
	/*************************开启组内视频广播******************************/
	public static final int DISPTCH_SELECT_LOCK_GROUP = 0x1B;
	public static final int DISPTCH_LOCK_GROUP_SETTING = 0x1D;
	/*************************开启GPS参数设置******************************/
	public static final int DISPATCH_GPS_SETTING = 0x07D4;
	
	public static final int DISPATCH_LOG_SETTING = 0x07D5;
}
