package com.fenvolin.payment.util;

import java.util.Calendar;

/**
 * Checks of a card's validity date.
 */
public class DateUtils {

    /** Whether a card valid through this month and year has not run out yet. */
    public static boolean isValidDate(int year, int month) {
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }
}
