/*
 * An immutable bus event naming the tab to open as an int.
 */
package com.ixrovio.library.rxbus.event;

/**
 * Asks the main page to open one of its tabs.
 */
public class TabSwitchEvent {

    public final int tab;

    public TabSwitchEvent(int tab) {
        this.tab = tab;
    }
}
