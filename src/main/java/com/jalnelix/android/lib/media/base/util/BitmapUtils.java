/*
 * Renders a View into a Bitmap and downloads and decodes images from a URL. captureView lays out
 * and measures the view from a ViewCaptureOptions, turns on its drawing cache, draws it onto a
 * fresh ARGB_8888 bitmap over the chosen background, then scales the result if asked. scaleBitmap
 * is shared by the capture path and callers, and it recycles its input whenever it makes a new
 * bitmap.
 */
package com.jalnelix.android.lib.media.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtils {
    /**
     * capture a view
     */
    public static Bitmap captureView(ViewCaptureOptions options) {
        return layoutAndMeasure(options);
    }

    /**
     * The view is first laid out at the requested size, then measured with the option modes, then
     * laid out again at its measured size, so the bitmap later takes the measured width and
     * height. With the default AT_MOST and Integer.MAX_VALUE, the view may take whatever size it
     * asks for.
     */
    private static Bitmap layoutAndMeasure(ViewCaptureOptions options) {
        View view = options.getView();
        int w = options.getWidth();
        int h = options.getHeight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(w, options.getWidthMode());
        int heightSpec = View.MeasureSpec.makeMeasureSpec(h, options.getHeightMode());
        view.layout(0, 0, w, h);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0,
                view.getMeasuredWidth(), view.getMeasuredHeight());

        return captureDrawingCache(options);
    }

    /**
     * The drawing cache is turned on with a white cache background only while the bitmap is drawn,
     * and it is destroyed right after, so no cache is left on the view.
     */
    private static Bitmap captureDrawingCache(ViewCaptureOptions options) {
        View view = options.getView();
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = drawViewToBitmap(options);
        view.destroyDrawingCache();
        return bitmap;
    }

    private static Bitmap drawViewToBitmap(ViewCaptureOptions options) {
        View view = options.getView();
        // Bitmap.createBitmap rejects a zero size, so a view that measured to 0 still yields a 1x1
        // bitmap rather than an exception.
        int width = view.getWidth() > 0 ? view.getWidth() : 1;
        int height = view.getHeight() > 0 ? view.getHeight() : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is painted before the view, so transparent parts of the view show this
        // color; the default of 0 leaves them fully transparent.
        canvas.drawColor(options.getBackgroundColor());
        view.layout(0, 0, width, height);
        view.draw(canvas);

        // Only a positive scale takes effect, so the default of 0.0, or any negative value,
        // returns the bitmap at full size.
        if (0.0 < options.getScale()) {
            bitmap = scaleBitmap(bitmap, options.getScale());
        }

        return bitmap;
    }

    /**
     * Returns origin unchanged for exactly 1.0; otherwise it returns a new filtered bitmap and
     * recycles origin, so callers must stop using the old reference. For example, 0.5 on a 400x300
     * bitmap gives 200x150.
     */
    public static Bitmap scaleBitmap(Bitmap origin, double radio) {
        if (radio == 1.0) {
            return origin;
        }

        Matrix matrix = new Matrix();
        matrix.setScale((float) radio, (float) radio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        if (!origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }

    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            // A URL that is not HTTP or HTTPS makes this cast throw, and the catch then returns
            // null.
            int BUFFER_SIZE = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // the content length is unknown (-1) for chunked responses
            BufferedInputStream bis = BUFFER_SIZE > 0
                    ? new BufferedInputStream(is, BUFFER_SIZE)
                    : new BufferedInputStream(is);
            // decodeStream returns null when the bytes are not an image it can decode, so callers
            // must handle null here as well as on any network error.
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
