/*
 * Defines the contract for a video editor: playback and seeking, trim and loop ranges, clips,
 * music, filters, overlays, thumbnails, crop, rotation, speed, undo and redo, and export. Nested
 * listener interfaces carry playback, video-info, export and thumbnail events back to callers, and
 * small nested classes hold values. Some methods, such as reset, setTitle, applyEffect, refresh,
 * applyTemplate, setBeautyLevel and setFrameProcessor, have empty default bodies, so an
 * implementation may leave them as no-ops.
 */
package melrelor.editor;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.ugckit.model.EffectModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;

import java.util.ArrayList;
import java.util.List;

public interface VideoEditor {

    interface PlaybackListener {

        void onPrepared();

        void onPosition(long positionMs);
    }

    interface VideoInfoListener {

        void onStart();

        void onVideoInfo(VideoInfo2 info);
    }

    interface ExportListener {

        void onStart();

        void onProgress(float progress);

        void onError(int what, String extra);
    }

    /**
     * Per-frame hook. It receives a texture id, the texture size and a timestamp, and returns an
     * int. reset is separate so an implementation can drop its per-frame state.
     */
    interface FrameProcessor2 {
        int process(
                int textureId,
                int textureWidth,
                int textureHeight,
                long timestampUs);

        void reset();
    }

    interface ThumbnailListener {
        /**
         * Called once per extracted frame with its index, its time in milliseconds and the bitmap.
         */
        void onThumbnail(int index, long timestampMs, Bitmap thumbnail);
    }

    /**
     * Carries the FrameLayout the editor renders its preview into; the field is public so any
     * caller can fill it.
     */
    final class PreviewHolder {
        public FrameLayout container;
    }

    /**
     * Overlay placement values. The fields are package-private and there is no argument
     * constructor, so only code in this package can fill them.
     */
    final class ThumbnailInfo {
        Bitmap bitmap;
        float x;
        float y;
        float scale;
        float rotation;
        float alpha;
    }

    /**
     * Crop edges in ints. Outside this package they can be set only through the four-argument
     * constructor, because the fields are package-private.
     */
    final class CropRect {
        int left;
        int top;
        int right;
        int bottom;

        public CropRect() {

        }

        public CropRect(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Media probe result. The RESOLUTION constants run from 0 to 3, and videoResolution starts at
     * 3, which matches RESOLUTION_HIGHEST.
     */
    final class VideoInfo2 {
        public static final int RESOLUTION_LOW = 0;
        public static final int RESOLUTION_MEDIUM = 1;
        public static final int RESOLUTION_HIGH = 2;
        public static final int RESOLUTION_HIGHEST = 3;
        public long duration;
        public long fileSize;
        public int audioSampleRate;
        public float fps;
        public String videoMimeType;
        public int videoBitrate;
        public int audioBitrate;
        public String audioMimeType;
        public int width;
        public int height;
        public boolean hasVideoTrack;
        public boolean hasAudioTrack;
        public boolean supported;
        public boolean hasAudio;
        public boolean isRotated;
        public boolean hasVideo;
        public String path;
        public int videoResolution = 3;

        /**
         * Lists the numeric fields and mime types. It leaves out path and every boolean flag, such
         * as supported or hasAudioTrack.
         */
        @Override
        public String toString() {
            return "VideoInfo{duration=" + duration + ", fileSize=" + fileSize + ", audioSampleRate=" + audioSampleRate
                    + ", fps=" + fps + ", videoMimeType='" + videoMimeType + "', videoBitrate=" + videoBitrate
                    + ", audioBitrate=" + audioBitrate + ", audioMimeType='" + audioMimeType + "', width=" + width
                    + ", height=" + height + ", videoResolution=" + videoResolution + "}";
        }
    }

    default void reset() {}

    void setVolume(float volume);

    void setProgress(int progress);

    void extractThumbnails(int count, int width, int height, ThumbnailListener listener);

    void seekTo(long timeMs);

    void setTrimRange(long inMs, long outMs);

    boolean isPlaying();

    void addClip(Keyframe2 clip);

    void setMusic(MusicModel music);

    int getDuration();

    void setPreview(PreviewHolder holder);

    void setCropRect(CropRect rect);

    void setVideoInfoListener(VideoInfoListener listener);

    void setOverlay(ThumbnailInfo overlay);
    /**
     * Same as setOverlay, with an extra int position named secs.
     */
    void setOverlayAt(ThumbnailInfo overlay, int secs);

    void setRotation(int rotation);

    void setSpeed(float speed);

    void setOutputPath(String path);

    void play();

    void stop();

    void setExportListener(ExportListener listener);

    void release();

    void mixMusic(MusicModel music);

    void setLoopRange(long inMs, long outMs);

    default void setTitle(String title) {}

    default void applyEffect(EffectModel effect) {}

    default void refresh() {}

    void undo();

    void redo();

    /**
     * Takes a list of strings together with a template material; the default ignores both.
     */
    default void applyTemplate(ArrayList<String> list, TemplateMaterial material) {}

    void setPlaybackListener(PlaybackListener listener);

    void clearClips();

    void setClips(List<Keyframe2> keyframes);

    default void setBeautyLevel(int beautyLevel) {}

    default void setFrameProcessor(FrameProcessor2 processor) {}

    void addMusic(MusicModel music);

    void setMuted(boolean muted);

    float getVolume();

    void setSubtitle(String subtitle);

    /**
     * Like extractThumbnails, but at the given positions instead of a count; results arrive
     * through the same listener type.
     */
    void extractThumbnailsAt(List<Long> positions, int width, int height, ThumbnailListener listener);

    void prepare();

    void setFilter(FilterApplyParams filter);

    void addFilter(FilterApplyParams filter);

    boolean isReady();

    void startExport();

    int getPosition();

    void seekToFrame(int index);

    void setBitrate(int size);

    void setOrientation(int orientation);

    void clearCache();
}
