/*
 * Formats epoch-millisecond strings, compares instants by calendar day and splits a date span into
 * years, months and days, all in US locale and the default time zone.
 */
package com.ixrovio.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text and date arithmetic.
 */
public class DateUtils {

    public static String timeStamp2Date(String millis, String pattern) {
        // Long.parseLong throws NumberFormatException for a null, empty or non-numeric string.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(millis)));
    }

    /**
     * Whole years, months and days from one "yyyy-MM-dd" date to a later one; a missing date
     * counts as today.
     */
    public static int[] getTimeDiff(String from, String to) {
        Calendar start = parse(from);
        Calendar end = parse(to);
        int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        int months = end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        int days = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
        // Borrows a month. From 2020-01-20 to 2020-03-05, days is 5 - 20 = -15 and months drops
        // from 2 to 1. End steps back to February 2020, which has 29 days, so days becomes 14.
        if (days < 0) {
            months--;
            end.add(Calendar.MONTH, -1);
            days += end.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // Calendar.MONTH is zero-based. From 2019-11-01 to 2020-02-01, months is 1 - 10 = -9, so
        // years goes from 1 to 0 and months becomes 3.
        if (months < 0) {
            years--;
            months += 12;
        }
        return new int[]{years, months, days};
    }

    public static boolean isSameDay(long first, long second) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Two times on the same local date format to the same yyyyMMdd text, whatever their hours.
        return day.format(new Date(first)).equals(day.format(new Date(second)));
    }

    private static Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        // A null or empty date gives the current date and time, not midnight.
        if (date == null || date.isEmpty()) return calendar;
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            // A malformed date becomes an unchecked exception carrying the bad text.
            throw new IllegalArgumentException(date, e);
        }
        return calendar;
    }
}
