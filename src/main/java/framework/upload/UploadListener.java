package framework.upload;

/**
 * Hears a TaskManager run of the older editor: its messages for the progress dialog, the saved and
 * uploaded video, and its failures.
 */
public interface UploadListener {

    void onMessage(String message);

    void onDismiss();

    /** The run ended, whether or not the upload succeeded. */
    void onUploadCompleted(VideoSettings settings);

    /** The generated video is saved at settings.getLocalPath() and uploaded as settings.getVideoInfo(). */
    void onVideoSaved(VideoSettings settings);

    void onVideoUploadFailed();

    void onCoverUploadFailed();

    void onError(String message);

    void onUploadSucceeded(VideoSettings settings);
}
