/*
 * A single callback carries one flag, so the listener learns nothing about the data itself.
 */
package com.ixrovio.library.listener;

/**
 * Told when a section's data has loaded, and whether it came back empty.
 */
public interface OnDataLoadedListener {

    void onDataLoaded(boolean isEmpty);
}
