/*
 * Concatenates strings by appending each element followed by the separator, in input order.
 */
package com.qualator.httpdns.util;

import java.util.List;

/**
 * String的拼接工具类
 *
 */
public class StringJoinUtil {

    public static String join(String separator, String... strings) {
        StringBuilder sb = new StringBuilder();
        // An empty array or list gives "", and a null element is appended as the text "null".
        for (String s : strings) {
            sb.append(s);
            sb.append(separator);
        }
        return sb.toString();
    }

    public static String join(String separator, List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s);
            sb.append(separator);
        }
        return sb.toString();
    }
}
