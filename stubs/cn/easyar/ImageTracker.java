// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class ImageTracker {
    public static boolean isAvailable() {
        return false;
    }

    public FrameSource<OutputFrame> outputFrameSource() {
        return new FrameSource<>();
    }

    public int bufferRequirement() {
        return 1;
    }

    public boolean start() {
        return false;
    }

    public void stop() {
    }

    public void dispose() {
    }

    public static ImageTracker create() {
        return new ImageTracker();
    }

    public void setSimultaneousNum(int num) {
    }

    public FrameSink<FeedbackFrame> feedbackFrameSink() {
        return new FrameSink<>();
    }

    public void loadTarget(Target target, DelayedCallbackScheduler scheduler, FunctorOfVoidFromTargetAndBool callback) {
        callback.invoke(target, false);
    }
}
