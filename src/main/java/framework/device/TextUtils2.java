package framework.device;

import android.text.TextUtils;

public class TextUtils2 {

  /**
   * Null or empty gives false. Character.isDigit also accepts non-ASCII digits.
   */
  public static boolean isDigitsOnly(String str) {
    if (str == null || str.length() == 0) {
      return false;
    }

    int i = 0;
    while (i < str.length()) {
      if (!Character.isDigit(str.charAt(i))) {
        return false;
      }
      i++;
    }

    return true;
  }

  /**
   * 格式化文件大小
   *
   * @param space 单位是byte
   */
  public static String formatSize(long space) {
    // Divides by 1024 at most three times, so GB is the largest unit. The check is strict: 1024
    // stays "1024.00B" and 1536 becomes "1.50KB". The decimal separator follows the default
    // locale.
    float dss = space * 1.0f;
    String tail = "B";
    if (dss > 1024) {
      dss = dss / 1024;
      tail = "KB";
    }
    if (dss > 1024) {
      dss = dss / 1024;
      tail = "MB";
    }

    if (dss > 1024) {
      dss = dss / 1024;
      tail = "GB";
    }

    return String.format("%.2f%s", dss, tail);
  }
  /**
   * Utility for test null, empty or blank string.
   *
   * @param value the string to be tested
   */
  public static boolean isBlank(String value) {
    return TextUtils.isEmpty(value) || value.trim().length() <= 0;
  }
}
