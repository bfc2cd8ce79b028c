/*
 * Exposes a verification's type and status through getters only; being Serializable, it can be put
 * into a Bundle or Intent extra.
 */
package com.ixrovio.library.model;

import java.io.Serializable;

/**
 * The state of a photo verification: its type and status.
 */
public class VerifyBean implements Serializable {

    private int type;
    private int status;

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
