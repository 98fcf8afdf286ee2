/*
 * Two Eastone message callbacks, point-to-point and point-to-multipoint; the latter adds a usrData
 * string before msgId, so the argument order differs between them.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * <p>Title: IUCTShortMsgListener.java</p> 
 *	
 */

public interface IUCTShortMsgListener extends CallBackListener {
	int UCT_P2P_Eastone(String dstId, String srcId, String msgId, int mode,
			int flag, int priority, int systemRef, int len, String data)
			throws UctLibException;

	int UCT_P2MP_Eastone(String dstId, String srcId, String usrData,
			String msgId, int mode, int flag, int priority, int systemRef,
			int len, String data) throws UctLibException;
}
