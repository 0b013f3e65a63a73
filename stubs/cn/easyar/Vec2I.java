// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class Vec2I {
    public final int[] data;

    public Vec2I(int x, int y) {
        data = new int[]{x, y};
    }
}
