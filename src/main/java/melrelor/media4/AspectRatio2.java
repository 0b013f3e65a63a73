/*
 * Holds an aspect ratio as height divided by width, default 1. The two-int constructor computes
 * it, so 1920x1080 gives 0.5625.
 */
package melrelor.media4;

public class AspectRatio2 {

    private float ratio = 1f;

    private int width;

    private int height;

    public AspectRatio2() {
    }

    public AspectRatio2(float ratio) {
        this.width = 0;
        this.height = 0;
        this.ratio = ratio;
    }

    public AspectRatio2(int width, int height) {
        this.width = width;
        this.height = height;
        ratio = height * 1.f / width;
    }

    public float getRatio() {
        return ratio;
    }
}
