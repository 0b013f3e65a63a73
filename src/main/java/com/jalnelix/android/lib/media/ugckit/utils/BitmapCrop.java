/*
 * Crops bitmaps to a centered region with a chosen width-to-height ratio. When a crop produces a
 * new bitmap, the input is recycled. cropToRange and the two-float cropToRatio work out which
 * ratio is needed and pass it to cropToRatio(Bitmap, double), which calls the three-argument form
 * that makes the cut; cropSquare cuts the centered square. An out-of-memory error during a crop is
 * caught and the input is returned, so callers may get back the object they passed in.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import android.graphics.Bitmap;

/**
 * Bitmap裁剪工具类
 */
public class BitmapCrop {

    /**
     * 将 Bitmap 裁剪到指定范围
     */
    public static Bitmap cropToRange(Bitmap source, double rangeMax, double rangeMin) {
        if (source == null) {
            return null;
        }
        // Clamps the ratio into [rangeMin, rangeMax]: a 1920x1080 image has ratio 1.78, so with
        // rangeMax 1.0 it becomes a centered 1080x1080; a ratio already inside the range skips
        // both branches.
        double ratio = source.getWidth() / (double)source.getHeight();
        if (rangeMax < ratio) {
            // This two-argument call resolves to cropToRatio(Bitmap, double), which recycles
            // source when it produces a new bitmap.
            return cropToRatio(source, rangeMax);
        }
        if (ratio < rangeMin) {
            return cropToRatio(source, rangeMin);
        }

        try {
            Bitmap cropped = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight() - 1);
            // createBitmap can return the source object itself, and recycling it then would also
            // destroy the result.
            if (source == null || source.isRecycled() || source == cropped) {
                return cropped;
            }
            source.recycle();
            return cropped;
        } catch (OutOfMemoryError e) {
            return source;
        }
    }

    /**
     * 将Bitmap裁剪到指定的宽高比
     */
    public static Bitmap cropToRatio(Bitmap source, float rangeMax, float rangeMin) {
        if (source == null) {
            return null;
        }
        // Width and height are given as a pair: 16 and 9 give 1.778, so a 1280x720 source differs
        // by under 0.01 and is returned uncropped and unrecycled.
        double ratio = rangeMax / (double)rangeMin;
        double currentRatio = source.getWidth() / (double)source.getHeight();
        return Math.abs(currentRatio - ratio) > 0.01 ? cropToRatio(source, ratio) : source;
    }

    /**
     * 裁剪成正方形的Bitmap
     * @param bitmap 想要裁剪的Bitmap
     * @return 裁剪的结果
     */
    public static Bitmap cropSquare(Bitmap bitmap) {

        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The square's side is the shorter edge, centered on the longer one: 800x600 gives edge
        // 600, x offset (800-600)/2 = 100 and y offset 0.
        int edge = width < height ? width : height;

        try {
            Bitmap squareBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2, (bitmap
                    .getHeight() - edge) / 2, edge, edge - 1);
            if (bitmap.isRecycled() || bitmap == squareBitmap) {
                return squareBitmap;
            }
            bitmap.recycle();
            return squareBitmap;
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }


    /**
     * 以指定的宽高比对一张 Bitmap 进行裁剪处理
     * @param target 要裁剪的 Bitmap
     * @param ratio  指定裁剪后的宽高比
     * @return 裁剪后的 Bitmap
     */
    public static Bitmap cropToRatio(Bitmap target, double ratio) {
        return cropToRatio(target, ratio, true);
    }


    /**
     * 以指定的宽高比对一张 Bitmap 进行裁剪处理
     * @param target 要裁剪的 Bitmap
     * @param ratio  指定裁剪后的宽高比
     * @return 裁剪后的 Bitmap
     */
    public static Bitmap cropToRatio(Bitmap target, double ratio, boolean recycle) {

        if (target == null) {
            return null;
        }

        // 图片的宽高比
        double targetRatio = target.getWidth() / (double) target.getHeight();

        // 默认全图裁剪
        int cropX = target.getWidth();
        int cropY = target.getHeight();
        int x = 0;
        int y = 0;

        // Worked: 1000x500 with ratio 1.0 has targetRatio 2.0, so cropX = 500 and x =
        // (500-1000)/2*-1 = 250, keeping columns 250..749; a 500x1000 image instead gets cropY =
        // 500 and y = 250.
        if (targetRatio >= ratio) {
            // 图片较宽
            cropX = (int) (cropY * ratio);
            x = (cropX - target.getWidth()) / 2 * -1; // 对称裁剪
        } else {
            // 图片较高
            cropY = (int) (cropX / ratio);
            y = (cropY - target.getHeight()) / 2 * -1; // 对称裁剪
        }

        Bitmap result;
        try {
            // Negative offsets clamp to 0, and a crop size truncated to 0 falls back to the full
            // dimension.
            result = Bitmap.createBitmap(target, (x < 0 ? 0 : x), (y < 0 ? 0 : y), (cropX > 0 ? cropX : target.getWidth()), (cropY > 0 ? cropY : target.getHeight()));
        } catch (OutOfMemoryError e) {
            // The uncropped target becomes the result, so result == target and the check below
            // leaves it unrecycled.
            System.gc();
            result = target;
        }

        // Passing recycle as false keeps the input alive; otherwise it is released only when a
        // separate bitmap is returned.
        if (!target.isRecycled() && target != result && recycle) {
            target.recycle();
        }
        return result;
    }
}
