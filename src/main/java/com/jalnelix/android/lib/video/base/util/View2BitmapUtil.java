/*
 * Renders a view offscreen into a bitmap and offers two bitmap helpers. view2Bitmap lays the view
 * out at the builder's parent size, measures it with the builder's spec modes, and lays it out
 * again at its measured size. It then enables the drawing cache around drawing the view onto a new
 * ARGB_8888 canvas filled with the builder's color, optionally scaling the result. ratio scales a
 * bitmap uniformly and recycles the input, and url2bitmap downloads and decodes an image,
 * returning null on any exception.
 */
package com.jalnelix.android.lib.video.base.util;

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

public class View2BitmapUtil {

    /**
     * @param builder 配置项
     */
    public static Bitmap view2Bitmap(View2BitmapBuilder builder) {

        return layoutView(builder);

    }

    private static Bitmap layoutView(View2BitmapBuilder builder) {
        //整个View的大小 参数是左上角 和右下角的坐标
        View view2Bmp = builder.getView2Bitmap();
        // The first layout gives the view bounds at the parent size before measuring. The second
        // layout, after measuring, replaces them with the measured size, which
        // viewConversionBitmap reads back through getWidth and getHeight.
        view2Bmp.layout(0, 0, builder.getParentWidth(),
                builder.getParentHeight());
        // For example, a parent width of 1080 with AT_MOST lets the view measure to its content
        // width, but no wider than 1080.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(builder.getParentWidth(),
                builder.getWidthSpecMode());
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(builder.getParentHeight(),
                builder.getHeightSpecMode());
        view2Bmp.measure(measuredWidth, measuredHeight);
        view2Bmp.layout(0, 0, view2Bmp.getMeasuredWidth(),
                view2Bmp.getMeasuredHeight());

        return viewSaveToImage(builder);
    }

    private static Bitmap viewSaveToImage(View2BitmapBuilder builder) {
        View cutView2Bmp = builder.getView2Bitmap();
        // The drawing cache is enabled only for the duration of the draw and is destroyed
        // afterwards; the bitmap's own fill comes from the builder color, not this white cache
        // background.
        cutView2Bmp.setDrawingCacheEnabled(true);
        cutView2Bmp.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        cutView2Bmp.setDrawingCacheBackgroundColor(Color.WHITE);
        // 把一个View转换成图片
        Bitmap cachebmp = viewConversionBitmap(builder);
        cutView2Bmp.destroyDrawingCache();
        return cachebmp;
    }

    private static Bitmap viewConversionBitmap(final View2BitmapBuilder builder) {
        View cutView2Bmp = builder.getView2Bitmap();

        int w = 0;

        // The width and height are kept at least 1, so a view measured at zero size still yields
        // a bitmap.
        if (cutView2Bmp.getWidth() > 0) {
            w = cutView2Bmp.getWidth();
        } else {
            w = 1;
        }
        int h = cutView2Bmp.getHeight() > 0 ? cutView2Bmp.getHeight() : 1;

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(builder.getColor());

        // Re-lays the view at the clamped size, so a zero-sized view draws into the 1×1 bitmap.
        cutView2Bmp.layout(0, 0, w, h);
        cutView2Bmp.draw(c);
        // A non-positive radio returns the unscaled bitmap; otherwise ratio may replace bmp and
        // recycle it.
        if (builder.getRadio() > 0) {
            return ratio(bmp, builder.getRadio());
        }
        return bmp;
    }

    /**
     * 图片等比例压缩
     *
     * @param bitmap 需要压缩的Bitmap对象
     * @param radio  宽高缩放比例
     * @return 处理过的Bitmap对象
     */
    public static Bitmap ratio(Bitmap bitmap, double radio) {
        // Exactly 1.0 short-circuits and returns the same object without recycling it.
        if (radio == 1.0D) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        // Scales both axes equally: with radio 0.5, a 200×100 bitmap becomes 100×50, and the
        // filter flag smooths the result.
        matrix.setScale((float) radio, (float) radio);
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        //释放原始文件内存
        if (!bitmap.isRecycled()) {
            // After this the caller's original bitmap is recycled and must no longer be drawn;
            // only the returned bitmap is usable.
            bitmap.recycle();
        }
        return resizeBitmap;
    }

    public static Bitmap url2bitmap(String path) {
        Bitmap bitmap = null;
        try {
            URL fileUrl = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            // getContentLength opens the connection itself if needed, so the later connect call
            // adds nothing.
            int length = conn.getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // content length is -1 when the server does not send it
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length)
                    : new BufferedInputStream(is);
            // decodeStream returns null when the data is not a decodable image, which the caller
            // sees the same way as a failed download.
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, is printed and leaves bitmap
            // null.
            e.printStackTrace();
        }
        return bitmap;
    }
}
