/*
 * There are no setters: errorCode and errorMsg are set only by the two-argument constructor or by
 * filling the fields directly. The no-argument constructor leaves 0 and null.
 */
package com.ixrovio.library.model;

import java.io.Serializable;

/**
 * Base of the server's answers; an error answer carries errorCode and errorMsg.
 */
public class BaseBean implements Serializable {

    private int errorCode;
    private String errorMsg;

    public BaseBean() {
    }

    public BaseBean(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
