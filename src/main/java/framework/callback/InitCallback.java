package framework.callback;

/**
 * Told when the liveness SDK starts preparing and how the preparation ended.
 */
public interface InitCallback {

    void onStart();

    void onResult(String bizToken, int resultCode, String resultMessage);
}
