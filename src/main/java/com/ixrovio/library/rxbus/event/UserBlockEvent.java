/*
 * An immutable bus event carrying only the user id, not whether the user was blocked or unblocked.
 */
package com.ixrovio.library.rxbus.event;

/**
 * A user was blocked or unblocked by me (posted before the local rows change).
 */
public class UserBlockEvent {

    public final long userId;

    public UserBlockEvent(long userId) {
        this.userId = userId;
    }
}
