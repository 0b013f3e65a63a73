// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class Image {
    public Buffer buffer() {
        return new Buffer();
    }

    public int format() {
        return 0;
    }

    public int width() {
        return 0;
    }

    public int height() {
        return 0;
    }

    public int pixelWidth() {
        return 0;
    }

    public int pixelHeight() {
        return 0;
    }

    public void dispose() {
    }
}
