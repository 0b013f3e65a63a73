/*
 * Measures frames per second over windows of just over one second, and reports zero once no window
 * has closed for two seconds.
 */
package melrelor.render;

/**
 * 帧率统计器，负责在渲染线程内记录时间窗口并返回最近一次的帧率快照。
 * 使用固定 1 秒窗口，窗口过期 2 秒后强制归零。
 */
public final class FpsCounter {
    private static final long DEFAULT_FRAME_COUNT = 1;
    private static final long FPS_WINDOW_MS = 1000;
    private static final long FPS_STALE_MS = 2 * DEFAULT_FRAME_COUNT * FPS_WINDOW_MS;
    private int frameCount = 0;
    private float fps = 0f;
    private long windowStartMs = 0;

    public void recordFrame() {
        long now = System.currentTimeMillis();
        if (windowStartMs == 0) {
            windowStartMs = now;
        }
        if (now - windowStartMs > FPS_WINDOW_MS) {
            // For example, 31 frames counted when 1033 ms have passed gives 31 / 1033 × 1000 ≈
            // 30.0; the current frame is then counted into the next window.
            fps = frameCount / (float) (now - windowStartMs) * DEFAULT_FRAME_COUNT * FPS_WINDOW_MS;
            windowStartMs = now;
            frameCount = 0;
        }
        frameCount++;
    }

    public float currentFps() {
        long now = System.currentTimeMillis();
        // Checked against the window start, so a stopped stream reads 0 after 2000 ms.
        if (now - windowStartMs > FPS_STALE_MS) {
            return 0f;
        }
        return fps;
    }
}
