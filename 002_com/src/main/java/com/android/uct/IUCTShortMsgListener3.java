/*
 * Deprecated pair of callbacks: UCT_ImDataInd passes ids and a length only, while
 * UCT_ImDataColorInd also carries content, flag, priority and a raw byte array.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

/**
 * <p>Title: IUCTShortMsgListener3.java</p> 
 *	
 */
@Deprecated
public interface IUCTShortMsgListener3 extends CallBackListener {
	@Deprecated
	int UCT_ImDataInd(String dstId, String srcId, String msgId, int len)
			throws UctLibException;

	@Deprecated
	int UCT_ImDataColorInd(String dstId, String srcId, int len, int content,
			int flag, int priority, byte[] data) throws UctLibException;
}
