/*
 * Animates a view's horizontal translation to an absolute offset over the given duration.
 */
package com.ixrovio.library.utils;

import android.view.View;

/**
 * Small view animations.
 */
public class AnimUtils {

    /** Slides an indicator to the given horizontal offset. */
    public static void transIndicate(View view, int distance, long duration) {
        view.animate().translationX(distance).setDuration(duration).start();
    }
}
