/*
 * Base for seekers that render a media source into one reusable pooled frame at a requested size.
 * onPrepare rejects an invalid source and obtains the frame. acquireFrame, which obtainFrame
 * returns, recomputes the fitted size and has the subclass draw into that same frame. stop
 * recycles the frame. The step size is the configured frame interval, and the frame count is the
 * source duration.
 */
package melrelor.decode2;

import melrelor.media2.SizedMedia;

public abstract class FrameProcessor2<T extends SizedMedia> extends FrameSeeker {

    /**
     * 来源
     */
    private final T source;

    /**
     * 最后一帧
     */
    protected PooledFrame frame;
    private final int frameInterval;
    /**
     * These start at -1 so the first updateScale computes a size, unless the target itself was set
     * to -1 by -1.
     */
    private int lastTargetWidth = -1, lastTargetHeight = -1;
    private int targetWidth, targetHeight;
    private int scaledWidth, scaledHeight;


    @Override
    protected TimedResource obtainFrame() {
        return acquireFrame();
    }

    public FrameProcessor2(T source, FrameRateConfig config) {
        this.source = source;
        this.frameInterval = config.getInterval();
    }


    /**
     * 获取宽
     */
    public int getTargetWidth() {
        return targetWidth;
    }

    /**
     * 设置宽
     */
    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    /**
     * 获取高
     */
    public int getTargetHeight() {
        return targetHeight;
    }

    /**
     * 设置高
     */
    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    /**
     * 获取步长
     */
    @Override
    public int getStepSize() {
        return frameInterval;
    }

    @Override
    protected int getFrameCount() {
        // 获取总时长
        return source.getDuration();
    }

    @Override
    public void stop() {
        super.stop();
        // The held frame is recycled and cleared, so a later acquireFrame relies on onPrepare
        // having obtained a new one.
        PooledFrame current = frame;
        if (current != null) {
            current.recycle();
            frame = null;
        }
    }

    @Override
    protected boolean onPrepare() {
        if (!source.isValid()) {
            return false;
        }
        frame = PooledFrame.obtain();
        return true;
    }

    protected abstract void drawFrame(PooledFrame outFrame);

    /**
     * 按当前尺寸绘制并返回帧
     */
    protected final PooledFrame acquireFrame() {
        // The same frame object comes back on every call, so each call overwrites what the
        // previous caller received.
        updateScale();
        drawFrame(frame);
        return frame;
    }

    private void updateScale() {
        int reqWidth = getTargetWidth();
        int reqHeight = getTargetHeight();
        // Recomputes only when the requested size changes, so repeated calls at one size cost
        // nothing.
        if (reqWidth == lastTargetWidth && reqHeight == lastTargetHeight) {
            return;
        }
        lastTargetWidth = reqWidth;
        lastTargetHeight = reqHeight;
        T media = getSource();
        // 视频的原大小
        int width = media.getWidth();
        int height = media.getHeight();
        // 制造一个比例关系，先确定宽和高哪个先缩放完了
        float scaleX = (reqWidth * 1.0f) / width;
        float scaleY = (reqHeight * 1.0f) / height;
        // Fit ？
        float s = Math.min(scaleX, scaleY);
        int scaledWidth0 = scaledWidth;
        int scaledHeight0 = scaledHeight;
        // Shrinks to fit but never enlarges. A 1280x720 source at target 640x640 gives s =
        // min(0.5, 0.889) = 0.5, so 640x360. A larger target (s >= 1) or a zero target (s = 0)
        // keeps 1280x720.
        if (s > 0 && s < 1.0f) {
            scaledWidth = (int) (s * width);
            scaledHeight = (int) (s * height);
        } else {
            scaledWidth = width;
            scaledHeight = height;
        }
        // The subclass is told only when the scaled size really changes, not for every new target.
        if (scaledWidth != scaledWidth0 || scaledHeight != scaledHeight0) {
            onScaleChanged(scaledWidth, scaledHeight);
        }
    }

    protected abstract void onScaleChanged(int newWidth, int newHeight);

    protected int getScaledHeight() {
        return scaledHeight;
    }

    protected int getScaledWidth() {
        return scaledWidth;
    }

    public T getSource() {
        return source;
    }

    @Override
    protected void onFinish() {
    }
}
