/*
 * Static helpers for a file and bitmap cache: they hash strings and file contents to lowercase MD5
 * hex, encode bitmaps to byte arrays, decode bitmaps from files or streams, clear directories
 * recursively and build cache keys. Both md5 and fileMd5 pass their digest through toHexString,
 * and decodeFile wraps decodeStream with opening and closing of the file.
 */
package com.jalnelix.android.wdb.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class CacheUtil2 {
    private static final Logger logger = LoggerFactory.getLogger("cache");

    private final static String cacheName = "cache";

    /*用来将字节转换成 16 进制表示的字符*/
    private static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private CacheUtil2() {
    }

    public static int hitCount = 0;
    public static int missCount = 0;

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 hex characters. If
     * hashing throws, the error is logged and the key comes back unchanged, so a null key yields
     * null.
     */
    public static String md5(String key) {
        byte[] digest;
        try {
            digest = key.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(digest);
            key = toHexString(messageDigest.digest());
        } catch (Exception e) {
            logger.e(e.getMessage());
        }
        return key;

    }

    public static String fileMd5(String fname) throws Exception {
        InputStream in = null;
        try {
            in = new FileInputStream(fname);
            // Reads in 1024-byte chunks until read returns -1 at end of file; an empty file still
            // yields the digest of empty input.
            byte[] buffer = new byte[1024];
            int len;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return toHexString(digest.digest());
        } catch (IOException e) {
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 字节数组转换成十六进制字符串，只转换前 16 个字节（MD5 摘要长度）
     *
     * @param b byte数组
     * @return 十六进制字符串
     * @throws Exception
     */
    private static String toHexString(byte[] b) throws Exception {
        if (b == null || b.length <= 0)
            return "";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (i = 0; i < 16; i++) {
            // The mask drops the sign bits left by shifting a negative byte: byte 0xA7 is -89,
            // (-89 >>> 4) & 0x0f is 10, giving 'a', and -89 & 0x0f is 7, so the pair is "a7".
            sb.append(hexDigits[(b[i] >>> 4) & 0x0f]);
            sb.append(hexDigits[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 把bitmap转换成Bytes
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        if (null == bitmap)
            return null;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return byteStream.toByteArray();
    }

    public static byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        if (null == bitmap)
            return null;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, 100, byteStream);
        return byteStream.toByteArray();
    }

    public static void clearDirectory(String dir_path) {
        try {
            File dir = new File(dir_path);
            if (!dir.exists() || !dir.isDirectory())
                return;
            // An empty directory is deleted itself; a non-empty one has its contents removed while
            // the directory stays.
            if (dir.listFiles().length == 0) {
                dir.delete();
                return;
            }
            File[] children = dir.listFiles();
            int size = dir.listFiles().length;
            for (int i = 0; i < size; i++) {
                // Subdirectories are emptied first because File.delete does not remove a directory
                // that still has entries.
                if (children[i].isDirectory()) {
                    //递归删除文件夹中的所有文件
                    clearDirectory(children[i].getAbsolutePath());
                }
                children[i].delete();
            }
        } catch (Exception e) {
            logger.e("clear cache error", e);
        }
    }

    public static Bitmap decodeFile(File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // The return still passes through finally, so the stream is closed before the bitmap
            // reaches the caller.
            return decodeStream(fileInputStream);
        } catch (Exception e) {
            logger.e("decode bitmap from file error", e);
        } catch (OutOfMemoryError error) {
            System.gc();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public static Bitmap decodeStream(InputStream inputStream) {
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeStream(inputStream);
        return bitmap;
    }

    public static String buildKey(Context context, String path) {
        // Keys depend on the context's class, not the instance: a MainActivity context with path
        // "a.png" gives "MainActivity_a.png" for every MainActivity.
        return context.getClass().getSimpleName() +"_"+ path;
    }
}
