/*
 * Control surface for extracting thumbnail bitmaps from videos. Sources, output size, and either a
 * frame count or explicit times are configured, then start delivers each captured frame with its
 * index and time to the registered callbacks.
 */
package melrelor.thumb;

import android.graphics.Bitmap;

import java.util.List;

import melrelor.render3.GlVideoRender;

public interface ThumbnailControl {

    void addCallback(FrameCallback callback);

    void removeCallback(FrameCallback callback);

    void setTimes(List<Long> list);

    void seekTo(long time);

    void setWidth(int i);

    void setHeight(int i);

    void setFrameCount(int count);

    void addSource(String urlPath);

    void addSources(List<String> list);

    void addListener(GlVideoRender render);

    void start();

    void stop2();

    public interface FrameCallback {
        void onFrame(int index, long presentationTime, Bitmap bitmap);
    }

}
