/*
 * Checked exception for stream operation failures; its four constructors take a message, a cause,
 * both, or neither, so a lower-level exception can be wrapped without losing it.
 */
package com.android.uct.exception;

/**
 * IO流异常
 */
public class UctIoStreanOpException extends Exception {
    private static final long serialVersionUID = 1L;

    public UctIoStreanOpException() {
        super();
    }

    public UctIoStreanOpException(String detailed, Throwable e) {
        super(detailed, e);
    }

    public UctIoStreanOpException(String detailed) {
        super(detailed);
    }

    public UctIoStreanOpException(Throwable cause) {
        super(cause);
    }
}
