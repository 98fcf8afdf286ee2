/*
 * One callback reports a password change result code with a message string.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface ModifyPwdCfmListener extends CallBackListener {
	int UCT_ModifyPwdCfm(int result, String msg) throws UctLibException;

}
