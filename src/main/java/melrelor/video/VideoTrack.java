package melrelor.video;

import melrelor.recorder.Encoder;

/**
 * VideoBufferRecorder ignores negative idx or timeNanos, and also ignores frames offered while not
 * recording.
 */
public interface VideoTrack extends Encoder {

    /**
     * 提交一帧待编码的纹理
     *
     * @param idx  纹理索引
     * @param timeNanos 时间戳（纳秒）
     */
    void writeFrame(int idx, long timeNanos);

}
