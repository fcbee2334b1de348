package com.calvevo.coin.util;

import java.util.Calendar;

public class Util {

    /**
     * Today's local midnight in milliseconds; the key of a day.
     */
    public static long getToday() {
        // Uses the default time zone, so any time of a day maps to that day's 00:00:00.000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
