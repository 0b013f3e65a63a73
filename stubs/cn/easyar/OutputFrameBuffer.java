// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class OutputFrameBuffer {
    public static OutputFrameBuffer create() {
        return new OutputFrameBuffer();
    }

    public FrameSink<OutputFrame> input() {
        return new FrameSink<>();
    }

    public FrameSource<Signal> signalOutput() {
        return new FrameSource<>();
    }

    public int bufferRequirement() {
        return 1;
    }

    /** Nothing flows in without a camera, so there is no frame. */
    public OutputFrame peek() {
        return null;
    }

    public void dispose() {
    }
}
