/*
 * Reads the MIUI version property by running the getprop command, and checks whether the platform
 * API level is Honeycomb or later.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemPropUtils {


    /**
     * Gets the name of miui:返回null代表不是miui的机器
     *
     * @return the miui version name
     */
    public static String getMiuiVersionName() {

        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            String line;
            String propName = "ro.miui.ui.version.name";
            // Only the first line of output is read; an IOException from starting or reading the
            // process yields null.
            process = Runtime.getRuntime().exec("getprop " + propName);
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            line = bufferedReader.readLine();
            bufferedReader.close();
            return line;

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // The finally block runs on every path, closing the reader again after the normal
            // return and destroying the getprop process.
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static boolean isHoneycombOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

}
