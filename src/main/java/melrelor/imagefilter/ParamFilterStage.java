/*
 * Draws the sticker list onto the bitmap at the given canvas size using BitmapComposer, then
 * forwards the result to the next stage.
 */
package melrelor.imagefilter;

import android.graphics.Bitmap;

import com.fenvolin.lib.utils.CollectionUtils;
import melrelor.bitmap2.BitmapComposer;

public class ParamFilterStage extends AbstractFilterStage<FilterParams, Object> {

    @Override
    public Bitmap apply(FilterParams param, Bitmap bitmap) {
        // Invalid params (null, no stickers, or a non-positive side) and a null composed result
        // both forward the input bitmap unchanged.
        if (!isValidParams(param)) {
            return getNext().apply(getParam(), bitmap);
        }
        Bitmap newBitmap = BitmapComposer.composeStickers(param.getWidth(), param.getHeight(),
                bitmap, param.getStickers());
        if (newBitmap == null) {
            return getNext().apply(getParam(), bitmap);
        }
        return getNext().apply(getParam(), newBitmap);
    }

    private boolean isValidParams(FilterParams param) {
        return param != null && !CollectionUtils.isEmpty(param.getStickers()) &&
                param.getHeight() > 0 && param.getWidth() > 0;
    }
}
