/*
 * Ends the chain: returns the incoming bitmap and ignores its parameter.
 */
package melrelor.imagefilter;

import android.graphics.Bitmap;

public class PassThroughFilterStage extends AbstractFilterStage {

    @Override
    public Bitmap apply(Object param, Bitmap bitmap) {
        return bitmap;
    }
}
