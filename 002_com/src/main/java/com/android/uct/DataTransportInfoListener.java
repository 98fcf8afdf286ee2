/*
 * A single callback hands over file transfer settings: source and destination paths, flag,
 * priority, server address and port, credentials, and track and call numbers, returning an int.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * <p>Title: DataTransportInfoListener.java</p> 
 * <p>Description:  SDK设置数据传输管理中心的传输文件IP、PORT、USERNAME、PASSWORD、SRCFILE和DESTFILE 
 * ，并返回是否需要退出当前语音业务的接口</p>
 * 
 */

public interface DataTransportInfoListener extends CallBackListener {

	int UCT_SetDataTransportInfo(String srcFile, String destFile, int flag,
			int pri, String ip, int port, String username, String password,
			String trackNum, String callNum) throws UctLibException;
}
