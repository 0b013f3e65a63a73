/*
 * Gives small text-file helpers: reading a whole file into a string, writing or appending a
 * string, and creating a file's parent directories. The helpers report failure through a null or
 * false result and log exceptions through Logger2 instead of throwing them. writeFile calls
 * mkdirs, which uses getParentPath, before opening the writer.
 */
package com.jalnelix.android.lib.ut.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class FileUtils2 {

    /**
     * Returns null for an empty path, a path that is not a regular file, or any read error.
     * Otherwise lines are joined with "\r\n", using the platform default charset.
     */
    public static String readFile2(String filePath) {

        if (TextUtils.isEmpty(filePath))
            return null;

        File file = new File(filePath);
        StringBuilder srcStr = new StringBuilder("");
        if (!file.isFile())
            return null;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = null;
            while ((line = reader.readLine()) != null) {

                // A separator is inserted only once something has been appended, so no line break
                // precedes the first text.
                if (!srcStr.toString().equals("")) {
                    srcStr.append("\r\n");
                }

                srcStr.append(line);
            }
            reader.close();
            return srcStr.toString();
        } catch (Exception e) {
            Logger2.log("read file error " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger2.log("close file in readFile() error " + e);
                }
            }
        }

        return null;
    }


    /**
     * Returns true only when the write and close both succeed. The result of mkdirs is not
     * checked, so a directory that could not be created surfaces as the writer's exception and a
     * false return.
     */
    public static boolean writeFile(final String filePath, String str, boolean append) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        FileWriter writer = null;
        try {
            mkdirs(filePath);
            writer = new FileWriter(filePath, append);
            writer.write(str);
            writer.close();
            return true;
        } catch (Throwable e) {
            Logger2.log("writeFile error " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    Logger2.log("close file error " + e);
                }
            }
        }

        return false;
    }

    public static boolean mkdirs(final String filePath){
        String parentPath = getParentPath(filePath);
        if(TextUtils.isEmpty(parentPath)){
            return false;
        }
        File dir = new File(parentPath);
        // Succeeds when the directory already exists or is created now.
        return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
    }

    /**
     * Returns null or empty input unchanged. Otherwise it returns the text before the last
     * separator: "/a/b.txt" gives "/a", and "b.txt" or "/b.txt" give "", which makes mkdirs return
     * false.
     */
    public static String getParentPath(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        int idx = filePath.lastIndexOf(File.separator);
        if (idx == -1) {
            return "";
        }
        return filePath.substring(0, idx);
    }

}
