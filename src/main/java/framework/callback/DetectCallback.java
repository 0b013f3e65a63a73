package framework.callback;

/**
 * Told how a liveness detection ended; delta is the encrypted detection data, null when there is
 * none.
 */
public interface DetectCallback {
    void onResult(String bizToken, int resultCode, String resultMessage, String delta);
}
