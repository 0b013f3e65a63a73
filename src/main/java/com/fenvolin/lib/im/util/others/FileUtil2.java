package com.fenvolin.lib.im.util.others;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 本地文件的小工具
 */
public class FileUtil2 {

    /**
     * 在 dir 下建一个空文件（目录不在时先建目录）；建不成时为 null
     */
    public static File createFile(String dir, String fileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File directory = new File(dir);
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        File file = new File(directory, fileName);
        try {
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 是一个存在的普通文件
     */
    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * 本地路径（不带 scheme 或 file:// 开头），不是网络地址
     */
    public static boolean isLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith("/") || path.startsWith("file://");
    }
}
