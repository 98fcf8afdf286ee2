/*
 * Base checked exception of the library; ClassNotSupportedException extends it and passes its
 * reason through the message constructor.
 */
package com.android.uct.exception;

/**
 * UctLifClient库异常
 */
public class UctLibException extends Exception {
    private static final long serialVersionUID = 1L;

    public UctLibException() {
        super();
    }

    public UctLibException(String reason) {
        super(reason);
    }

}
