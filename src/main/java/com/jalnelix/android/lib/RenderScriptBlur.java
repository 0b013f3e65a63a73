/*
 * Blurs a bitmap in place with the platform RenderScript intrinsic blur and draws results with a
 * filtering paint. The constructor creates the RenderScript context and blur script once. blur()
 * builds a new input allocation on every call but keeps one output allocation, rebuilding it only
 * when the bitmap's width or height differs from the cached size. release() destroys the script,
 * the context and the cached output, so no blur or release call should follow it. On any exception
 * the error is logged and the same bitmap object is returned.
 */
package com.jalnelix.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

/**
 * Blur processor that uses RenderScript framework included in Android.
 */
@Deprecated
public class RenderScriptBlur implements BlurImpl {
    private final RenderScript renderScript;
    private final ScriptIntrinsicBlur blurScript;
    //we keep allocations and re-use them to improve performance
    private Allocation outputBuffer;
    /**
     * Bitmap filtering smooths the snapshot when the canvas transform scales it up during draw().
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The -1 sentinels can never equal a real bitmap size, so the first blur call always allocates
     * the output buffer.
     */
    private int cachedWidth = -1, cachedHeight = -1;

    public RenderScriptBlur(final Context context) {
        renderScript = RenderScript.create(context);
        // U8_4 means four 8-bit channels per pixel, which matches the ARGB_8888 config reported by
        // getConfig().
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    private boolean matchesCachedSize(final Bitmap bitmap) {
        return bitmap.getHeight() == cachedHeight && bitmap.getWidth() == cachedWidth;
    }

    @Override
    public Bitmap blur(final Bitmap bitmap, final float blurRadius) {
        Allocation inputBuffer = null;
        try {
            inputBuffer = Allocation.createFromBitmap(renderScript, bitmap);

            // re-create the output buffer when the bitmap size has changed
            if (!matchesCachedSize(bitmap)) {
                if (outputBuffer != null) {
                    outputBuffer.destroy();
                }
                // The output takes the input's exact type so forEach covers every pixel and copyTo
                // fits the bitmap.
                outputBuffer = Allocation.createTyped(renderScript, inputBuffer.getType());
                //Save the valid sizes to avoid extra allocations
                cachedWidth = bitmap.getWidth();
                cachedHeight = bitmap.getHeight();
            }

            //radius > 0 && radius <= 25 according to docs
            blurScript.setRadius(Math.min(blurRadius, 25f));
            // The input must be set before forEach runs, because forEach reads from it to fill the
            // output.
            blurScript.setInput(inputBuffer);
            blurScript.forEach(outputBuffer);
            // The blurred pixels are written back into the caller's bitmap, so the returned object
            // is the one passed in.
            outputBuffer.copyTo(bitmap);
            // The input is built fresh on every call, so it is destroyed here; only the output is
            // kept across calls.
            inputBuffer.destroy();
        } catch (Exception e) {
            Log.e("BlurView", "RenderScript blur failed. Rendering unblurred snapshot", e);
            // inputBuffer is still null here if createFromBitmap itself threw.
            if (inputBuffer != null) {
                inputBuffer.destroy();
            }
        }
        return bitmap;
    }

    @Override
    public final void release() {
        blurScript.destroy();
        renderScript.destroy();
        if (outputBuffer != null) {
            outputBuffer.destroy();
        }
    }

    @Override
    public Bitmap.Config getConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void draw(final Canvas canvas, final Bitmap scaledBitmap) {
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
    }
}
