/*
 * Holds a single ratio: 1 by default, the given float, or height divided by width from the two-int
 * constructor.
 */
package framework.frame;

public class AspectRatio {
    private float ratio;
    private int width;
    private int height;

    public AspectRatio() {
        this.ratio = 1;
    }

    public AspectRatio(float ratio) {
        this.ratio = 1;
        this.width = 0;
        this.height = 0;
        this.ratio = ratio;
    }

    public AspectRatio(int width, int height) {
        this.ratio = 1;
        this.width = width;
        this.height = height;
        // Float division, so 1920x1080 gives 0.5625; a width of 0 gives Infinity, or NaN when
        // height is also 0, rather than an exception.
        this.ratio = (1.0f * height) / width;
    }

    public float getRatio() {
        return this.ratio;
    }
}
