/*
 * Loads a bundle's info JSON from inside an archive file. The assets/bundle path is tried first,
 * and the META-INF path is used if opening that entry throws. The entry text is read through
 * readFromInputStream and parsed. Missing files, unreadable archives, empty text and parse errors
 * all yield null, and the archive is always closed.
 */
package com.android.jalnelix.dync.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class BundleParser {
    private static final String PLUGIN_INFO_PATH = "META-INF/bundleInfo.json";
    private static final String PLUGIN_INFO_PATH_NEW = "assets/bundle/bundleInfo.json";

    public static JSONObject getPluginInfo(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file.getAbsolutePath());
            InputStream inputStream;
            try {
                // If the newer entry cannot be opened, the exception routes to the older META-INF
                // location.
                inputStream = zipFile.getInputStream(zipFile.getEntry(PLUGIN_INFO_PATH_NEW));
            } catch (Exception e) {
                inputStream = zipFile.getInputStream(zipFile.getEntry(PLUGIN_INFO_PATH));
            }
            String readFromInputStream = readFromInputStream(inputStream);
            // Empty text is treated like a missing entry instead of letting JSONObject throw.
            if (readFromInputStream == null || readFromInputStream.equals("")) {
                return null;
            }
            return new JSONObject(readFromInputStream);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Trims every line and joins the lines with no separator, skipping blank lines, so "{\n
     * \"a\": 1\n}" becomes "{\"a\": 1}"; the stream is closed here, so callers must not reuse it.
     */
    public static String readFromInputStream(InputStream inputStream) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                if (readLine.trim().length() > 0) {
                    stringBuffer.append(readLine.trim());
                }
            }
        } catch (IOException e) {
            // return whatever was read before the failure
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return stringBuffer.toString();
    }
}
