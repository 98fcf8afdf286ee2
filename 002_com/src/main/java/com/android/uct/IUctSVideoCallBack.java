/*
 * Two callbacks: a release indication with result and reason codes, and a confirmation keyed by a
 * dienstId string.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IUctSVideoCallBack extends CallBackListener {

	public int UCT_SVideoRelInd(int result, int reason) throws UctLibException;

	public int UCT_SVideoMoCfm(String dienstId, int result)
			throws UctLibException;

}
