/*
 * Checked library exception for an unsupported type; it adds no fields beyond the inherited
 * message constructors.
 */
package com.android.uct.exception;

/**
 * 不支持类型的异常
 */
public class ClassNotSupportedException extends UctLibException {
    private static final long serialVersionUID = 1L;


    public ClassNotSupportedException() {
        super();
    }

    public ClassNotSupportedException(String reason) {
        super(reason);
    }

}
