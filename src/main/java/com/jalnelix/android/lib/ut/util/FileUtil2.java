/*
 * Reads and writes whole text files by path. writeFile creates missing parent directories through
 * ensureParentDir, which uses getParentPath to split the path. Failures are logged through
 * DebugLog and reported as null or false rather than thrown.
 */
package com.jalnelix.android.lib.ut.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class FileUtil2 {

    /**
     * Returns null for an empty name, for a path that is not a regular file, or on a read error.
     * Lines are rejoined with \r\n and the final line ending is dropped, so a file holding a,
     * newline, b, newline reads back as a\r\nb. An empty file gives an empty string.
     */
    public static String readFile2(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(fileName);
        StringBuilder data = new StringBuilder("");
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String temp = null;
            int lines = 0;
            while ((temp = reader.readLine()) != null) {
                if (lines++ > 0) {
                    data.append("\r\n");
                }
                data.append(temp);
            }
            reader.close();
            return data.toString();
        } catch (Exception e) {
            DebugLog.logError("read file error " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    DebugLog.logError("close file in readFile() error " + e);
                }
            }
        }
        return null;
    }

    /**
     * The result of ensureParentDir is not checked. If the directory cannot be made, the
     * FileWriter constructor fails and false is returned. A null str also ends in false through
     * the Throwable catch.
     */
    public static boolean writeFile(String fileName, String str, boolean append) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        FileWriter fw = null;
        try {
            ensureParentDir(fileName);
            fw = new FileWriter(fileName, append);
            fw.write(str);
            fw.close();
            return true;
        } catch (Throwable e) {
            DebugLog.logError("writeFile error " + e);
            return false;
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                    DebugLog.logError("close file error " + e);
                }
            }
        }
    }
    
    public static boolean ensureParentDir(String path) {
        String parent = getParentPath(path);
        if (!TextUtils.isEmpty(parent)) {
            File dirFile = new File(parent);
            if ((dirFile.exists() && dirFile.isDirectory()) || dirFile.mkdirs()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取指定path的父path
     *
     * @param path
     * @return
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // Splits on the last separator, so /data/app/log.txt gives /data/app. Both /log.txt and a
        // bare file name give an empty string, which makes ensureParentDir return false.
        int lastSeparator = path.lastIndexOf(File.separator);
        return lastSeparator == -1 ? "" : path.substring(0, lastSeparator);
    }
}
