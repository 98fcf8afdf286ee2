/*
 * Unchecked error built on VirtualMachineError for an exceeded limit, so callers need neither a
 * throws clause nor a catch.
 */
package com.android.uct.exception;

/**
 * VME异常
 */
public class MaximumLimitError extends VirtualMachineError  {

    private static final long serialVersionUID = 1L;

    public MaximumLimitError() {
    }

    public MaximumLimitError(String detailMessage) {
        super(detailMessage);
    }
}
