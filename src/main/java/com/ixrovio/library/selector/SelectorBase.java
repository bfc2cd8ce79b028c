/*
 * Turns a stored selection into display text and opens DataPickDialog on it. The option list is
 * built lazily from the keys and a string-array resource, and the dialog shares that same list, so
 * row positions and flag bits line up. DataPickDialog only reads selected and never writes it; the
 * listener decides what to store after a pick.
 */
package com.ixrovio.library.selector;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.utils.ViewUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One list of options, each a key (as the server stores it) and a label (from a string array),
 * with the stored selection and a pick dialog. A single pick is stored as its key. A multi pick
 * is stored as the sum of the picked options' flags as text, the option at position i having the
 * flag 1 << i.
 */
public class SelectorBase {

    /**
     * The stored selection: a key, or the flag sum of a multi pick.
     */
    public String selected;

    /**
     * May be null. When given, it needs at least as many entries as the label array, or building
     * the list fails.
     */
    private final String[] keys;
    private final int labelsRes;
    /**
     * Null until the first getCacheDataList call, then fixed for the life of this object.
     */
    private List<Map.Entry<String, String>> cacheDataList;

    /**
     * @param keys      the option keys in list order, or null for "1", "2", ... "n"
     * @param labelsRes the string array of the option labels
     */
    protected SelectorBase(String[] keys, int labelsRes) {
        this.keys = keys;
        this.labelsRes = labelsRes;
    }

    /**
     * The options in list order, key to label. Read from resources on first use.
     */
    public List<Map.Entry<String, String>> getCacheDataList() {
        if (cacheDataList == null) {
            String[] labels = ViewUtils.getStringArray(labelsRes);
            List<Map.Entry<String, String>> list = new ArrayList<>();
            for (int i = 0; i < labels.length; i++) {
                // Without keys, position i gets the key i + 1, so the third option's key is "3".
                String key = keys != null ? keys[i] : String.valueOf(i + 1);
                list.add(new AbstractMap.SimpleImmutableEntry<>(key, labels[i]));
            }
            // Unmodifiable, because the dialog reads this same list and its positions must stay
            // stable.
            cacheDataList = Collections.unmodifiableList(list);
        }
        return cacheDataList;
    }

    /**
     * The label of the stored key, or "" when none matches.
     */
    public String getData() {
        // Reads selected as a single key; a multi-pick flag sum needs getData(1).
        return getData(selected, 0);
    }

    /**
     * The label of the stored selection: with 1 the selection is read as a flag sum and the labels
     * of its options are joined with ", "; otherwise it is read as a key.
     */
    public String getData(int type) {
        return getData(selected, type);
    }

    /**
     * The label of a key, or "" when none matches.
     */
    public String getData(String key) {
        return getData(key, 0);
    }

    /**
     * The label of a key, or with type 1 the joined labels of a flag sum; "" when nothing
     * matches.
     */
    public String getData(String key, int type) {
        // A null or empty key gives "" without loading the options.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        List<Map.Entry<String, String>> list = getCacheDataList();
        // Any type other than 1 is a key lookup, and the first option with an equal key wins.
        if (type != 1) {
            for (Map.Entry<String, String> entry : list) {
                if (entry.getKey().equals(key)) {
                    return entry.getValue();
                }
            }
            return "";
        }
        // For example, "6" is 4 + 2, so the labels of rows 1 and 2 are joined, as in "B, C"; text
        // that isn't a positive number gives "".
        int sum = parseFlags(key);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if ((sum & (1 << i)) != 0) {
                labels.append(labels.length() > 0 ? ", " : "").append(list.get(i).getValue());
            }
        }
        return labels.toString();
    }

    /**
     * Opens the pick dialog, single or multi choice, with the stored selection ticked.
     */
    public void showDataPickDialog(FragmentManager fm, int titleRes, boolean isMulti, OnDataPickedListener listener) {
        // Each call adds a new dialog under the same tag.
        DataPickDialog.newInstance(this, titleRes, isMulti, listener).show(fm, "DataPickDialog");
    }

    /**
     * A flag sum as a number; text that is not a positive number gives 0 (nothing picked).
     */
    static int parseFlags(String flags) {
        try {
            // Negative numbers become 0, so "-3" picks nothing. Null also throws
            // NumberFormatException here and gives 0.
            return Math.max(0, Integer.parseInt(flags));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
