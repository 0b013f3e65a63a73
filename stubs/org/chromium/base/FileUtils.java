// Stand-in for Chromium's base FileUtils (org.chromium.base), which no registry serves: only the called member.
package org.chromium.base;

public class FileUtils {

    /** The text after the last '.' of the file name, or "" when the name has none. */
    public static String getExtension(String file) {
        int lastSep = file.lastIndexOf('/');
        int lastDot = file.lastIndexOf('.');
        if (lastSep >= lastDot) return "";
        return file.substring(lastDot + 1);
    }
}
