/*
 * Reads resources through the application instance, so callers need no Context. It also offers a
 * click debounce and a reusable count badge. The debounce keeps one static timestamp shared by all
 * callers, so a click on one view can make a click on another within half a second count as fast.
 * A badge is found again on later calls through a tag that holds its target view.
 */
package com.ixrovio.library.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrovio.library.app.BaseApp;

/**
 * Resource and view helpers over the application context.
 */
public class ViewUtils {

    /**
     * Zero until the first check. elapsedRealtime counts from boot and is not moved by wall-clock
     * changes.
     */
    private static long lastClickTime;

    /**
     * True for a click within half a second of the one before, which the caller then ignores.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call always gives false. For calls at 1000 ms and 1300 ms the second is fast;
        // at 1000 and 1600 it is not. Every call moves the stamp, so taps 400 ms apart stay fast
        // indefinitely.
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

    /**
     * Shows the count on a red badge at the target's top right corner, moved by the offsets
     * (dp); a count of 0 hides it. The target's parent must be a FrameLayout.
     */
    public static void makeBadgeView(Context context, View target, int offsetX, int offsetY, int count) {
        FrameLayout parent = (FrameLayout) target.getParent();
        // The badge is tagged with the target view itself, so repeated calls find and update one
        // badge per target instead of adding another.
        TextView badge = parent.findViewWithTag(target);
        if (badge == null) {
            badge = new TextView(context);
            badge.setTag(target);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(10);
            badge.setBackgroundColor(Color.RED);
            // Offsets are in dp and converted with the screen density. For example, offsetX 4 at
            // density 2 gives an end margin of -8 px, pushing the badge 8 px past the parent's end
            // edge.
            float density = context.getResources().getDisplayMetrics().density;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            params.setMargins(0, (int) (offsetY * density), (int) (-offsetX * density), 0);
            parent.addView(badge, params);
        }
        // Offsets and styling apply only when the badge is first made; later calls change just its
        // text and visibility.
        badge.setText(String.valueOf(count));
        // GONE rather than INVISIBLE, so a hidden badge takes no space; a negative count hides it
        // too.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
