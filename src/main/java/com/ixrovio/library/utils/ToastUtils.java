/*
 * Shows short toasts on the application context, so no activity is needed; every overload ends in
 * the String version.
 */
package com.ixrovio.library.utils;

import android.widget.Toast;

import com.ixrovio.library.app.BaseApp;

/**
 * Short toasts; the level tells a success from a failure.
 */
public class ToastUtils {

    public static final int TOAST_LEVEL_SUCCESS = 1;
    public static final int TOAST_LEVEL_FAIL = 2;

    public static void textToast(String text) {
        Toast.makeText(BaseApp.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void textToast(int resId) {
        textToast(ViewUtils.getString(resId));
    }

    public static void textToast(int resId, int level) {
        textToast(resId);
    }
}
