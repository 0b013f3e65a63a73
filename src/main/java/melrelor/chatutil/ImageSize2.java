/*
 * Mutable holder for an image's width, height and ratio; the fields are set directly, and toString
 * prints all three.
 */
package melrelor.chatutil;

public class ImageSize2 {
    public int width;
    public int height;
    public float ratio;

    @Override
    public String toString() {
        return "ImageSize{" +
                "width=" + width +
                ", height=" + height +
                ", ratio=" + ratio +
                '}';
    }
}
