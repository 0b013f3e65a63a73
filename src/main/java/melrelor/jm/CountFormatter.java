package melrelor.jm;

import melrelor.buyertip.AppUtil2;

/**
 * Counts shown on buyer tips cards: plain below ten thousand, then in units of 万.
 */
public final class CountFormatter {

    private CountFormatter() {
    }

    public static String formatCount(long count) {
        return AppUtil2.formatCount(count);
    }
}
