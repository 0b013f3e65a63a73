/*
 * Wraps an in-memory Android Bitmap as a sized media source with zero duration. Width and height
 * are read once in the constructor, while validity and equality check the bitmap itself.
 */
package melrelor.media2;

import android.graphics.Bitmap;

import java.util.Objects;

public class BitmapSource implements SizedMedia {
    private Bitmap bitmap;
    private int width;
    private int height;
    @Override
    public Object getSource() {
        return getBitmap();
    }
    /**
     * A null bitmap throws NullPointerException here, because the size is read at once. The cached
     * width and height stay available even after the bitmap is recycled.
     */
    public BitmapSource(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    @Override
    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public int getDuration() {
        return 0;
    }
    @Override
    public int getHeight(){
        return this.height;
    }
    @Override
    public int getWidth(){
        return this.width;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BitmapSource)) {
            return false;
        }

        BitmapSource source = (BitmapSource) obj;
        return Objects.equals(bitmap, source.bitmap);
    }
    @Override
    public int hashCode() {
        return Objects.hash(bitmap);
    }
}
