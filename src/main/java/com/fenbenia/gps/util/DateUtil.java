package com.fenbenia.gps.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    /**
     * Milliseconds since the epoch of a date written in the given pattern, or 0 when it does not parse.
     */
    public static long getDateLng(String dateTime, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateTime).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
