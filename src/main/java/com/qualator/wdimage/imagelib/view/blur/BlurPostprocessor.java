/*
 * A Fresco postprocessor that blurs each decoded bitmap in place with a fixed radius, preferring
 * RenderScript and otherwise using fastBlur.
 */
package com.qualator.wdimage.imagelib.view.blur;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;

/**
 * 模糊图片处理器
 */
public class BlurPostprocessor extends BasePostprocessor {

    private float blurRadius = 8.0f;
    private Context appContext;

    public BlurPostprocessor(Context context, float blurRadius) {
        this.blurRadius = blurRadius;
        // Only the application context is kept, so a passed Activity is not held by the processor.
        if (context instanceof Application) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }
    }

    public BlurPostprocessor(Context context) {
        this(context, 8.0f);
    }

    @Override
    public void process(Bitmap bitmap) {
        // RenderScript is tried only above API 16. An RSRuntimeException falls back to fastBlur,
        // which takes the radius truncated to an int, e.g. 8.7 becomes 8.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ImageBlurUtils.rsBlur(appContext, bitmap, blurRadius, true);
            } catch (RSRuntimeException e) {
                ImageBlurUtils.fastBlur(bitmap, (int) blurRadius, true);
            }
        } else {
            ImageBlurUtils.fastBlur(bitmap, (int) blurRadius, true);
        }
    }

    @Override
    public String getName() {
        return "BlurPostProcessor";
    }
}
