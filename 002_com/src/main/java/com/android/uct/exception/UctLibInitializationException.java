/*
 * Unchecked error extending VirtualMachineError rather than Exception, so it is not caught by
 * ordinary catch (Exception) blocks and needs no throws clause.
 */
package com.android.uct.exception;

/**
 * SDK未初始化异常<br/>
 * <p>
 * <b>指在调用SDK方法前未进始化</b>
 */

public class UctLibInitializationException extends VirtualMachineError {

    private static final long serialVersionUID = 1L;

    public UctLibInitializationException() {
    }

    public UctLibInitializationException(String detailMessage) {
        super(detailMessage);
    }

}
