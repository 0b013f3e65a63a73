package melrelor.effect;

/**
 * Told of each frame the GPU image pipeline has drawn: its texture and time.
 */
public interface OnFrameListener {
    void onFrame(int textureId, long timestampUs);
}
