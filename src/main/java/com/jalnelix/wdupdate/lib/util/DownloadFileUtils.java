package com.jalnelix.wdupdate.lib.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnelix.android.lib.supdate.MergeConfig;
import com.jalnelix.android.lib.supdate.MergeService;
import com.jalnelix.wdupdate.lib.WdUpdate;
import com.jalnelix.wdupdate.lib.download.DownloadInfo;

import java.io.Closeable;
import java.io.File;

/**
 * Files of the update download: the apk folder, the installed apk a patch is merged onto, and
 * plain downloads.
 */
public class DownloadFileUtils {

    /**
     * Makes the apk folder and removes the files of an earlier download, since the download
     * appends to them.
     */
    public static void prepareDownload() {
        UpdateUtil.ensureDir(UpdateUtil.getApkDirPath());
        deleteFile(UpdateUtil.getUpdateFile(true));
        deleteFile(UpdateUtil.getUpdateFile(false));
    }

    private static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            UpdateLog.error("can't delete " + file);
        }
    }

    /**
     * Where plain file downloads go: a "download" folder under the app's files.
     */
    public static File getDownloadDir() {
        File dir = new File(UpdateUtil.getFilesDirPath(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The last path segment of the url, or "download" when it has none.
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "download";
        }
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "download" : name;
    }

    /**
     * The installed apk, the base a patch is merged onto.
     */
    public static File getSourceApkFile() {
        Context context = WdUpdate.getInstance().getContext();
        return new File(context.getApplicationInfo().sourceDir);
    }

    /**
     * Lets other apps (the installer) read the file or folder.
     */
    public static void makeAccessible(File file) {
        if (file != null && file.exists()) {
            file.setReadable(true, false);
            if (file.isDirectory()) {
                file.setExecutable(true, false);
            }
        }
    }

    /**
     * Starts merging the patch onto the installed apk into update.apk; the result comes back as a
     * broadcast to MergeMsgReceiver. False when the merge can't start.
     */
    public static boolean mergePatch(File patchFile, DownloadInfo info) {
        if (patchFile == null || !patchFile.exists() || TextUtils.isEmpty(info.patchMd5)) {
            return false;
        }
        try {
            MergeConfig config = new MergeConfig.MergeConfigBuilder()
                    .setOldFilePath(getSourceApkFile().getAbsolutePath())
                    .setNewFilePath(UpdateUtil.getApkFilePath())
                    .setPatchPath(patchFile.getAbsolutePath())
                    .setPatchMD5(info.patchMd5)
                    .build();
            MergeService.startMerge(WdUpdate.getInstance().getContext(), config);
            return true;
        } catch (Exception e) {
            UpdateLog.logException(e);
            return false;
        }
    }

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                    // nothing left to do with a stream that won't close
                }
            }
        }
    }
}
