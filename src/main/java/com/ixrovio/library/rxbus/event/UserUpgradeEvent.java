/*
 * A bus event whose gold field is public and mutable and set by the constructor.
 */
package com.ixrovio.library.rxbus.event;

/**
 * The own membership changed; gold is its new value.
 */
public class UserUpgradeEvent {

    public int gold;

    public UserUpgradeEvent(int gold) {
        this.gold = gold;
    }
}
