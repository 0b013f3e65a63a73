package framework.cover;

/**
 * 合成视频封面 任务句柄
 * 可取消
 */
public interface Cancellable {

    /**
     * Handle to a running cover export that the caller can stop.
     */
    public void cancel();
}
