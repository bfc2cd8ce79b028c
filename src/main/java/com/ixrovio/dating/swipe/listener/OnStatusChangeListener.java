/*
 * Deck observers get each status change with both its old and new value, so they can react to
 * transitions such as loading to shown.
 */
package com.ixrovio.dating.swipe.listener;

/**
 * Told by the swipe deck when its state changes (256 loading, 257 cards shown, 258 deck used up,
 * 259 swipe limit reached) and which page index it loaded.
 */
public interface OnStatusChangeListener {

    void onStatusChange(int preStatus, int currentStatus, String info);

    void onDataLoaded(String pageIndex);
}
