/*
 * Flattens sticker views onto a base bitmap by mapping window coordinates to bitmap pixels.
 * composeStickers gets the letterbox offset from the center fit in computeFitRect, scales the
 * rotated bounds of each sticker by the bitmap-to-window ratio, and draws it with drawOverlay.
 * drawOverlay works on a fresh copy each time, so nothing is drawn on the base bitmap itself.
 */
package framework.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.image.ui.widget.TagDragHelper;

import java.util.List;

public class BitmapComposer {
    /**
     * 根据窗口的尺寸大小进行UI的拼接
     *
     * @param windowWidth  原本的窗口宽度
     * @param windowHeight 原本的窗口高度
     * @param baseBitmap   基础图
     * @param stickers     需要透出的UI
     * @return Bitmap
     */
    public static Bitmap composeStickers(int windowWidth, int windowHeight, Bitmap baseBitmap,
                                         List<StickerElement> stickers) {

        // 图像的比例尺
        if (baseBitmap == null) {
            return null;
        }
        int width = baseBitmap.getWidth();
        int height = baseBitmap.getHeight();
        // Bitmap pixels per window pixel on each axis; the larger one is the center-fit factor,
        // e.g. 2000x1000 in a 1000x1000 window gives 2.0 and 1.0.
        float widthScale = width * 1f / windowWidth;
        float heightScale = height * 1f / windowHeight;
        Bitmap canvasBitmap = null;
        RectF fitRect;
        int targetWidth = windowWidth;
        int targetHeight = windowHeight;
        fitRect = computeFitRect(width, height, targetWidth, targetHeight);
        int offsetLeft = 0;
        int offsetTop = 0;

        // 存在上下边界
        if (widthScale > heightScale) {
            offsetTop = (int) fitRect.top;
        } else {
            offsetLeft = (int) fitRect.left;
            widthScale = heightScale;
        }

        if (stickers != null) {
            for (int i = 0, size = stickers.size(); i < size; i++) {
                StickerElement sticker = stickers.get(i);
                // Tag stickers are left out of the composed image.
                if (sticker instanceof TagDragHelper) {
                    continue;
                }
                Bitmap stickerBitmap = sticker.getElementBitmap();
                RectF oriRectF = sticker.getFrameRect();
                RectF resultRect = new RectF(oriRectF);
                // 按贴纸的旋转角度计算外接矩形
                Matrix resultMatrix = new Matrix();
                // Placement uses the bounding box of the frame rotated about its center, while
                // stickerMatrix only scales the bitmap.
                resultMatrix.setRotate(sticker.getRotation(), oriRectF.centerX(), oriRectF.centerY());
                resultMatrix.mapRect(resultRect);
                Matrix stickerMatrix = new Matrix();
                stickerMatrix.postScale(widthScale, widthScale);
                Bitmap stickerBitmapResult =
                        Bitmap.createBitmap(stickerBitmap, 0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight(),
                                stickerMatrix, true);
                // bitmap尺寸会根整个图片的尺寸进行匹配进行缩放
                float matrixLeft = (resultRect.left - offsetLeft) * widthScale;
                // Offset removed, then scaled: a window top of 300 in the example maps to (300 -
                // 250) * 2 = 100 bitmap pixels.
                float matrixTop = (resultRect.top - offsetTop) * widthScale;
                // The first sticker draws over the base, and later ones over the last result.
                if (canvasBitmap != null) {
                    canvasBitmap = drawOverlay(canvasBitmap, stickerBitmapResult, matrixLeft, matrixTop);
                } else {
                    canvasBitmap = drawOverlay(baseBitmap, stickerBitmapResult, matrixLeft, matrixTop);
                }
            }
        }
        // With nothing drawn, the base bitmap itself is returned.
        if (canvasBitmap == null) {
            return baseBitmap;
        }
        return canvasBitmap;
    }

    /**
     * Returns a mutable copy of the first bitmap with the second drawn at left, top; null if
     * either is null or the first is recycled, and the first unchanged if the second is recycled.
     */
    private static Bitmap drawOverlay(Bitmap topLayerBitmap, Bitmap bottomLayerBitmap, float left, float top) {
        if (topLayerBitmap == null || bottomLayerBitmap == null) {
            return null;
        }
        if (topLayerBitmap.isRecycled()) {
            return null;
        }
        if (bottomLayerBitmap.isRecycled()) {
            return topLayerBitmap;
        }

        // 新的内存空间
        Bitmap bmOverlay = topLayerBitmap.copy(topLayerBitmap.getConfig(), true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bottomLayerBitmap, left, top, paint);
        return bmOverlay;
    }

    /**
     * 按照基础的宽高和目标宽高进行的等比缩放
     *
     * @param baseWidth    基础的宽
     * @param baseHeight   基础的高
     * @param targetWidth  等比放缩到的宽度
     * @param targetHeight 等比缩放到的高度
     * @return 计算的rect
     */
    private static RectF computeFitRect(int baseWidth, int baseHeight, int targetWidth, int targetHeight) {
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, baseWidth, baseHeight);
        RectF dst = new RectF(0, 0, targetWidth, targetHeight);
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        RectF dstRect = new RectF();
        matrix.mapRect(dstRect, src);
        // Truncated to whole pixels, so the offsets in composeStickers are exact integers.
        dstRect = new RectF((int) dstRect.left, (int) dstRect.top, (int) dstRect.right, (int) dstRect.bottom);
        return dstRect;
    }

}
