package com.ixrovio.library.rxbus.event;

/**
 * The own profile changed on the server; pages showing it refresh.
 */
public class ProfilesUpdateEvent {
}
