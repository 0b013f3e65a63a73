package framework.video;

/**
 * Told when a video session of a builder's scope starts or stops.
 */
public interface VideoStateListener {
    void onStateChanged(String scope);
}
