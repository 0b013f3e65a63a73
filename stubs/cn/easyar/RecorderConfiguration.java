// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class RecorderConfiguration {
    private String outputFile;
    private int zoomMode;
    private int profile;
    private int videoOrientation;

    public void setOutputFile(String path) {
        outputFile = path;
    }

    public void setZoomMode(int mode) {
        zoomMode = mode;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public void setVideoOrientation(int orientation) {
        videoOrientation = orientation;
    }
}
