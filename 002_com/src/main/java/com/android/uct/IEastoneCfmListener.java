/*
 * Two callbacks with the same parameters confirm an Eastone message, one point-to-point and one
 * point-to-multipoint, each reporting destination type, state and failure cause.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IEastoneCfmListener extends CallBackListener {
	public int UCT_P2P_EastoneCfm(String src, String dst, String msgId,
			int destType, int state, int failCause) throws UctLibException;

	public int UCT_P2MP_EastoneCfm(String src, String dst, String msgId,
			int destType, int state, int failCause) throws UctLibException;
}
