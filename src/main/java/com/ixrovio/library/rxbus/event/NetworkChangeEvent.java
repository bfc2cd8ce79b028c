/*
 * An immutable bus event: connected is true when online and false when offline.
 */
package com.ixrovio.library.rxbus.event;

/**
 * The device went on or off line.
 */
public class NetworkChangeEvent {

    public final boolean connected;

    public NetworkChangeEvent(boolean connected) {
        this.connected = connected;
    }
}
