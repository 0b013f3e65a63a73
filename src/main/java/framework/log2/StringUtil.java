package framework.log2;

public class StringUtil {
  /**
   * Returns true if the string is null or 0-length.
   * @param str the string to be examined
   * @return true if str is null or zero length
   */
  public static boolean isEmpty(CharSequence str) {
    if (str == null || str.length() == 0) {
      return true;
    }
    return false;
  }

  /**
   * 判断两个串是否相等
   */
  public static boolean equals(CharSequence a, CharSequence b) {
    // The same reference, including both null, counts as equal.
    if (a == b) {
      return true;
    }
    int length;
    // One null argument or differing lengths give false.
    if (a != null && b != null && (length = a.length()) == b.length()) {
      // Other CharSequence types are compared char by char, so a String and a StringBuilder with
      // the same chars are equal.
      if (a instanceof String && b instanceof String) {
        return a.equals(b);
      } else {
        for (int i = 0; i < length; i++) {
          if (a.charAt(i) != b.charAt(i)) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }
}
