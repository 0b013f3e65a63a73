package com.jalnelix.android.lib.wdaccount.core.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 *     desc   : 杂项工具类
 * </pre>
 */
@SuppressWarnings({"unused", "PointlessArithmeticExpression", "ForLoopReplaceableByForEach"})
public class StringUtils2 {

    // Static helpers only. The constructor throws even when it is reached through reflection.
    private StringUtils2() {
        throw new AssertionError();
    }

    //=================================== 字符串 ========================================

    public static String md5(final String data) {
        // Null or empty input gives "" rather than the hash of zero bytes. The bytes use the
        // platform default charset.
        return TextUtils.isEmpty(data) ? "" : md5Hex(data.getBytes());
    }

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5Hex(final byte[] data) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(data);
            return new String(toHexChars(m.digest()));
        } catch (Exception e) {
            ACLogUtils.getLogger().error("ACStringUtils md5 error", e);
            return "";
        }
    }

    private static char[] toHexChars(final byte[] data) {
        final int l = data.length;
        // Two hex characters per byte, so a 16-byte MD5 digest gives 32 characters.
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the unsigned shift keeps sign extension out. Byte 0xAB widens to
            // 0xFFFFFFAB; & 0xF0 gives 0xA0; >>> 4 gives 10, which is 'a'.
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return out;
    }

    // A missing file, a read error or an unavailable MD5 all return "".
    public static String fileMd5(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int len;
            // read returns -1 at end of stream, and the loop also stops on 0.
            while ((len = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            inputStream.close();
            return toHexString(digest.digest());
        } catch (Exception e) {
            ACLogUtils.getLogger().error("ACStringUtils getFileMD5 error", e);
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Expects at least 16 bytes, as an MD5 digest has. Only the first 16 are rendered. Fewer than
    // 16 throws, and fileMd5 turns that into "".
    private static String toHexString(byte[] b) throws Exception {
        if (b == null || b.length <= 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            byte b1 = b[i];
            // Masking after the shift drops the sign bits, so the result matches toHexChars.
            sb.append(HEX_DIGITS[(b1 >>> 4) & 0x0f]);
            sb.append(HEX_DIGITS[b1 & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * @return true: 字符串为null或者只含空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Checks if a CharSequence is empty ("") or null.
     * <p/>
     * <pre> isEmpty(null)      = true isEmpty("")        = true isEmpty(" ")       = false isEmpty("bob")     = false isEmpty("  bob  ") = false </pre>
     * <p/>
     * <p>It does not trim the CharSequence. That functionality is available in isBlank().</p>
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is empty or null
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Return the length of the given string, or {@code 0} if the specified string is null.
     *
     * @param cs CharSequence
     * @return String length
     */
    public static int lengthOf(CharSequence cs) {
        return cs == null ? 0 : cs.length();
    }

    /**
     * Converts the object into a string using <code>toString()</code> unless the Object is {@code null}, in
     * which case {@code ""} is returned.
     *
     * @param obj the object to be converted into a string.
     * @return The object's string value or <code>""</code> if the Object is <code>null</code>.
     */
    public static String toNonNullString(Object obj) {
        if (obj == null) {
            return "";
        }
        return obj instanceof String ? (String) obj : obj.toString();
    }

    /**
     * Make the first character of the string capitalized.
     *
     * @param origin the string, may be null or empty
     * @return the first character capitalized version of the given string, or the string itself if null or empty
     */
    public static String capitalize(String origin) {
        if (origin == null || origin.length() == 0) {
            return origin;
        }
        char c = origin.charAt(0);
        if (Character.isLetter(c) && !Character.isUpperCase(c)) {
            StringBuilder t = new StringBuilder(origin.length());
            t.append(Character.toUpperCase(c)).append(origin.substring(1));
            return t.toString();
        }
        return origin;
    }

    public static String encodeUtf8(String origin) {
        // Encodes only when the default-charset byte count differs from the char count, that is,
        // when the text holds non-ASCII. Under UTF-8, "a b&c" comes back unchanged, while "中"
        // becomes "%E4%B8%AD".
        if (!isEmpty(origin)
                && origin.getBytes().length != origin.length()) {
            try {
                return URLEncoder.encode(origin, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ACLogUtils.getLogger().error("ACStringUtils utf8Encode error", e);
                throw new RuntimeException("UnsupportedEncodingException occurac_red. ", e);
            }
        }

        return origin;
    }

    // Same rule as encodeUtf8, except that it returns fallback instead of throwing.
    public static String encodeUtf8OrFallback(String origin, String fallback) {
        if (!isEmpty(origin)
                && origin.getBytes().length != origin.length()) {
            try {
                return URLEncoder.encode(origin, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ACLogUtils.getLogger().error("ACStringUtils utf8Encode error", e);
                return fallback;
            }
        }

        return origin;
    }

    /**
     * Extract the inner text from <a></a>, returns "" if the origin string is empty,
     * or the origin string if there is no anchor text.
     *
     * @param origin the original string
     * @return the inner anchor text, or the original string
     */
    public static String extractAnchorText(String origin) {
        if (isEmpty(origin)) {
            return "";
        }

        // The greedy leading .* makes this pick the text of the last anchor. Dot does not match
        // line breaks, so input spanning lines never matches and comes back unchanged.
        Pattern pattern = Pattern.compile(".*<[\\s]*a[\\s]*.*>(.+?)<[\\s]*/a[\\s]*>.*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(origin);
        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            return origin;
        }
    }

    /**
     * Reverse of Html.escapeHtml for &lt; &gt; &amp; and &quot;
     *
     * @param origin origin string
     * @return unescaped html string
     */
    public static String unescapeHtml(String origin) {
        if (isEmpty(origin)) {
            return origin;
        }

        // &amp; is replaced after &lt; and &gt;, so "&amp;lt;" becomes "&lt;", not "<".
        return origin.replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&amp;", "&")
                .replaceAll("&quot;", "\"");
    }

    /**
     * Replace full width character to half width character.
     *
     * @param input input full width character string
     * @return result half width string
     */
    public static String toHalfWidth(String input) {
        if (isEmpty(input)) {
            return input;
        }
        // Full-width forms U+FF01 to U+FF5E sit 65248 above ASCII 33 to 126. For example, '！'
        // (65281) becomes '!' (33).
        final char BIAS = 65248;
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space U+3000 lies outside that block, so it is mapped to a plain
            // space separately.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - BIAS);
            } else {
                c[i] = c[i];
            }
        }
        return new String(c);
    }

    /**
     * Replace half width character to full width character.
     *
     * @param input input half width character string
     * @return result full width string
     */
    public static String toFullWidth(String input) {
        if (isEmpty(input)) {
            return input;
        }

        // Inverse of toHalfWidth. 'A' (65) becomes 65313, the full-width 'Ａ', and a space becomes
        // U+3000.
        final char BIAS = 65248;
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + BIAS);
            } else {
                c[i] = c[i];
            }
        }
        return new String(c);
    }

}
