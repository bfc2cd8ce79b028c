/*
 * An immutable bus event with a user id and whether that user is now liked (true) or no longer
 * liked (false).
 */
package com.ixrovio.library.rxbus.event;

/**
 * I liked or stopped liking a user.
 */
public class LikeProfileEvent {

    private final long userID;
    private final boolean liked;

    public LikeProfileEvent(long userID, boolean liked) {
        this.userID = userID;
        this.liked = liked;
    }

    public long getUserID() {
        return userID;
    }

    public boolean isLiked() {
        return liked;
    }
}
