/*
 * Formats a number with at least two digits, showing zero and negatives as "01".
 */
package melrelor.mediapick;

public class NumberFormatUtil {
    public static String padTwoDigits(int number) {
        if (number <= 0) {
            return padTwoDigits(1);
        } else if (number <= 9) {
            return "0" + number;
        } else {
            return String.valueOf(number);
        }
    }
}
