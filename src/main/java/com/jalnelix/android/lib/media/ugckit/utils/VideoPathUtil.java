package com.jalnelix.android.lib.media.ugckit.utils;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.base.util.CacheFileManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Paths of an exported video and of its cover thumbnail.
 */
public class VideoPathUtil {

    /** A new .mp4 path in the video box folder. */
    public static String createOutputPath() {
        return CacheFileManager.createVideoBoxFilePath();
    }

    /**
     * Writes the video's first frame as a JPEG to the thumbnail cache and returns its path, or null
     * when no frame can be read or written.
     */
    public static String getThumbnailPath(String videoPath) {
        Bitmap frame = VideoFrameUtils.extractFrame(videoPath, 0);
        if (frame == null) {
            return null;
        }
        String path = ThumbnailPathUtils.buildThumbnailPath(videoPath);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out) ? path : null;
        } catch (IOException e) {
            return null;
        } finally {
            frame.recycle();
        }
    }
}
