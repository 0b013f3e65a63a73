// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class InputFrame {
    public Image image() {
        return null;
    }

    public CameraParameters cameraParameters() {
        return null;
    }

    public int index() {
        return 0;
    }

    public int trackingStatus() {
        return 0;
    }

    public Matrix44F cameraTransform() {
        return new Matrix44F();
    }

    public void dispose() {
    }
}
