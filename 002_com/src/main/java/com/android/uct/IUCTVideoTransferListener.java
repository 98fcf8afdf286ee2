/*
 * One callback reports a video transfer by source and destination, returning int.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IUCTVideoTransferListener extends CallBackListener {
	int UCT_MsgVideoTransferInd(String src, String dst) throws UctLibException;

}
