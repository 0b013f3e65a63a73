/*
 * Estimates frames per second from calls to tick, recomputing the rate at most once per second.
 * getFps reports zero once no sample has been taken for two seconds.
 */
package framework.render;

/**
 * 帧率计数器：统计渲染帧率（FPS）。
 * <p>每 1000ms 采样一次帧率，并在超时 2000ms 后自动归零。</p>
 */
public final class FpsCounter {

    private long lastSampleTime;
    private int frameCount;
    private float fps;

    private static final long  DEFAULT_FRAMES = 1;
    private static final long SAMPLE_INTERVAL_MS = 1_000;
    private static final long STALE_TIMEOUT_MS = 2_000;

    public FpsCounter() {
        frameCount = 0;
        fps = 0.0f;
        lastSampleTime = 0;
    }

    /**
     * 记录一帧，并在满足采样间隔后更新 FPS。
     */
    public void tick() {
        long now = System.currentTimeMillis();
        if (lastSampleTime == 0) {
            lastSampleTime = now;
        }
        // 当前时间与上次采样的间隔超过 1000ms 时计算 FPS
        if (now - lastSampleTime > SAMPLE_INTERVAL_MS) {
            // Example: 30 frames counted over 1010 ms give 30 / 1010 * 1000 ≈ 29.7. The current
            // call then counts toward the next window.
            fps = (float) frameCount / (now - lastSampleTime) * SAMPLE_INTERVAL_MS;
            lastSampleTime = now;
            frameCount = 0;
        }
        frameCount++;
    }

    /**
     * 获取当前 FPS。
     * 当距离上次采样超过 2000ms，自动返回 0。
     *
     * @return 当前 FPS，超时无更新则返回 0
     */
    public float getFps() {
        // Before the first tick, lastSampleTime is 0, so this also returns 0.
        if (System.currentTimeMillis() - lastSampleTime > STALE_TIMEOUT_MS) {
            return 0;
        }
        return fps;
    }
}
