package com.ixrovio.library.rxbus.event;

/**
 * The user answered a rate-us prompt.
 */
public class RateUsEvent {
}
