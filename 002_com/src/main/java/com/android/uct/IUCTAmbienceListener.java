/*
 * Single callback UCT_SCallMtInterceptionInd passes a call id, source, destination and an int
 * flag.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IUCTAmbienceListener extends CallBackListener {
	int UCT_SCallMtInterceptionInd(int callId, String src, String dst, int flag)
			throws UctLibException;

}
