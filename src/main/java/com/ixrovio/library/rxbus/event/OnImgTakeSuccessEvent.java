/*
 * An immutable bus event holding one local file path, fixed when the event is created.
 */
package com.ixrovio.library.rxbus.event;

/**
 * A photo was picked for sending; path is its local file.
 */
public class OnImgTakeSuccessEvent {

    public final String path;

    public OnImgTakeSuccessEvent(String path) {
        this.path = path;
    }
}
