/*
 * An immutable bus event that pairs a user id with that user's new block state: true means
 * blocked, false means unblocked.
 */
package com.ixrovio.library.rxbus.event;

/**
 * A user's block state changed; pages drop or restore that user.
 */
public class BlockChangedEvent {

    private final long userID;
    private final boolean blocked;

    public BlockChangedEvent(long userID, boolean blocked) {
        this.userID = userID;
        this.blocked = blocked;
    }

    public long getUserID() {
        return userID;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
