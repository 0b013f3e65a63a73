// Stand-in for the maker's modified Tinker (com.qualator.tinker), a fork of Tencent's Tinker that no registry serves: the engine's file helpers, handed on to the served Tinker's SharePatchFileUtil where it has one.
package com.qualator.tinker.common.util;

import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils2 {
    private FileUtils2() {
    }

    public static void mkdirs(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /** True when the file is gone afterwards (also when it never was). */
    public static boolean deleteFile(File file) {
        return SharePatchFileUtil.safeDeleteFile(file);
    }

    public static void deleteIfExists(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** Writes the whole stream to the file and closes both; false on any error. */
    public static boolean writeStreamToFile(InputStream in, File file) {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            copy(input, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies until the end of the input; neither stream is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        SharePatchFileUtil.closeQuietly(closeable);
    }
}
