package com.ixrovio.library.utils;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.ixrovio.library.app.BaseApp;

/**
 * Resource and view helpers over the application context.
 */
public class ViewUtils {

    private static long lastClickTime;

    /**
     * True for a click within half a second of the one before, which the caller then ignores.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static int getScreenWidth() {
        return BaseApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDimensionPixelSize(int dimenRes) {
        return BaseApp.getInstance().getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getColor(int colorRes) {
        return BaseApp.getInstance().getColor(colorRes);
    }

    public static int getInteger(int intRes) {
        return BaseApp.getInstance().getResources().getInteger(intRes);
    }

    public static String getString(int resId) {
        return BaseApp.getInstance().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return BaseApp.getInstance().getString(resId, formatArgs);
    }

    public static String[] getStringArray(int arrayRes) {
        return BaseApp.getInstance().getResources().getStringArray(arrayRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return BaseApp.getInstance().getDrawable(drawableRes);
    }

    public static View findViewById(View root, int id) {
        return root.findViewById(id);
    }
}
