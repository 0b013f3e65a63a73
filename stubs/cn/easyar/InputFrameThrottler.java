// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class InputFrameThrottler {
    public static InputFrameThrottler create() {
        return new InputFrameThrottler();
    }

    public FrameSink<InputFrame> input() {
        return new FrameSink<>();
    }

    public FrameSource<InputFrame> output() {
        return new FrameSource<>();
    }

    public FrameSink<Signal> signalInput() {
        return new FrameSink<>();
    }

    public int bufferRequirement() {
        return 1;
    }

    public void dispose() {
    }
}
