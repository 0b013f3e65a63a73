// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

import java.util.ArrayList;

public class ImageTarget extends Target {
    private ImageTarget(String name) {
        super(name);
    }

    /** No image can be read into a target here, so there is none. */
    public static ImageTarget createFromImageFile(String path, int storageType, String name, String uid, String meta, float scale) {
        return null;
    }

    public ArrayList<Image> images() {
        return new ArrayList<>();
    }
}
