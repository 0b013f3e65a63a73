/*
 * Defines a recorder that takes GL textures with timestamps and writes them to a file, with frame
 * size, an EGL context, a playback speed, an output location and a listener for start, progress,
 * completion, error and stop.
 */
package framework.media;

import android.opengl.EGLContext;

import com.jalnelix.android.lib.media.mediakit.MediaKit;

import java.io.File;
import java.io.IOException;

public interface VideoRecorder extends Recorder {
    String recordDir = "camera_record";

    /**
     * Creates an empty .mp4 named record_ plus the current time in milliseconds and a unique
     * suffix, in the app's external files subdirectory camera_record; returns null if creation
     * throws IOException.
     */
    static String createRecordFile() {
        try {
            File f = File.createTempFile("record_" + System.currentTimeMillis(), ".mp4", MediaKit.getContext().getExternalFilesDir(recordDir));
            return f.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    float getSpeed();

    /**
     * CameraRecorder ignores values <= 0 and applies the speed only at the next start.
     */
    void setSpeed(float speed);

    void setSize(int w, int h);

    /**
     * CameraRecorder drops frames pushed while it has no active recording.
     */
    void pushFrame(int textureId, long us);

    void setEglContext(EGLContext eglContext);

    void setListener(RecorderListener listener);

    /**
     * 设置录制的输出文件
     *
     * @param file 文件
     */
    void setOutputFile(File file);

    /**
     * 设置录制的输出路径
     *
     * @param path 路径
     */
    void setOutputPath(String path);

    /**
     * CameraRecorder posts onStart, onProgress, onError and onStop to the main looper, but calls
     * onComplete from pause on the thread that called pause.
     */
    interface RecorderListener {

        /**
         * 启动
         */
        void onStart(VideoRecorder recorder);

        /**
         * 录制进度
         */
        void onProgress(VideoRecorder recorder, long durationMs);

        /**
         * 录制结束
         */
        void onComplete(VideoRecorder recorder, long durationMs, String outputPath);

        /**
         * 录制错误
         */
        void onError(VideoRecorder recorder, Exception e);

        /**
         * 录制取消
         */
        void onStop(VideoRecorder recorder);
    }
}
