/*
 * Shows a zoomable image and, once it is zoomed far enough, draws decoded tiles over the normally
 * drawn image. On each frame, onDraw asks shouldDrawTiles whether the displayed image is both
 * enlarged and on screen. drawTiles then picks a detail level from how many source pixels fall on
 * each view pixel, and it draws only the tiles that meet the view. A tile that is not yet
 * available is requested from the decoder and left out of that frame. The decoder starts when the
 * view is attached to a window and is released when it is detached; the loadImage overloads only
 * pass their arguments to the parent.
 */
package com.jalnelix.imagechooser.imageChooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecoder;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableDrawee;

public class RegionDecodeZoomableDrawee extends ZoomableDrawee {
    /**
     * Scratch rectangle shared by shouldDrawTiles and drawTiles; each of them refills it before
     * reading it.
     */
    RectF visibleRect = new RectF();


    Matrix drawMatrix = new Matrix();
    /**
     * Field initializers run after the parent constructor, so getContext() is already set here.
     * Tiles are 150 dp, and the buffer size is the screen's pixel count times 8.
     */
    private RegionDecoder regionDecoder = new TileRegionDecoder(this, dpToPx(150), getScreenBufferSize(getContext()));

    public RegionDecodeZoomableDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionDecodeZoomableDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @Deprecated
    public void loadImage(String uriString) {
        super.loadImage(uriString);
    }

    @Override
    @Deprecated
    public void loadImage(String uriString, int width, int height) {
        super.loadImage(uriString, width, height);
    }

    @Override
    @Deprecated
    public void loadImage(Uri uri, String CallerId, int width, int height, Postprocessor refCountingPostProcessor, ControllerListener controllerListener) {
        super.loadImage(uri, CallerId, width, height, refCountingPostProcessor, controllerListener);
    }

    @Override
    @Deprecated
    public void loadImage(String uriString, String CallerId, int width, int height, boolean withoutOrientation, Postprocessor refCountingPostProcessor, ControllerListener controllerListener, ImageRequest imageRequest, ImageDecodeOptions options) {
        super.loadImage(uriString, CallerId, width, height, withoutOrientation, refCountingPostProcessor, controllerListener, imageRequest, options);
    }

    @Override
    @Deprecated
    public void loadImage(String uri, String CallerId, int width, int height) {
        super.loadImage(uri, CallerId, width, height);
    }

    @Override
    @Deprecated
    public void loadImage(String uri, String CallerId) {
        super.loadImage(uri, CallerId);
    }

    @Override
    @Deprecated
    public void loadImage(@Nullable Uri uri, String CallerId, int width, int height, boolean withoutOrientation, Postprocessor refCountingPostProcessor, ControllerListener controllerListener, ImageRequest imageRequest, ImageDecodeOptions options) {
        super.loadImage(uri, CallerId, width, height, withoutOrientation, refCountingPostProcessor, controllerListener, imageRequest, options);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tiles are drawn after super.onDraw, so they paint over the base image.
        if (!regionDecoder.isDisabled()) {
            if (shouldDrawTiles()) {
                drawTiles(canvas);
            }
        }
    }

    protected void drawTiles(Canvas canvas) {
        getDisplayedImageBounds(visibleRect);

        int imageWidth = regionDecoder.getImageWidth();
        // Source pixels per displayed pixel; for example, a 4000 px wide image shown 1000 px wide
        // gives 4.
        float viewScaleRatioX = imageWidth * 1.0f / (visibleRect.right - visibleRect.left);
        float viewScaleRatioY = regionDecoder.getImageHeight() / (visibleRect.bottom - visibleRect.top);
        // The level is the ceiling of log2 of the ratio, and ratios below 1 are clamped to level
        // 0. A ratio of 4 gives level 2, and a ratio of 3 (log2 about 1.58) also gives level 2.
        int level = (int) Math.ceil(Math.log(viewScaleRatioX < 1 ? 1 : viewScaleRatioX) / Math.log(2));
        int levelTileSize = regionDecoder.getTileSize(level);
        // Ceiling division: a 4000 px wide image with 600 px tiles has 6 full columns and one
        // partial column, so 7.
        int levelTileCol = imageWidth / levelTileSize + (imageWidth % levelTileSize == 0 ? 0 : 1);
        // The first visible tile column is the part of the image hidden past the view's left edge,
        // converted to source pixels and divided by the tile size. Rows use the same scheme.
        int visibleLeft = (int) (Math.max(0, - visibleRect.left) * viewScaleRatioX) / levelTileSize;
        int visibleTop = (int) (Math.max(0, - visibleRect.top) * viewScaleRatioY) / levelTileSize;
        // The right bound is the nearer of the image's right edge and the view's right edge, both
        // measured from the image's left edge. The resulting column and row indexes are inclusive.
        int visibleRight = (int) (Math.min((visibleRect.right - visibleRect.left), getWidth() - visibleRect.left) * viewScaleRatioX) / levelTileSize;
        int visibleBottom = (int) (Math.min(visibleRect.bottom - visibleRect.top, getHeight() - visibleRect.top) * viewScaleRatioY) / levelTileSize;

        int anchor = canvas.save();
        canvas.translate(visibleRect.left, visibleRect.top);
        // After this call, one canvas unit equals 2^level divided by the ratio, in view pixels;
        // with level 2 and a ratio of 3 that is 4/3.
        canvas.scale((1 << level) / viewScaleRatioX, (1 << level) / viewScaleRatioY);
        // Walks the visible tiles row by row in a single loop: col wraps back to visibleLeft when
        // it passes visibleRight, and the loop ends after the last row.
        for (int row = visibleTop, col = visibleLeft; row <= visibleBottom; ) {
            int blockIndex = regionDecoder.getBlockIndex(level, row * levelTileCol + col);
            Bitmap bitmap = regionDecoder.getBlockBitmap(blockIndex);

            if (bitmap == null) {
                // A missing tile is requested and skipped for this frame.
                regionDecoder.requestBlock(blockIndex);
            } else {
                int tileSize = regionDecoder.getTileSize(0);
                int tileLeft = col * tileSize;
                int tileTop = row * tileSize;
                drawMatrix.reset();
                int px = 0, py = 0;
                // Each pivot is the corner that puts the rotated bitmap's bounds at (0,0) once it
                // is rotated and then subtracted again. For 90 degrees with pivot (0, h), a w by h
                // bitmap ends up spanning 0..h across and 0..w down.
                switch (regionDecoder.getRotation()) {
                    case 90: {
                        px = 0;
                        py = bitmap.getHeight();
                        break;
                    }
                    case 180: {
                        px = bitmap.getWidth();
                        py = bitmap.getHeight();
                        break;
                    }
                    case 270: {
                        px = bitmap.getWidth();
                        py = 0;
                        break;
                    }
                    default:
                        break;
                }
                drawMatrix.setRotate(regionDecoder.getRotation(), px, py);
                drawMatrix.postTranslate(-px, -py);
                drawMatrix.postTranslate(tileLeft, tileTop);
                canvas.drawBitmap(bitmap, drawMatrix, null);
            }

            if (++col > visibleRight) {
                ++row;
                col = visibleLeft;
            }
        }

        // Returns the canvas to its state before the translate and scale, so later drawing is
        // unaffected.
        canvas.restoreToCount(anchor);
    }

    protected boolean shouldDrawTiles() {

        getDisplayedImageBounds(visibleRect);

        if (visibleRect.left >= visibleRect.right || visibleRect.top >= visibleRect.bottom) {
            return false;
        }

        // Tiles are skipped unless the displayed image is at least twice the view's width or
        // height. For example, a 2000 by 1000 image in a 1080 by 1920 view gives max(1.85, 0.52),
        // which is below 2.
        if (Math.max((visibleRect.right - visibleRect.left) / getWidth(),
                (visibleRect.bottom - visibleRect.top) / getHeight()) < 2) {
            return false;
        }

        if (visibleRect.left >= getWidth()
                || visibleRect.right <= 0
                || visibleRect.top >= getHeight()
                || visibleRect.bottom <= 0) {
            return false;
        }

        // visibleRect is overwritten here; drawTiles fetches the displayed bounds again, so this
        // does not affect it.
        getImageBounds(visibleRect);

        // Also requires the source width to be at least twice the width that getImageBounds
        // reports.
        if (regionDecoder.getImageWidth() / (visibleRect.right - visibleRect.left) < 2) {
            return false;
        }

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        regionDecoder.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Together with start in onAttachedToWindow, this ties the decoder's lifetime to the view
        // being attached to a window.
        regionDecoder.release();
    }

    protected int dpToPx(double dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Truncates rather than rounds: 150 dp at density 2.75 is 412.5, which gives 412 px.
        return (int) (dp * scale);
    }

    protected int getScreenBufferSize(Context context) {
        // For a 1080 by 1920 screen this is 1080 × 1920 × 8 = 16,588,800.
        return context.getResources().getDisplayMetrics().widthPixels *
                context.getResources().getDisplayMetrics().heightPixels * 8;
    }


}
