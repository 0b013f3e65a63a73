/*
 * Tells whether two millisecond timestamps fall on the same calendar day in the default time zone
 * by comparing year, month and day of month of two Calendar instances.
 */
package com.jalnelix.android.lib.sybeza.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static boolean isSameDay(long date1, long date2) {
        Calendar calDateA = Calendar.getInstance();
        Calendar calDateB = Calendar.getInstance();

        calDateA.setTime(new Date(date1));
        calDateB.setTime(new Date(date2));

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB
                .get(Calendar.DAY_OF_MONTH);
    }
}
