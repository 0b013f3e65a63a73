package com.fenvolin.lib.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File checks and text file reading and writing.
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /** A writer to the file in the charset, appending or replacing; parent folders are made. */
    public static BufferedWriter getTextFileWriter(File file, boolean append, String charsetName) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), charsetName));
    }

    /** The whole text of the file in the charset; null when it is missing. */
    public static String readTextFile(String path, String charsetName) throws IOException {
        if (!isFileExist(path)) {
            return null;
        }
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charsetName);
        } finally {
            in.close();
        }
    }
}
