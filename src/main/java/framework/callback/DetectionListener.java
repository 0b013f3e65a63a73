package framework.callback;

/**
 * Told how a liveness detection ended, with the common data delta of a finished detection
 * (empty otherwise).
 */
public interface DetectionListener {
    void onResult(String bizToken, int resultCode, String resultMessage, String delta, String commonDelta);
}
