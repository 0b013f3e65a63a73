package melrelor.liveness;

/**
 * Hears the end of a liveness detection: the session token, the result code (1000 on success),
 * its message and the result data.
 */
public interface LivenessCallback {
    void onDetectFinish(String token, int code, String message, String data);
}
