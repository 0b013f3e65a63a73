/*
 * Null-tolerant CharSequence helpers: an emptiness test, and a content comparison that works
 * across String, StringBuilder and other implementations.
 */
package melrelor.logging;

/**
 * 文字处理，字符串
 */

public class TextUtil2 {

    /*
     * 判断字符串是否为空或者null
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;

    }

    /* 返回给定两个字符是否一个序相同。如果s1和s2有效并且等于，返回真，否则为false
     */
    public static boolean contentEquals(CharSequence s1, CharSequence s2) {
        // Identity covers both the same object and the case where both are null.
        if (s1 == s2) {
            return true;
        }

        if (s1 != null && s2 != null && s1.length() == s2.length()) {
            if (s1 instanceof String && s2 instanceof String) {
                return s1.equals(s2);
            } else {
                // Non-String pairs are compared char by char once their lengths match; e.g. "ab"
                // against a StringBuilder holding "ab" returns true.
                for (int i = 0; i < s1.length(); i++) {
                    if (s1.charAt(i) != s2.charAt(i)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
