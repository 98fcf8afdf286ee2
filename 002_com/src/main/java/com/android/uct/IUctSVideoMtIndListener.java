/*
 * One callback passes caller, callee, call time, and two int values, discardVideo and
 * discardAudio.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IUctSVideoMtIndListener extends CallBackListener {
	int UCT_SVideoMtInd(String callingId, String calledId, String callTime,
			int discardVideo, int discardAudio) throws UctLibException;

}
