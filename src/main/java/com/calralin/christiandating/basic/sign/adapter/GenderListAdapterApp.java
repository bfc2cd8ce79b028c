/*
 * Extends GenderListAdapter without adding anything; the chosen gender passed in is handed
 * unchanged to the library adapter.
 */
package com.calralin.christiandating.basic.sign.adapter;

import android.content.Context;

import com.ixrovio.dating.basic.sign.adapter.GenderListAdapter;

/**
 * The sign-up's gender grid in this app.
 */
public class GenderListAdapterApp extends GenderListAdapter {

    public GenderListAdapterApp(Context context, String selectedGender) {
        super(context, selectedGender);
    }
}
