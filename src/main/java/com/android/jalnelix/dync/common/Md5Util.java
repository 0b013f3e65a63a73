/*
 * Computes the lowercase hexadecimal MD5 digest of a file and compares it with an expected value.
 * The checks return false, and the digest getters return an empty string, for null or blank input,
 * a missing file or any read failure. The comparison is exact and case-sensitive, so an expected
 * value must be given in lowercase hex.
 */
package com.android.jalnelix.dync.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
    private static final String LOG_TAG = "Md5Util";
    private static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static boolean chkMd5(File file, String md5) {
        if (file == null || isEmpty(md5)) {
            return false;
        }
        String fileMD5 = getFileMD5(file);
        // An empty digest means the file could not be hashed, which counts as a mismatch.
        return isEmpty(fileMD5) ? false : fileMD5.equals(md5);
    }

    public static boolean chkMd5(String path, String md5) {
        if (isEmpty(path) || isEmpty(md5)) {
            return false;
        }
        return chkMd5(new File(path), md5);
    }

    public static String getFileMD5(String path) {
        return isEmpty(path) ? "" : getFileMD5(new File(path));
    }

    public static String getFileMD5(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream fileInputStream = new FileInputStream(file)) {
            // Hashes in 1024-byte chunks, so large files are never held in memory.
            byte[] buffer = new byte[1024];
            MessageDigest instance = MessageDigest.getInstance("MD5");
            while (true) {
                int read = fileInputStream.read(buffer);
                // FileInputStream.read returns -1 at end of file, which ends the loop and produces
                // the digest.
                if (read > 0) {
                    instance.update(buffer, 0, read);
                } else {
                    return toHexString(instance.digest());
                }
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Encodes exactly the first 16 bytes, which is the MD5 digest length, two characters per byte:
     * for the byte 0xA3, (b >>> 4) & 15 gives 10, or 'a', and b & 15 gives 3, so the output is
     * "a3".
     */
    public static String toHexString(byte[] bytes) throws Exception {
        if (bytes == null || bytes.length <= 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            byte b = bytes[i];
            // The sign-extended int is masked after shifting, so negative bytes still give their
            // high nibble.
            stringBuilder.append(hexDigits[(b >>> 4) & 15]);
            stringBuilder.append(hexDigits[b & 15]);
        }
        return stringBuilder.toString();
    }

    /**
     * Whitespace-only text counts as empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || "".equals(text.trim());
    }
}
