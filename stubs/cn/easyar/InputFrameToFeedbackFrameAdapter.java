// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class InputFrameToFeedbackFrameAdapter {
    public static InputFrameToFeedbackFrameAdapter create() {
        return new InputFrameToFeedbackFrameAdapter();
    }

    public FrameSink<InputFrame> input() {
        return new FrameSink<>();
    }

    public FrameSink<OutputFrame> sideInput() {
        return new FrameSink<>();
    }

    public FrameSource<FeedbackFrame> output() {
        return new FrameSource<>();
    }

    public int bufferRequirement() {
        return 1;
    }

    public void dispose() {
    }
}
