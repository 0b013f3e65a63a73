/*
 * A single shared holder keeps export settings such as rotation, fps, quality, bitrate, frame
 * size, exposure, output path and mirroring, plus a list of generation listeners and an optional
 * frame provider. Callers write settings through setters and read them back from the same
 * instance. Preview and thumbnail requests go to the frame provider, or return null when none is
 * set.
 */
package melrelor.editor;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;

import java.util.ArrayList;
import java.util.List;

public class EditSession {
    /**
     * Created on the first getInstance call and then returned to every caller, so its settings are
     * shared process-wide.
     */
    private static EditSession instance;
    private int rotation;
    private int fps;
    private int quality;
    private int bitrate;
    private int frameWidth;
    private int frameHeight;
    private int frameCount;
    private int duration;
    private int orientation;
    private int exposure;
    private String outputPath;
    private boolean mirrored;
    private String cacheKey;
    private String cacheDir;
    private List<GenerateListener> listeners = new ArrayList<>();
    private FrameProvider frameProvider;

    private EditSession() {

    }

    /**
     * Creation happens under the class lock, so two threads making the first call at once still
     * get one instance. The read for the return value happens after the lock is released.
     */
    public static EditSession getInstance() {
        synchronized (EditSession.class) {
            if (instance == null) {
                instance = new EditSession();
            }
        }
        return instance;
    }

    /**
     * Only listeners and the frame provider are cleared. Rotation, fps, size, output path and the
     * other settings keep their values across a reset.
     */
    public void reset() {
        listeners.clear();
        frameProvider = null;
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it changes who is notified.
     */
    public List<GenerateListener> getListeners() {
        return listeners;
    }

    /**
     * The contains check uses equals, so adding the same listener twice leaves one entry.
     */
    public void addListener(GenerateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(GenerateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getFps() {
        return fps;
    }
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setWidth(int width) {
        this.frameWidth = width;
    }

    public int getWidth() {
        return frameWidth;
    }

    public void setHeight(int height) {
        this.frameHeight = height;
    }

    public int getHeight() {
        return frameHeight;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getExposure() {
        return exposure;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setCache(String key, String dir) {
        this.cacheKey = key;
        this.cacheDir = dir;
    }

    /**
     * Returns null until setFrameProvider is called, and again after reset.
     */
    public Bitmap getPreviewFrame(int width, int height) {
        return frameProvider == null ? null : frameProvider.getPreviewFrame(width, height);
    }

    public Bitmap getThumbnail(int width, int height) {
        return frameProvider == null ? null : frameProvider.getThumbnail(width, height);
    }

    public void setFrameProvider(FrameProvider provider) {
        frameProvider = provider;
    }


    /**
     * Supplies bitmaps at the requested size. It is installed with setFrameProvider and dropped by
     * reset.
     */
    public interface FrameProvider {

        Bitmap getThumbnail(int width, int height);
        Bitmap getPreviewFrame(int width, int height);
    }

    /**
     * Listener kept in the shared list for generation events: success, progress with an int value,
     * error code with message, and completion.
     */
    public interface GenerateListener {

        void onSuccess(MediaGenerateResult result);

        void onProgress(MediaGenerateResult result, int progress);

        void onError(int code, String message);

        void onComplete(MediaGenerateResult result);
    }

}
