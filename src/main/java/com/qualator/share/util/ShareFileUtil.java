package com.qualator.share.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;

/**
 * 保存分享图片用的文件工具：SD 卡根目录、文件名、图片字节。
 */
public final class ShareFileUtil {

    private ShareFileUtil() {
    }

    /** SD 卡已挂载时返回其根目录，否则 null */
    public static String getSdcardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSdRootPath() {
        return getSdcardPath();
    }

    /**
     * 文件名中用的 id：非字母数字、'-'、'_' 的字符换成 '_'；空 id 用当前毫秒数。
     */
    public static String encodeName(String id) {
        if (id == null || id.length() == 0) {
            return String.valueOf(System.currentTimeMillis());
        }
        return id.replaceAll("[^A-Za-z0-9_\\-]", "_");
    }

    public static String formatFileName(String id) {
        return encodeName(id);
    }

    /** 质量 100 的 JPEG 字节，bitmap 为 null 时返回空数组 */
    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        return toBytes(bitmap);
    }
}
