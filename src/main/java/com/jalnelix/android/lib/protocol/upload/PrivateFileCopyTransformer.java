/*
 * Prepares a file for upload. A file whose path FilePathUtil reports as private is returned
 * unchanged; any other file is read through FileStreamOpener with the decrypt key and copied into
 * an upload folder in the app's private storage. cleanup takes the same source and the file
 * transform returned, deletes the copy, and never touches the source.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.util.FilePathUtil;
import com.jalnelix.android.lib.client.core.ApplicationCompat;

import framework.eq.FileStreamOpener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class PrivateFileCopyTransformer implements FileTransformer {

    private static final String LOG_TAG = "FileCompatTransformer";
    private String decryptKey;

    public PrivateFileCopyTransformer(String decryptKey) {
        this.decryptKey = decryptKey;
    }

    @Override
    public File transform(File src) {
        if (ApplicationCompat.isDebuggable()) {
            Log.d(LOG_TAG, "transform invoked =>" + decryptKey);
        }
        return selectUploadFile(decryptKey, src);
    }

    @Override
    public void cleanup(File src, File transformed) {

        if (null == transformed) {
            return;
        }
        if (ApplicationCompat.isDebuggable()) {
            Log.d(LOG_TAG, "cleanup transformedFile=" + transformed.getAbsolutePath());
        }

        // When no copy was made, the transformed file is the source itself; equal paths return
        // here, so the source is never deleted.
        if (TextUtils.equals(src.getAbsolutePath(), transformed.getAbsolutePath())) {
            return;
        }

        if (transformed.exists()) {
            // Deletion is tried twice, and if both attempts fail the file is scheduled for removal
            // when the JVM exits.
            if (!transformed.delete()) {
                if (!transformed.delete()) {
                    transformed.deleteOnExit();
                }
            }
        }
    }

    private File selectUploadFile(String decryptKey, File src) {
        if (FilePathUtil.isPrivateFile(src.getAbsolutePath())) {
            return src;
        } else {
            return copyToUploadDir(decryptKey, src);
        }
    }

    private File copyToUploadDir(String decryptKey, File src) {
        File dstDir = null;
        File dstFile;

        // External private storage is used only when it is mounted; otherwise the internal private
        // directory is used.
        if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            dstDir = new File(FilePathUtil.getExternalPrivateDir());
        } else {
            dstDir = new File(FilePathUtil.getInternalPrivateDir());
        }
        dstDir = new File(dstDir, "upload");
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }

        // The copy keeps only the source's file name, so two sources with the same name share one
        // destination, and the newer copy replaces the older one.
        dstFile = new File(dstDir, src.getName());

        if (dstFile.exists()) {
            if (!dstFile.delete()) {
                dstFile.delete();
            }
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = FileStreamOpener.openInputStream(decryptKey, src);
            out = new FileOutputStream(dstFile, false);

            byte[] buf = new byte[1024 * 512];
            int readSize = -1;
            // The loop stops when read returns -1 at end of stream, or 0.
            while ((readSize = in.read(buf)) > 0) {
                out.write(buf, 0, readSize);
            }
            Log.d(LOG_TAG, "copy file " + src.getAbsolutePath() + " to " + dstFile.getAbsolutePath());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure while opening or copying, the original file is returned, so the
            // upload goes ahead with the source and cleanup later skips it by path.
            return src;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return dstFile;
    }
}
