// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class FeedbackFrameFork {
    private final int count;

    private FeedbackFrameFork(int count) {
        this.count = count;
    }

    public static FeedbackFrameFork create(int count) {
        return new FeedbackFrameFork(count);
    }

    public FrameSink<FeedbackFrame> input() {
        return new FrameSink<>();
    }

    public FrameSource<FeedbackFrame> output(int index) {
        return new FrameSource<>();
    }

    public void dispose() {
    }
}
