/*
 * Declares a combiner that joins input clips into one MP4 output. It has the shared record
 * controls plus orientation, output location, an ordered input list and one listener for start,
 * progress, success, error and finish.
 */
package melrelor.recorder;

import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;

import java.io.File;
import java.io.IOException;

public interface Combiner extends RecordControl {

    String RECORD_DIR = "camera_record";

    interface CombinerListener {
        void onStarted(Combiner combiner);

        void onProgress(Combiner combiner, float progress);

        void onSuccess(Combiner combiner, long duration, String path);

        void onError(Combiner combiner, Exception error);

        void onFinished(Combiner combiner);
    }

    /**
     * Creates an empty, uniquely named file with a "combine_" prefix and ".mp4" suffix in the
     * app's external camera_record directory and returns its absolute path, or null if creation
     * throws.
     */
    static String newOutputFile() {
        try {
            File file = File.createTempFile("combine_" + System.currentTimeMillis(), ".mp4", MediaEnvironment.getAppContext().getExternalFilesDir(RECORD_DIR));
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    void setOrientation(int orientation);

    void setOutputFile(File file);

    void setOutputPath(String path);

    void setListener(CombinerListener listener);

    void clearInputs();

    void addInput(File file);

    void addInputPath(String path);
}
