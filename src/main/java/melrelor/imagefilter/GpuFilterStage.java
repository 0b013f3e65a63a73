/*
 * First stage of the chain. It runs the bitmap through a new GPUImage with an optional main filter
 * (first) and extra filter (second) from the pair, then passes the result and its stored parameter
 * to the next stage.
 */
package melrelor.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.gpuimage.GPUImage;

public class GpuFilterStage extends AbstractFilterStage<Pair<FilterContext, FilterContext>, Object> {

    @Override
    public Bitmap apply(Pair<FilterContext, FilterContext> param, Bitmap bitmap) {
        // A null pair skips GPU work. A null processed bitmap falls back to the input bitmap.
        if (param == null) {
            return getNext().apply(getParam(), bitmap);
        }
        Context context = SdkContext.getContext();
        GPUImage gpuImage = new GPUImage(context.getApplicationContext());
        gpuImage.setBitmap(bitmap);
        if (param.first != null) {
            gpuImage.getRenderer().setFilter(param.first);
        }
        if (param.second != null) {
            gpuImage.getRenderer().setExtraFilter(param.second);
        }
        Bitmap newBitmap = gpuImage.getProcessedBitmap();
        if (newBitmap != null) {
            return getNext().apply(getParam(), newBitmap);
        }
        return getNext().apply(getParam(), bitmap);
    }
}
