/*
 * Chain stage that renders the bitmap through GPUImage with up to two filter contexts and forwards
 * the filtered image.
 */
package framework.picmerge;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.jalnelix.android.lib.media.base.AppContextHolder;
import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.gpuimage.GPUImage;

public class GpuFilterStage extends AbstractFilterNode<Pair<FilterContext, FilterContext>, Object> {

    @Override
    public Bitmap apply(Pair<FilterContext, FilterContext> param, Bitmap bitmap) {
        // A null pair skips the GPU pass entirely.
        if (param == null) {
            return getNext().apply(getPayload(), bitmap);
        }
        Context context = AppContextHolder.getContext();
        // A new GPUImage is built on every call, using the application context taken from the
        // global holder.
        GPUImage gpuImage = new GPUImage(context.getApplicationContext());
        gpuImage.setImage(bitmap);
        // Each half of the pair is set only when it is non-null: the first as the primary filter
        // context, the second as the secondary one.
        if (param.first != null) {
            gpuImage.getRenderer().setFilterContext(param.first);
        }
        if (param.second != null) {
            gpuImage.getRenderer().setSecondFilterContext(param.second);
        }
        // 获取应用滤镜后的图片
        Bitmap sourceBitmap = gpuImage.getBitmapWithFilterApplied();
        // If GPUImage yields no bitmap, the unfiltered input is forwarded instead.
        if (sourceBitmap != null) {
            return getNext().apply(getPayload(), sourceBitmap);
        }
        return getNext().apply(getPayload(), bitmap);
    }
}
