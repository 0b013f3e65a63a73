package melrelor.effect;

/**
 * Told when the GPU image pipeline fails.
 */
public interface OnErrorListener {
    void onError(Exception e);
}
