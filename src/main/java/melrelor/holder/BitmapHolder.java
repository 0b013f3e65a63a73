/*
 * Mutable box for one Bitmap reference, stored as given and null after the no-argument
 * constructor; the ValueHolder methods forward to getBitmap and setBitmap.
 */
package melrelor.holder;

import android.graphics.Bitmap;

public class BitmapHolder implements ValueHolder<Bitmap> {

    private Bitmap bitmap;

    @Override
    public Bitmap getValue() {
        return getBitmap();
    }

    @Override
    public void setValue(Bitmap text) {
        setBitmap(text);
    }

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public BitmapHolder() {

    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
