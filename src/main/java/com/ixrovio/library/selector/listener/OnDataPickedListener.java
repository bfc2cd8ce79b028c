package com.ixrovio.library.selector.listener;

import java.util.Map;
import java.util.Set;

/**
 * What the pick dialog of a selector reports: the confirmed pick, the clear action, or going back
 * without a pick.
 */
public interface OnDataPickedListener {

    /**
     * The confirmed pick. A single pick gives its key, label and row position. A multi pick gives
     * the keys joined with ",", the labels joined with ", " and, as position, the sum of the picked
     * rows' flags (row i has the flag 1 << i).
     *
     * @param entries the picked options, key to label, in list order
     */
    void onDataPicked(Set<Map.Entry<String, String>> entries, String key, String value, int position);

    /**
     * The dialog was left without a pick.
     */
    void back();

    /**
     * The pick was cleared, or confirmed with nothing ticked.
     */
    void clear();
}
