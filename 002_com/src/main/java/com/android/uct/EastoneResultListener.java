package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * <p>Title: EastoneResultListener.java</p> 
 * <p>Description: Eastone ACK 消息</p>
 */
public interface EastoneResultListener extends CallBackListener {
	/**
	 * Reports the ack mode for the message whose id is msgId.
	 */
	int UCT_MSG_EastoneResult(int mode, String msgId) throws UctLibException;
}
