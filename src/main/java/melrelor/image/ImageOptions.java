package melrelor.image;

import android.graphics.Bitmap;

/**
 * One image a Flutter texture shows: where it comes from (URL, file path or drawable name), the
 * size and fit it is shown at, the id of its texture, and the bitmap once decoded.
 */
public class ImageOptions {

    private final String source;
    private final int width;
    private final int height;
    private final String fit;
    private final String uniqueId;
    private Bitmap bitmap;

    public ImageOptions(String source, int width, int height, String fit, String uniqueId) {
        this.source = source;
        this.width = width;
        this.height = height;
        this.fit = fit;
        this.uniqueId = uniqueId;
    }

    public String getSource() {
        return source;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFit() {
        return fit;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
