/*
 * Provides two byte helpers for requests: an MD5 hash rendered as lowercase hex, and gzip
 * compression of a byte array.
 */
package com.fenvolin.net.request;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

class StringUtil {

    private static final char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String md5(String string) {
        // Null or empty text is not hashed; it gives an empty string.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash is of those bytes.
            md5.update(string.getBytes());
            return new String(encodeHex(md5.digest()));
        } catch (Exception e) {
        }
        // Reached only if the digest throws; the input then comes back unhashed.
        return string;
    }

    /**
     * @param data 二进制数据
     * @return 转过码后的可读文本数据
     */
    private static char[] encodeHex(byte[] data) {
        int l = data.length;
        char[] out = new char[l << 1];
        // 两个字符表示一个字节，因此表示转换结果的字符串长度是数组长度的两倍
        int i = 0;
        for (int j = 0; i < l; i++) {
            // Worked example: data[i] = -85 (0xAB); 0xF0 & -85 is 0xA0, shifted right 4 gives 10,
            // so 'a'; 0x0F & -85 is 11, so 'b'. The mask keeps sign bits out of the index.
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            /*
             * data[i]与0xF0做与运算得到i高四位的值，>>> 4再向右移四位，得到I高四位b1
             */
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
            // data[i]与0x0F做与运算得到i低四位b0
        }
        return out;
    }

    /**
     * 压缩数据
     * @param imgBuf
     * @return
     * @throws Exception
     */
    public static byte[] compressToByte(byte[] imgBuf) throws Exception {
        // Null or empty input gives null rather than an empty gzip stream.
        if (imgBuf == null || imgBuf.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedInputStream bis = new BufferedInputStream(
                new ByteArrayInputStream(imgBuf));
        byte[] buffer = new byte[512];
        int len;
        try {
            GZIPOutputStream gout = new GZIPOutputStream(out);
            while ((len = bis.read(buffer)) != -1) {
                gout.write(buffer, 0, len);
                gout.flush();
            }
            bis.close();
            // Closing the gzip stream writes its trailer, so it must come before toByteArray or
            // the output would be cut short.
            gout.close();
            return out.toByteArray();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
