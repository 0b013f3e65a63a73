/*
 * Declares a recorder with the shared controls plus a size and time limit, output location, audio
 * switch, video size, a shared EGL context and a speed setting. It reports start, progress,
 * success with duration and path, errors and finish to one listener.
 */
package melrelor.recorder;

import android.opengl.EGLContext;

import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;

import java.io.File;
import java.io.IOException;

public interface Recorder2 extends ExtendedControl {

    String RECORD_DIR = "camera_record";

    interface RecorderListener {
        void onStarted(Recorder2 recorder);

        void onProgress(Recorder2 recorder, long timeUs);

        void onSuccess(Recorder2 recorder, long duration, String path);

        void onError(Recorder2 recorder, Exception error);

        void onFinished(Recorder2 recorder);
    }

    /**
     * Works like Combiner.newOutputFile but with a "record_" prefix: it returns the path of a new
     * empty .mp4 file in the external camera_record directory, or null on an IOException.
     */
    static String newOutputFile() {
        try {
            File file = File.createTempFile("record_" + System.currentTimeMillis(), ".mp4", MediaEnvironment.getAppContext().getExternalFilesDir(RECORD_DIR));
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    void setMaxDuration(int maxFileSize, long timeoutUs);

    void setOutputFile(File file);

    void setOutputPath(String path);

    void setListener(RecorderListener listener);

    void setAudioEnabled(boolean enabled);

    void setVideoSize(int width, int height);

    void setEglContext(EGLContext sharedEglContext);

    float getSpeed();

    void setSpeed(float speed);
}
