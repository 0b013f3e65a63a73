// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class Recorder {
    private Recorder() {
    }

    public static boolean isAvailable() {
        return false;
    }

    public static Recorder create(RecorderConfiguration configuration, DelayedCallbackScheduler scheduler, FunctorOfVoidFromRecordStatusAndString callback) {
        throw new IllegalStateException("EasyAR recorder is not available");
    }

    public void start() {
    }

    public void stop() {
    }

    public void updateFrame(TextureId texture, int width, int height) {
    }

    public void dispose() {
    }
}
