package com.jalnelix.android.lib.video.tx.common.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * File checks of the editor; an empty path counts as a missing file.
 */
public class FileUtils2 {

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return isFileExist(path) && new File(path).delete();
    }

    /** Size in bytes, 0 for a missing file. */
    public static long getFileSize(String path) {
        return isFileExist(path) ? new File(path).length() : 0;
    }
}
