/*
 * Hides the soft keyboard by asking the input method manager to close input for the window of the
 * activity's focused view; with no focused view, nothing happens.
 */
package com.ixrovio.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class InputMethodUtils {

    public static void hideSoftKeyboardIfShow(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
