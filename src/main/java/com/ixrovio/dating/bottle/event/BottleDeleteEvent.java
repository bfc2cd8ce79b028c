/*
 * Carries the id of the deleted bottle so that bus subscribers can tell which one went.
 */
package com.ixrovio.dating.bottle.event;

/**
 * Bus event: the user deleted one of his bottles.
 */
public class BottleDeleteEvent {

    public final long bottleId;

    public BottleDeleteEvent(long bottleId) {
        this.bottleId = bottleId;
    }
}
