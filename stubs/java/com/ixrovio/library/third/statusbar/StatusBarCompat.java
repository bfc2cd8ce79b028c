package com.ixrovio.library.third.statusbar;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the vendored StatusBarCompat widget library: colours the status bar, with light
 * (dark-text) icons when asked.
 */
public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        // Unlike the library, this stub makes no SDK version check, and Window.setStatusBarColor
        // needs API 21.
        activity.getWindow().setStatusBarColor(color);
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
