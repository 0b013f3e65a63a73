package com.jalnelix.android.wdb.ar.util;

import android.text.TextUtils;

public class UnicodeUtils {

  /**
   * unicode转义解码
   */
  public static String unescapeUnicode(String str) {
    if (TextUtils.isEmpty(str)) {
      return str;
    }

    try {
      StringBuilder newStr = new StringBuilder();
      int index = 0;
      while (true) {
        int head = str.indexOf("\\u", index);
        if (head == -1) {
          break;
        }
        newStr.append(str.substring(index, head));

        if (head + 5 < str.length()) {
          // Non-hex digits throw NumberFormatException, and the catch then returns the whole input
          // unchanged.
          int code = Integer.parseInt(str.substring(head + 2, head + 6), 16);
          newStr.append((char) code);
          index = head + 6;
        } else {
          // 末尾不完整的转义原样保留
          index = head;
          break;
        }
      }
      newStr.append(str.substring(index));
      return newStr.toString();
    } catch (Throwable ignore) {
      return str;
    }
  }
}
