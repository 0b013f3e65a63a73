/*
 * Center-crops bitmaps to a target width-to-height ratio, a ratio range, a given aspect or a
 * square, with the ratio-based methods going through centerCrop. After a successful crop the
 * source bitmap is recycled unless createBitmap hands back that same object, so callers must
 * switch to the returned bitmap. When memory runs out, the uncropped source is returned and left
 * alive.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import android.graphics.Bitmap;

public class BitmapCropper {
    public static Bitmap cropToRatioRange(Bitmap bitmap, double ratioMin, double ratioMax) {
        if (bitmap == null) return null;
        double bitmapRatio = bitmap.getWidth() * 1.0d / bitmap.getHeight();
        // Only a ratio outside ratioMin to ratioMax is cropped, and it is cropped to the nearer
        // bound: a 1920x1080 bitmap (1.78) with range 0.5625 to 1.0 is cut to 1.0, giving
        // 1080x1080.
        if (ratioMax < bitmapRatio) {
            //cut width
            return cropToRatio(bitmap, ratioMax);
        } else if (bitmapRatio < ratioMin) {
            //cut height
            return cropToRatio(bitmap, ratioMin);
        } else {
            try {
                // 获得图片的宽高.
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Bitmap copy = Bitmap.createBitmap(bitmap, 0, 0, width, height - 1);
                if (bitmap != null && !bitmap.isRecycled() && bitmap != copy) {
                    bitmap.recycle();
                }
                return copy;
            } catch (OutOfMemoryError e) {
                //ignore: use bitmap
                return bitmap;
            }
        }
    }

    public static Bitmap cropToAspect(Bitmap bitmap, float w, float h) {
        if (bitmap == null) return null;
        double ratio = (double) w / h;
        double bitmapRatio = bitmap.getWidth() * 1.0d / bitmap.getHeight();
        // A difference of up to 0.01 counts as already matching, and the same bitmap object is
        // returned untouched and not recycled.
        if (Math.abs(bitmapRatio - ratio) > 0.01) {
            return cropToRatio(bitmap, ratio);
        } else {
            return bitmap;
        }
    }

    public static Bitmap cropToSquare(Bitmap bitmap) {
        if (bitmap == null) return null;
        // 获得图片的宽高.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 取最小边长
        int edge = (width < height ? width : height);
        // 裁切成正方形（取中心点裁切）
        try {
            // The square side is the shorter edge and the offsets center it, so a 1920x1080 bitmap
            // is cut starting at x=420, y=0.
            Bitmap copy = Bitmap.createBitmap(bitmap,
                    (bitmap.getWidth() - edge) / 2,
                    (bitmap.getHeight() - edge) / 2,
                    edge, edge - 1);
            if (!bitmap.isRecycled() && bitmap != copy) {
                bitmap.recycle();
            }
            return copy;
        } catch (OutOfMemoryError e) {
            //ignore: use bitmap
            return bitmap;
        }
    }

    public static Bitmap cropToRatio(Bitmap bm, double target) {
        return centerCrop(bm, target, true);
    }

    public static Bitmap centerCrop(Bitmap bm, double target, boolean quite) {
        if (bm == null) return null;
        double src = bm.getWidth() * 1.0d / bm.getHeight();
        int reduce_x = 0, reduce_y = 0;
        int dw, dh;
        int bmW = bm.getWidth(), bmH = bm.getHeight();
        // A bitmap wider than the target keeps its full height and trims both sides; otherwise it
        // keeps its full width and trims top and bottom. For example, 1080x1920 with target 16/9
        // gives dh=(int)(1080/1.777...)=607 and reduce_y=(1920-607)/2=656.
        if (src >= target) {
            // reduce x
            dh = bmH;
            dw = (int) (bmH * target);
            reduce_x = (bmW - dw) / 2;
            reduce_y = 0;
        } else {
            // reduce y
            dw = bmW;
            dh = (int) (bmW / target);
            reduce_x = 0;
            reduce_y = (bmH - dh) / 2;
        }
        Bitmap crop = null;
        try {
            // The clamps keep the offsets non-negative and fall back to the full size if
            // truncation made a side zero.
            crop = Bitmap.createBitmap(bm, reduce_x < 0 ? 0 : reduce_x,
                    reduce_y < 0 ? 0 : reduce_y, dw > 0 ? dw : bmW,
                    dh > 0 ? dh : bmH);
        } catch (OutOfMemoryError e) {
            System.gc();
            crop = bm;
        }
        // The source is recycled only when quite is true and a distinct bitmap was produced; after
        // the OOM fallback crop equals bm, so the source survives.
        if (!bm.isRecycled() && bm != crop && quite) {
            bm.recycle();
        }
        return crop;
    }
}
