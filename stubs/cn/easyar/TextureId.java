// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class TextureId {
    private final int id;

    private TextureId(int id) {
        this.id = id;
    }

    public static TextureId fromInt(int id) {
        return new TextureId(id);
    }

    public int getInt() {
        return id;
    }
}
