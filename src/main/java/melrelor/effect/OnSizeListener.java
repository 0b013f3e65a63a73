package melrelor.effect;

/**
 * Told when the GPU image pipeline's output size changes.
 */
public interface OnSizeListener {
    void onSizeChanged(int width, int height);
}
