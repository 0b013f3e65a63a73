// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class InputFrameFork {
    private final int count;

    private InputFrameFork(int count) {
        this.count = count;
    }

    public static InputFrameFork create(int count) {
        return new InputFrameFork(count);
    }

    public FrameSink<InputFrame> input() {
        return new FrameSink<>();
    }

    public FrameSource<InputFrame> output(int index) {
        return new FrameSource<>();
    }

    public void dispose() {
    }
}
