package com.jalnelix.android.wdb.melrelor.lottery;

/**
 * Lottery status codes as the server sends them: 100 running (LotteryController.updateByCode maps
 * the first mode to it), 300 drawn, 400 cancelled, 500 failed, -100 ended or none.
 */
public final class LotteryStatusChecker {
    private LotteryStatusChecker() {
    }

    /** A lottery is active from the time it starts (100) until it is drawn (300). */
    public static boolean isActiveStatus(int status) {
        return status >= 100 && status < 300;
    }

    /** Ended, drawn and cancelled lotteries are over; a failed one (500) may still be retried. */
    public static boolean isEnded(int status) {
        return status == -100 || status == 300 || status == 400;
    }
}
