package com.jalnelix.android.lib.video.tx.common.ugccommon;

import android.text.TextUtils;

import com.jalnelix.android.lib.video.base.VideoCoreBuilder;
import com.jalnelix.android.lib.video.base.util.CacheUtils;
import com.jalnelix.android.lib.video.tx.app.TxVideoConfig;

import java.io.File;

/**
 * Where the editor writes its output: under the builder's temp dir when one is set, else under
 * the video cache dir.
 */
public class UgcPathUtils {

    private static final String OUTPUT_DIR = "txugc";
    private static final String COVER_DIR = "cover";

    private static String getRootFolder() {
        VideoCoreBuilder builder = TxVideoConfig.getInstance().getCoreBuilder();
        String root = builder == null ? null : builder.getTempDir();
        if (TextUtils.isEmpty(root)) {
            root = CacheUtils.getCacheDir();
        }
        File folder = new File(root, OUTPUT_DIR);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static String getCoverFolder() {
        return getRootFolder() + File.separator + COVER_DIR;
    }

    /** The cover of a.mp4 is a.jpg. */
    public static String getCoverFileName(String videoPath) {
        String name = new File(videoPath).getName();
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".jpg";
    }

    /** A new file name for each generated video, e.g. TXVideo_1700000000000.mp4. */
    public static String getVideoOutputPath() {
        return getRootFolder() + File.separator + "TXVideo_" + System.currentTimeMillis() + ".mp4";
    }
}
