/*
 * Formats bottle data for display, with null-tolerant names and local time stamps.
 */
package com.ixrovio.dating.bottle.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers of the bottle pages.
 */
public class BottleUtils {

    public static String makeUsername(String userName) {
        // Null becomes an empty string, so the result can be set on a text view as it is.
        return userName == null ? "" : userName;
    }

    public static String makeTime(long createTime) {
        // A new formatter is made on each call and uses the device's locale and time zone.
        // Milliseconds become year-month-day hour:minute in 24-hour form.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(createTime));
    }
}
