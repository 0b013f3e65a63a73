package framework.callback;

/**
 * Receives the extra data a liveness detection reports besides its result.
 */
public interface DataCallback {
    void onData(String data);
}
