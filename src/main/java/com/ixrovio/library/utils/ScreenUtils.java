/*
 * Forwards the screen width to ViewUtils and hides the soft keyboard for the activity's focused
 * window, taking the same steps as InputMethodUtils.
 */
package com.ixrovio.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen size and the soft keyboard.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return ViewUtils.getScreenWidth();
    }

    public static void closeInputMethod(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so the method returns.
        if (focus == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
