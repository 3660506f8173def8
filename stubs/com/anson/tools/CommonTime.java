/*
 * Stand-in for the CommonTime class of the outside com.anson.tools library, which can't be had:
 * a small working replacement of the members the app calls, written from those callers.
 */
package com.anson.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonTime {

    public static String getDateFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The time in milliseconds as a date and time of day, e.g. "2015-07-22 14:05". */
    public static String getDate(long time) {
        return getDateFormat(new Date(time), "yyyy-MM-dd HH:mm");
    }
}
