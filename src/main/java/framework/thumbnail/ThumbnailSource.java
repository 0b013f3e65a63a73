/*
 * Contract for extracting bitmaps from videos at chosen timestamps: configure a frame count or
 * explicit times, the output size and the sources, and register callbacks that receive each bitmap
 * with its index and timestamp. Then start, and later release.
 */
package framework.thumbnail;

import android.graphics.Bitmap;

import framework.render2.VideoEncodeRender;

import java.util.List;

public interface ThumbnailSource {

    public static interface FrameCallback {
        void onFrameAvailable(int index,long timestamp, Bitmap bitmap);
    }

    public void setFrameCount(int frameCount);

    public void setHeight(int height);

    public void setWidth(int width);

    public void addFrameCallback(FrameCallback frameCallback);

    public void removeFrameCallback(FrameCallback frameCallback);

    public void setTimestamps(List<Long> timestamps);

    public void setTimestamp(long timestamp);

    public void setDataSource(String path);

    public void setDataSources(List<String> paths);

    public void removeTrackListener(VideoEncodeRender trackListener);

    public void start();

    public void release();

}
