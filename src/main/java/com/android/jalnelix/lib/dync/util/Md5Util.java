/*
 * Computes a file's MD5 as lowercase hex and compares it with an expected string. The path
 * overloads wrap the File ones, and null or empty input, a missing file or a read error yields an
 * empty digest or false instead of an exception.
 */
package com.android.jalnelix.lib.dync.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
    private final static String LOG_TAG = "Md5Util";
    /**
     * Index n holds the lowercase hex character for nibble value n.
     */
    private static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static boolean chkMd5(File file, String md5Str) {
        if (null == file || TextUtils.isEmpty(md5Str)) {
            return false;
        }
        String strFileMD5 = getFileMD5(file);
        // The comparison is exact and case-sensitive, so an uppercase expected digest never
        // matches the lowercase output.
        if (!TextUtils.isEmpty(strFileMD5) && strFileMD5.equals(md5Str)) {
            Log.i(LOG_TAG, "chkMd5 success");
            return true;
        } else {
            Log.e(LOG_TAG, "chkMd5 failed file md5 is " + strFileMD5 + " but md5str is " + md5Str);
            return false;
        }
    }

    public static boolean chkMd5(String filePath, String md5Str) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5Str)) {
            return false;
        }
        return chkMd5(new File(filePath), md5Str);
    }


    public static String getFileMD5(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        File file = new File(fileName);
        return getFileMD5(file);
    }


    public static String getFileMD5(File file) {
        if (null == file || !file.exists()) {
            Log.e(LOG_TAG, "file not exist");
            return "";
        }

        String strFileMD5 = "";
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // Reads in 1 KB chunks, so large files are hashed without loading them into memory
            // whole.
            byte[] data = new byte[1024];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            int read = 0;
            // The loop stops at end of stream, where read returns -1.
            while ((read = is.read(data)) > 0) {
                messageDigest.update(data, 0, read);
            }
            // Closing here and again in finally does no harm; the finally close covers the
            // exception path.
            is.close();
            byte[] digestData = messageDigest.digest();
            strFileMD5 = toHexString(digestData);

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
        }
        return strFileMD5;
    }


    public static String toHexString(byte[] digestData) throws Exception {
        String strFileMD5 = "";
        if (null != digestData && digestData.length > 0) {
            StringBuilder sb = new StringBuilder();
            // Exactly 16 bytes, the length of an MD5 digest, are turned into 32 characters.
            for (int i = 0; i < 16; i++) {
                // Each byte becomes two characters, high nibble first; the unsigned shift and the
                // mask handle negative bytes, so byte -93 (0xA3) gives 'a' then '3'.
                sb.append(hexDigits[(digestData[i] >>> 4) & 0x0f]);
                sb.append(hexDigits[digestData[i] & 0x0f]);
            }
            strFileMD5 = sb.toString();
        }
        return strFileMD5;
    }
}
