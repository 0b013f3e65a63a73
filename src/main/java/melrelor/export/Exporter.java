/*
 * Declares the export contract. Callers set the output path or file, frame rate, bitrate,
 * rotation, audio and video filters and transforms, then call start() and can call cancel() at any
 * time. Progress and results come back through Listener.
 */
package melrelor.export;

import java.io.File;

import melrelor.render3.AudioRender;
import melrelor.render3.GlVideoRender;
import melrelor.render3.TrackTransform;
import melrelor.render3.VideoTransform;

/**
 * 导出
 */
public interface Exporter {
    void prepare();

    void setFrameRate(int frameRate);

    void seekTo(long us);

    void setOutputFile(File outputFile);

    void setOutputPath(String outputPath);

    void setListener(Listener listener);

    void addAudioEffect(TrackTransform audioTransform);

    void addAudioFilter(AudioRender audioRender);

    void setVideoSettings(VideoTransform videoTransform);

    void addVideoFilter(GlVideoRender videoRender);

    void setMuted(boolean ignored);

    void start();

    void removeAudioFilter(AudioRender audioRender);

    void setBitrate(int bitrate);

    void removeVideoFilter(GlVideoRender videoRender);

    void cancel();

    void setRotation(int rotation);

    /**
     * Every callback has an empty default body, so a listener overrides only the events it needs.
     * MediaExporter posts each of them to the main looper.
     */
    interface Listener {
        default void onStart() {
        }

        default void onProgress(float progress) {
        }

        default void onError(Exception exception) {
        }

        default void onComplete() {
        }

        default void onCleanup() {
        }
    }
}
