package com.jalnelix.android.lib.supdate;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the patch merge, and its log.
 */
class PatchFileUtils {
    static final Logger logger = LoggerFactory.getLogger("supdate");

    /**
     * A file that exists and has content.
     */
    static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * Moves the file into the folder, replacing one of the same name; copies and deletes when a
     * rename is not possible.
     */
    static boolean moveFile(File file, File destDir) {
        if (!isValidFile(file) || destDir == null) {
            return false;
        }
        if (!destDir.exists() && !destDir.mkdirs()) {
            return false;
        }
        File dest = new File(destDir, file.getName());
        if (dest.getAbsolutePath().equals(file.getAbsolutePath())) {
            return true;
        }
        if (dest.exists() && !dest.delete()) {
            return false;
        }
        if (file.renameTo(dest)) {
            return true;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            logger.e("move " + file + " failed: " + e);
            dest.delete();
            return false;
        }
        if (!file.delete()) {
            logger.w("copied, but can't delete " + file);
        }
        return true;
    }
}
