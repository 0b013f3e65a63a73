// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class OutputFrameJoin {
    private final int count;

    private OutputFrameJoin(int count) {
        this.count = count;
    }

    public static OutputFrameJoin create(int count) {
        return new OutputFrameJoin(count);
    }

    public FrameSink<OutputFrame> input(int index) {
        return new FrameSink<>();
    }

    public FrameSource<OutputFrame> output() {
        return new FrameSource<>();
    }

    public void dispose() {
    }
}
