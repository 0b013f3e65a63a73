// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class InputFrameToOutputFrameAdapter {
    public static InputFrameToOutputFrameAdapter create() {
        return new InputFrameToOutputFrameAdapter();
    }

    public FrameSink<InputFrame> input() {
        return new FrameSink<>();
    }

    public FrameSource<OutputFrame> output() {
        return new FrameSource<>();
    }

    public void dispose() {
    }
}
