// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class SurfaceTracker {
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

    public static SurfaceTracker create() {
        return new SurfaceTracker();
    }

    public FrameSink<InputFrame> inputFrameSink() {
        return new FrameSink<>();
    }
}
