/*
 * An immutable bus event; count replaces any earlier value rather than adding to it.
 */
package com.ixrovio.library.rxbus.event;

/**
 * The number of unread messages changed; count is the new total.
 */
public class MessageUnreadChangeEvent {

    public final int count;

    public MessageUnreadChangeEvent(int count) {
        this.count = count;
    }
}
