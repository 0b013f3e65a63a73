/*
 * MD5 helpers: md5 hashes a string to uppercase hex, while checkCardMd5 hashes a cached card file
 * and compares it with the card's expected md5, reporting every mismatch or error to the dynamic
 * monitor. The file path goes through getFileMD5 and bytesToHexString, which produce lowercase
 * hex, and the comparison is exact, so a mismatch is reported unless cardInfo.md5 is also
 * lowercase.
 */
package com.jalnelix.android.lib.vdynamic.card;

import android.text.TextUtils;

import com.jalnelix.android.lib.vdynamic.card.model.CardInfo;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class MD5Util {

    /**
     * Hex digit lookup indexed by a nibble value from 0 to 15.
     */
    private static final char[] DIGITS_LOWER = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(String str) {
        // Null and empty input both give an empty string rather than a digest.
        if (str == null || str.equals("")) {
            return "";
        }
        try {
            MessageDigest md = null;
            md = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // it.
            md.update(str.getBytes());
            // encodeHex yields lowercase; uppercasing here makes this result differ in case from
            // the file digest.
            str = new String(encodeHex(md.digest())).toUpperCase();

        } catch (Exception e) {
        }

        // If hashing throws, the input string itself is returned unchanged.
        return str;
    }

    private static char[] encodeHex(byte[] data) {
        int l = data.length;
        // Two hex characters per byte, so a 16-byte MD5 digest becomes 32 characters.
        char[] out = new char[l << 1];
        int i = 0;
        int j = 0;
        while (i < l) {
            // Masking with 0xf0 before the unsigned shift keeps sign bits out: byte 0xAB (-85)
            // gives index 10 'a', then the low nibble gives 11 'b'.
            out[j++] = DIGITS_LOWER[(0xf0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[15 & data[i]];
            ++i;
        }
        return out;
    }

    private static String getFileMD5(File file) {
        // A missing path or a directory returns null, which checkCardMd5 treats as a failure.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks so the whole file is never held in memory.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any open, read or digest failure yields null.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bytesToHexString(digest.digest());
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masks to 0..255 so negative bytes don't become ffffffxx; values below 16 get a
            // leading zero, e.g. 0x05 becomes "05".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * 检查cacheFile的md5值
     * 不通过则commit monitor，返回false
     */
    public static boolean checkCardMd5(File cacheFile, CardInfo cardInfo) {
        // cardInfo must be non-null; its md5 is the expected value.
        String urlMd5 = cardInfo.md5;
        try {
            String fileMd5 = getFileMD5(cacheFile);
            if (TextUtils.isEmpty(fileMd5)) {
                commitCardMd5Error("fileMd5 is null", urlMd5, cardInfo.frontType);
                return false;
            }
            if (!fileMd5.equals(urlMd5)) {
                commitCardMd5Error("md5 not equal", urlMd5, cardInfo.frontType);
                return false;
            }
            return true;
        } catch (Exception e) {
            // Unexpected exceptions count as failure and are reported with their message as the
            // reason.
            commitCardMd5Error(e.getMessage(), urlMd5, cardInfo.frontType);
            e.printStackTrace();
        }
        return false;
    }

    private static void commitCardMd5Error(String reason, String urlMd5, String frontType) {
        Map<String, Object> map = new HashMap<>();
        // The front type goes under arg1; the reason and expected md5 complete the payload.
        map.put("arg1", frontType);
        map.put("reason", reason);
        map.put("urlMd5", urlMd5);
        // Every failure path of checkCardMd5 ends here, so DynamicCardManager.INSTANCE must supply
        // a monitor.
        DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.DYNAMIC_RES_CACHE_MD5_ERROR, map);
    }
}
