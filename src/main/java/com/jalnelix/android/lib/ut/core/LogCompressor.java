/*
 * Gzip helpers for log text. compressString encodes a string as UTF-8 and gzips it, and decompress
 * reverses this back into a String. Each method returns null instead of throwing, both on empty
 * input and on any stream error, and compression failures are written through Logger2.
 */
package com.jalnelix.android.lib.ut.core;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.util.Logger2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 日志压缩器，负责对日志进行 gzip 压缩
 */
public class LogCompressor {

    /**
     * 压缩字符串
     */
    public static byte[] compressString(String input) {
        // Null or empty input gives null, not an empty gzip stream.
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        try {
            byte[] data = input.getBytes("UTF-8");
            return compress(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * gzip 压缩字节数组
     */
    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }

        ByteArrayOutputStream out = null;
        GZIPOutputStream gzip = null;

        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // Closing the gzip stream before toByteArray is what writes the gzip trailer, so
            // reading the bytes first would give truncated data. Setting the field to null keeps
            // the finally block from closing it a second time.
            gzip.close();
            gzip = null;

            return out.toByteArray();
        } catch (Exception e) {
            Logger2.log("UT log compress failed: " + e.getMessage());
            return null;
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception ignore) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * gzip 解压字节数组
     */
    public static String decompress(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPInputStream gunzip = null;

        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(data);
            gunzip = new GZIPInputStream(in);

            // Reads in 2048-byte chunks and appends each one to out until read returns -1 at the
            // end of the stream.
            byte[] buffer = new byte[2048];
            int n;
            while ((n = gunzip.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, n);
            }
            gunzip.close();
            in.close();
            out.close();
            // toString uses the platform default charset, which is UTF-8 on Android, matching the
            // encoding used by compressString.
            return out.toString();
        } catch (Exception e) {
            Logger2.log("UT log decompress failed: " + e.getMessage());
            return null;
        }
    }
}
