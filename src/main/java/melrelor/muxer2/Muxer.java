/*
 * Contract for combining encoder tracks into one output file: tracks are added with addTrack, and
 * results come back through MuxerListener.
 */
package melrelor.muxer2;

import melrelor.recorder.Encoder;
import melrelor.recorder.ExtendedControl;

public interface Muxer extends ExtendedControl {

    void setListener(MuxerListener listener);

    /**
     * 添加一个流
     */
    void addTrack(Encoder encoder);

    /**
     * 获取视频最终路径
     */
    String getOutputPath();

    /**
     * Mp4Muxer calls these from encoder threads while holding its own lock.
     */
    interface MuxerListener {
        void onMuxerStarted(Muxer mp4Muxer);

        void onMuxerProgress(Muxer mp4Muxer, long durationUs);

        void onMuxerError(Muxer muxer, Exception e);

        void onMuxerFinished(Muxer mp4Muxer, String outputPath, long durationUs);

        void onMuxerCanceled(Muxer mp4Muxer);

        void onMuxerStopped(Muxer mp4Muxer);
    }
}
