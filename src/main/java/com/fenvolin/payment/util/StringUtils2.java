/*
 * String helpers for payment screens. They cover lowercase hex encoding of bytes and an MD5 hex
 * digest built on it, a year-and-month check against the current date, and money formatting. Whole
 * amounts print without decimals, and the total line joins amount and fee strings taken from
 * resources.
 */
package com.fenvolin.payment.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.payment.R;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;

public class StringUtils2 {
    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Each byte becomes exactly two lowercase hex characters, so the output is twice the input
     * length. A null array throws.
     */
    public static String byteToHex(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            buffer.append(byteToHex(b[i]));
        }
        return buffer.toString();
    }

    private static String byteToHex(byte b) {
        int n = b;
        // Maps signed bytes to 0..255; for example, -1 becomes 255 and prints as "ff", and 10
        // prints as "0a".
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    /**
     * Digests origin's bytes in the default charset and returns 32 hex characters. On any
     * exception, including a null origin, it returns null.
     */
    public static String md5(String origin) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = byteToHex(md.digest(resultString.getBytes()));
        } catch (Exception ex) {
        }
        return resultString;
    }

    /**
     * 当前时间是否在targetYear和targetMonth之前(包含当前)
     *
     * @param targetYear
     * @param targetMonth
     * @return
     */
    public static boolean isOnOrBeforeDate(int targetYear, int targetMonth) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to compare against a targetMonth of 1 to 12.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;

        // If the current month is month 5 of year Y, then (Y,5) is true, (Y,4) is false, (Y+1,1)
        // is true and (Y-1,12) is false.
        return (currentYear <= targetYear) && (!(currentYear == targetYear) || (currentMonth <= targetMonth));
    }

    /**
     * 整数金额直接输出，否则保留两位小数
     *
     * @param amount
     * @return formatedAmount
     */
    public static String formatAmount(double amount) {
        long wholeAmount = (long) amount;
        // Example: 12.0 gives "12" and 12.5 gives "12.50". The %.2f branch uses the default
        // locale, so the decimal mark can be a comma.
        if (amount == wholeAmount) {
            return String.valueOf(wholeAmount);
        } else {
            return String.format(Locale.getDefault(), "%.2f", amount);
        }
    }

    /**
     * 格式化支付总价格
     *
     * @param amount:
     * @param serviceFee:
     */
    public static String formatTotalAmount(Context context, String amount, double serviceFee) {
        String amountHint = "", feeHint = "", hint = "";
        // amount must parse as a double, or a NumberFormatException propagates. The hint uses the
        // caller's amount string as given, not a reformatted one.
        double amountParsed = Double.parseDouble(amount);
        if (amountParsed > 0) {
            amountHint = context.getString(R.string.pay_total_amount, amount);
        }
        if (serviceFee > 0) {
            feeHint = context.getString(R.string.pay_total_center, formatAmount(serviceFee));
        }
        // Both amount and fee positive gives "amount + fee", and only the fee positive gives the
        // fee alone. Otherwise the result is the amount hint, which is "" when the amount is not
        // positive.
        if (!TextUtils.isEmpty(feeHint)) {
            if (!TextUtils.isEmpty(amountHint)) {
                hint = amountHint + " + " + feeHint;
            } else {
                hint = feeHint;
            }
        } else {
            hint = amountHint;
        }
        return hint;
    }
}
