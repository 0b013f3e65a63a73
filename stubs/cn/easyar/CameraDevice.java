// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class CameraDevice {
    public static boolean isAvailable() {
        return false;
    }

    public FrameSource<InputFrame> inputFrameSource() {
        return new FrameSource<>();
    }

    public void setBufferCapacity(int capacity) {
    }

    public void setFocusMode(int mode) {
    }

    /** No camera can be opened here. */
    public boolean start() {
        return false;
    }

    public void stop() {
    }

    public void dispose() {
    }

    public boolean openWithPreferredType(int type) {
        return false;
    }

    public void setSize(Vec2I size) {
    }
}
