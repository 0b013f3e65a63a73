/*
 * Computes and checks MD5 digests of files as 32-character lowercase hex strings. getFileMd5
 * streams a file through MessageDigest and bytesToHex formats the 16-byte digest; the path
 * variants wrap the string in a File, and the check methods compare the computed hex with an
 * expected string. Errors are logged and turned into "" or false.
 */
package framework.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
    private static final String TAG = "Md5Util";
    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    private static char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static boolean checkFileMd5(File file, String md5str) {
        if (file == null || TextUtils.isEmpty(md5str)) {
            return false;
        }

        String fileMd5str = getFileMd5(file);

        // String.equals is case-sensitive, so an expected value in uppercase hex never matches the
        // lowercase output.
        if (!TextUtils.isEmpty(fileMd5str) && fileMd5str.equals(md5str)) {
            Log.i(TAG, "chkMd5 success");
            return true;
        } else {
            Log.e(TAG, "chkMd5 failed file md5 is " + fileMd5str + " but md5str is " + md5str);
            return false;
        }
    }


    public static boolean checkPathMd5(String path, String md5) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // An empty expected digest is rejected before the file is touched.
        if (TextUtils.isEmpty(md5)) {
            return false;
        }

        File file = new File(path);

        return checkFileMd5(file, md5);
    }

    public static String getPathMd5(String path) {

        if (TextUtils.isEmpty(path)) {
            return "";
        }

        File file = new File(path);

        return getFileMd5(file);
    }

    public static String getFileMd5(File file) {
        if (file != null && file.exists()) {
            // try-with-resources closes the stream on both success and exception.
            try (InputStream is = new FileInputStream(file)) {

                byte[] buffer = new byte[1024];

                MessageDigest digest = MessageDigest.getInstance("MD5");

                int len = 0;
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
                // bytes is fed into the digest.
                while ((len = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
                byte[] md5bytes = digest.digest();
                return bytesToHex(md5bytes);
            } catch (Exception e) {
                // Read or digest errors fall through to the final return of "".
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            Log.e(TAG, "file not exist");
        }

        return "";
    }

    /**
     * 将字节数组的前16个字节转换为16进制的字符串
     *
     * @param data 要转换的字节数组
     * @return 转换后的结果
     */
    public static String bytesToHex(byte[] data) throws Exception {
        // Null or empty input gives "" rather than an exception.
        if (data == null || data.length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The loop always reads exactly 16 bytes, the MD5 digest length, so data must hold at
        // least 16 bytes.
        for (int i = 0; i < 16; i++) {
            byte aData = data[i];
            // Masking with 0xf0 drops sign extension: for byte 0xAB (-85), 0xA0 >>> 4 is 10,
            // giving 'a', and 0xAB & 0xf is 11, giving 'b'.
            int j = ((int) aData) & 0xf0;
            j = j >>> 4;
            sb.append(HEX_DIGITS[j]);
            sb.append(HEX_DIGITS[aData & 0xf]);
        }
        return sb.toString();
    }
}
