/*
 * A bus event with public, mutable type and status fields, copied from the constructor arguments.
 */
package com.ixrovio.library.rxbus.event;

/**
 * The own photo verification changed: its type and status (0 pending, 1 verified).
 */
public class ProfilesVerifyEvent {

    public int type;
    public int status;

    public ProfilesVerifyEvent(int type, int status) {
        this.type = type;
        this.status = status;
    }
}
