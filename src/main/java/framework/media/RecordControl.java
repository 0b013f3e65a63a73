package framework.media;

/**
 * Shared lifecycle for recorders and combiners; release follows stop.
 */
interface RecordControl {


    /**
     * 开始录制
     */
    void start();

    /**
     * 暂停录制
     */
    void pause();

    /**
     * 停止录制并自动释放，需要重新start时，要手动调用{@link #start()}
     */
    void stop();

    /**
     * 仅仅用于内存释放,是{@link #stop()} 后的必须操作
     */
    void release();

    /**
     * @return 是否正在录制
     */
    boolean isRunning();
}
