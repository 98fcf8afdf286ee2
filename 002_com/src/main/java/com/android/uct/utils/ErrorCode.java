/*
 * Defines error codes as offsets from BASE_CODE, so CALL_STATE_USE is 1001 and AUDIOFOCUS_LOSS
 * 1003.
 */
package com.android.uct.utils;

public interface ErrorCode {
    /**
     * UCTC错误码定义
     */
	public final static int BASE_CODE = 1000;
	public final static int CALL_STATE_USE = BASE_CODE + 1;
	public final static int LOGOUT_STATE = BASE_CODE + 2;
	public final static int AUDIOFOCUS_LOSS = BASE_CODE + 3;

}
