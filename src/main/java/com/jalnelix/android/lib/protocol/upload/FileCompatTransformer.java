/*
 * Prepares a file for upload by making sure it sits in the app's private storage. transform
 * returns files that FilePathUtil.isPrivateFile accepts unchanged. Other files are copied into an
 * upload folder there, read through ContentFileOpener with the scope given at construction.
 * cleanup deletes that copy afterwards, so callers should pass it the same pair that transform
 * received and returned.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.util.FilePathUtil;
import com.jalnelix.android.lib.client.core.ApplicationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import melrelor.upload.ContentFileOpener;

class FileCompatTransformer implements FileTransformer {
    private final static String TAG = "FileCompatTransformer";
    /**
     * Passed to ContentFileOpener.openFile when a copy is made; it plays no part in choosing the
     * destination folder.
     */
    private String scope;

    public FileCompatTransformer(String scope) {
        this.scope = scope;
    }

    @Override
    public File transform(File file) {
        if (ApplicationCompat.isDebuggable()) {
            Log.d(TAG, "transform invoked =>" + scope);
        }
        return resolveUploadFile(scope, file);
    }

    @Override
    public void cleanup(File originalFile, File transformedFile) {
        if (transformedFile == null) {
            return;
        }

        if (ApplicationCompat.isDebuggable()) {
            Log.d(TAG, "cleanup transformedFile=" + transformedFile.getAbsolutePath());
        }

        // transform hands back the source itself when no copy was needed or the copy failed, so
        // this path check keeps cleanup from deleting the caller's original.
        if (TextUtils.equals(originalFile.getAbsolutePath(), transformedFile.getAbsolutePath())) {
            return;
        }
        if (transformedFile.exists()) {
            // A failed delete is retried once, then deferred to VM exit with deleteOnExit.
            if (!transformedFile.delete()) {
                if (!transformedFile.delete()) {
                    transformedFile.deleteOnExit();
                }
            }
        }
    }

    private File resolveUploadFile(String scope, File srcFile) {
        String srcPath = srcFile.getAbsolutePath();
        if (FilePathUtil.isPrivateFile(srcPath)) {
            return srcFile;
        } else {
            return copyToPrivateDir(scope, srcFile);
        }
    }

    private File copyToPrivateDir(String scope, File srcFile) {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        File privateDir = null;
        // Copies go to the external private dir only while external storage reports MEDIA_MOUNTED,
        // otherwise to the internal one.
        if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            privateDir = new File(FilePathUtil.getExternalPrivateDir());
        } else {
            privateDir = new File(FilePathUtil.getInternalPrivateDir());
        }

        File uploadDir = new File(privateDir, "upload");
        if (!uploadDir.exists()) {
            uploadDir.mkdirs();
        }
        // The copy keeps the source's file name, so sources with the same name map to one
        // destination, and any file already there is deleted first.
        File dstFile = new File(uploadDir, srcFile.getName());
        if (dstFile.exists()) {
            if (!dstFile.delete()) {
                dstFile.delete();
            }
        }
        try {
            fis = ContentFileOpener.openFile(scope, srcFile);
            fos = new FileOutputStream(dstFile, false);
            byte[] buff = new byte[1024 * 512];
            int readByte = 0;
            while ((readByte = fis.read(buff)) > 0) {
                fos.write(buff, 0, readByte);
            }
            Log.d("FileCompatTransformer", "copy file " + srcFile.getAbsolutePath() + " to " + dstFile.getAbsolutePath());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // On any copy failure the source is returned, which turns the later cleanup into a
            // no-op.
            return srcFile;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return dstFile;
    }
}
