// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class OutputFrameFork {
    private final int count;

    private OutputFrameFork(int count) {
        this.count = count;
    }

    public static OutputFrameFork create(int count) {
        return new OutputFrameFork(count);
    }

    public FrameSink<OutputFrame> input() {
        return new FrameSink<>();
    }

    public FrameSource<OutputFrame> output(int index) {
        return new FrameSource<>();
    }

    public void dispose() {
    }
}
