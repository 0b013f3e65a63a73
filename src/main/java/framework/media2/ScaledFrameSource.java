/*
 * Extends TimedFrameSource with a media source and fit-inside scaling. Before each frame the view
 * size is compared with the last one seen. On a change, the output size is computed to shrink the
 * source into the view without ever enlarging it, and onSizeChanged runs only if that output size
 * differs. The single TextureFrame obtained in onPrepare is reused for every frame and recycled on
 * stop.
 */
package framework.media2;

import framework.source.MediaSource;

/**
 * 有缩放的图片处理
 */
public abstract class ScaledFrameSource<T extends MediaSource> extends TimedFrameSource {
    private final T source;
    /**
     * view size
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * output size
     */
    private int outputHeight;
    private int outputWidth;
    /**
     * Starts at -1 so that the first frame request always computes an output size.
     */
    private int lastViewWidth = -1;
    private int lastViewHeight = -1;

    protected TextureFrame frame;
    private final int frameInterval;

    public ScaledFrameSource(T source, DecoderConfig config) {
        this.source = source;
        frameInterval = config.getFrameInterval();
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * The size is updated before drawing, so drawFrame always sees the current output size.
     */
    protected final TextureFrame obtainFrame() {
        updateOutputSize();
        drawFrame(frame);
        return frame;
    }

    private void updateOutputSize() {
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        if (viewWidth == lastViewWidth && viewHeight == lastViewHeight) {
            return;
        }
        lastViewWidth = viewWidth;
        lastViewHeight = viewHeight;
        T source = getSource();
        int rawWidth = source.getWidth();
        int rawHeight = source.getHeight();
        // Example: raw 1920x1080 in a 960x960 view gives scale min(0.5, 0.889) = 0.5 and output
        // 960x540. A larger view gives a scale of at least 1, and a zero view gives 0; both keep
        // the raw size.
        float scale = Math.min(viewWidth * 1.0f / rawWidth, viewHeight * 1.0f / rawHeight);
        int outputWidth = this.outputWidth;
        int outputHeight = this.outputHeight;
        if (scale > 0 && scale < 1) {
            this.outputWidth = (int) (rawWidth * scale);
            this.outputHeight = (int) (rawHeight * scale);
        } else {
            this.outputWidth = rawWidth;
            this.outputHeight = rawHeight;
        }
        // A view change that yields the same output size skips onSizeChanged.
        if (outputWidth != this.outputWidth || outputHeight != this.outputHeight) {
            onSizeChanged(this.outputWidth, this.outputHeight);
        }
    }

    protected int getOutputHeight() {
        return outputHeight;
    }

    protected int getOutputWidth() {
        return outputWidth;
    }

    protected abstract void drawFrame(TextureFrame frame);

    protected abstract void onSizeChanged(int width, int height);

    public T getSource() {
        return source;
    }

    @Override
    protected RecyclableFrame createFrame() {
        return obtainFrame();
    }

    @Override
    public int getFrameInterval() {
        return frameInterval;
    }

    @Override
    protected int getDuration() {
        return source.getDuration();
    }

    @Override
    protected void onStop() {

    }

    @Override
    public void stop() {
        // super.stop runs the subclass onStop first; only then is the shared frame recycled and
        // cleared.
        super.stop();
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }

    @Override
    protected boolean onPrepare() {
        if (!source.prepare()) {
            return false;
        }
        // The frame is obtained only after the source prepares.
        frame = TextureFrame.obtain();
        return true;
    }
}
