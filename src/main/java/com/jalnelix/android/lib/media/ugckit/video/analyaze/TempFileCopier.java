/*
 * Copies a media file into a new file in the SDK cache directory. copyToTempFile builds a
 * timestamped path with createTempPath and fills it with copyFile. It returns the new path only
 * when the copy succeeds, otherwise null. From Android 10, copyFile reads shared files through the
 * content resolver, and opens other files directly by path.
 */
package com.jalnelix.android.lib.media.ugckit.video.analyaze;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.util.FilePathUtil;
import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.CreateFileManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

class TempFileCopier {


    public static String copyToTempFile(String input) {
        // If createTempPath returns null, copyFile rejects the empty target and this method
        // returns null.
        String tempFile = createTempPath();
        if (copyFile(input, tempFile)) {
            return tempFile;
        }
        return null;
    }


    public static boolean copyFile(String src, String target) {
        // Empty paths, or a target equal to the source, return false before any file is opened.
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(target) || TextUtils.equals(src, target)) {
            return false;
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        Context context = SdkContext.getContext();
        if (context == null) {
            return false;
        }

        try {
            // From Android Q, files outside the app's private storage are opened through a content
            // URI looked up for the path rather than by the path itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !FilePathUtil.isPrivateFile(context, src)) {
                Uri fileUri = MediaFileCompatUtil.Query.contentUri(context, src);
                inputStream = (FileInputStream) context.getContentResolver().openInputStream(fileUri);
            } else {
                inputStream = new FileInputStream(src);
            }
            FileChannel fc = inputStream.getChannel();
            outputStream = new FileOutputStream(target);
            FileChannel inputChannel = outputStream.getChannel();
            // Copies the whole source in one transferTo call, from position 0 to its current size.
            fc.transferTo(0, fc.size(), inputChannel);
            fc.close();
            return true;
        } catch (Throwable e) {
        } finally {
            // Both streams are closed whether the copy worked or not. Any Throwable while opening
            // or copying ends in a false return.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * 构造临时文件，sdk缓存目录加时间戳文件名
     * @return 临时文件path
     */
    static String createTempPath() {
        try {
            // The name is "video_eva_" plus the current time to the millisecond, ending in
            // ".copy". Any exception, such as one from getting the cache directory, gives null.
            return CreateFileManager.getSdkCacheDir() + "/"
                    + String.format("video_eva_%s.copy", new SimpleDateFormat("yyyyMMdd_HH_mm_ss_SSS").format(new Date(Long.valueOf((System.currentTimeMillis()))))); // NON-NLS
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
