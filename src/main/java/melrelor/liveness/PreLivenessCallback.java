package melrelor.liveness;

/**
 * Hears the preparation before a liveness detection: its start, then its end with the token and a
 * result code (1000 when detection may start).
 */
public interface PreLivenessCallback {
    void onStart();

    void onPreFinish(String bizToken, int errorCode, String errorMessage);
}
