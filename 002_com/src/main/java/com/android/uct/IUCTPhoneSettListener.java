/*
 * Its one callback has the same signature as IUCTDispatchListener.UCT_PhoneComment, so one method
 * can serve both.
 */
package com.android.uct;

import com.android.uct.exception.UctLibException;

public interface IUCTPhoneSettListener extends CallBackListener {

	int UCT_PhoneComment(String operSrc, String operDst, byte[] caption, String lable, int type) throws UctLibException;
}
