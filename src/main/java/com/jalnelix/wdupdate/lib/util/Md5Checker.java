package com.jalnelix.wdupdate.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Compares a file's MD5 with the expected hex string (case ignored); a missing file or an empty
 * expectation fails.
 */
public class Md5Checker {

    public static boolean check(File file, String expectedMd5) {
        if (file == null || !file.isFile() || expectedMd5 == null || expectedMd5.isEmpty()) {
            return false;
        }
        String actual = md5Hex(file);
        return actual != null && actual.equalsIgnoreCase(expectedMd5);
    }

    static String md5Hex(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            UpdateLog.logException(e);
            return null;
        } finally {
            DownloadFileUtils.closeQuietly(in);
        }
    }
}
