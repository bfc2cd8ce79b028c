/*
 * Hosts SwipeMatchDialogApp as its only content. It passes the whole intent extras bundle on as
 * the dialog's arguments, and the dialog finishes this activity when it is dismissed.
 */
package com.calralin.christiandating.swipe;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.calralin.christiandating.swipe.dialog.SwipeMatchDialogApp;

/**
 * The match screen as a page of its own (route "SwipeMatchActivity"): shows SwipeMatchDialogApp
 * for the intent's "extra_profile_bean" and closes with it.
 */
public class SwipeMatchActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores the dialog by itself, so showing it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            SwipeMatchDialogApp.newInstance(getIntent().getExtras()).show(getSupportFragmentManager(), "SwipeMatchDialog");
        }
    }
}
