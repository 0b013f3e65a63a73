/*
 * Draws a normal zoomable image and, once it is zoomed in, overlays high-resolution tiles decoded
 * region by region from the source image. On each draw, drawDecodeBitmap maps the view's corners
 * back into the image's child coordinate space and picks a power-of-two sample level. It then
 * walks the visible tile grid, drawing cached tiles and asking RegionDecodeController to decode
 * missing ones, but only while pan and zoom velocities are low. The controller reports finished
 * tiles through onBitmapUpdate, which triggers a redraw, and asks isIdRecyclable, which answers
 * from the visible-tile fields stored during the last draw. Decoding runs between the start call
 * in onAttachedToWindow and the stop call in onDetachedFromWindow.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.EncodedImage;
import com.qualator.wdimage.imagelib.fetch.WdFetcher;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.util.MathUtil;
import com.qualator.wdimage.imagelib.util.WdImageUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.ForwardingControllerListener;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;
import com.qualator.wdimage.imagelib.widget.region.RegionDecodeController;

/**
 * 可缩放的Drawee，放大后按tile分块解码原图并叠加显示高清图层。
 */
public class RegionDecodeZoomableDrawee extends ZoomableDrawee implements RegionDecodeController.RegionDecodeListener {

    /**
     * Scratch rectangles, matrices and points reused on every draw so drawing allocates nothing;
     * their contents only mean something during a single drawDecodeBitmap, getChildVisibleBounds
     * or needDisplayDecodeBitmap call.
     */
    RectF childSize = new RectF();
    RectF parentSize = new RectF();
    RectF childBounds = new RectF();
    RectF borderBounds = new RectF();
    RectF tmpRectF = new RectF();
    Matrix drawMatrix = new Matrix();
    Matrix transformMatrix = new Matrix();
    PointF[] tmpPointF4 = {new PointF(), new PointF(), new PointF(), new PointF()};
    float[] matrixValue = new float[9];

    /**
     * Owns the tile cache and decoding; init registers this view as its listener, so tile and
     * image callbacks arrive here.
     */
    RegionDecodeController regionDecodeController = new RegionDecodeController();
    /**
     * 最大的bitmap尺寸
     */
    private float maxBitmapDecodeSize = 2048;
    /**
     * 移动速度不超过此值时才解码大图
     */
    private int maxMoveVelocityForDecode = 150;
    /**
     * 缩放速度不超过此值时才解码大图
     */
    private int maxScaleVelocityForDecode = 10;

    /**
     * 当前可见的左边界
     */
    private int visibleStartX;
    /**
     * 当前可见的右边界
     */
    private int visibleEndX;
    /**
     * 当前可见的上边界
     */
    private int visibleStartY;
    /**
     * 当前可见的下边界
     */
    private int visibleEndY;
    /**
     * 当前缩放级别
     */
    private int visibleScaleExp;
    /**
     * 一排有多少个tile
     */
    private int visibleTileColumnCount;

    /**
     * 是否在window中
     */
    private boolean windowAttach = false;

    /**
     * 是否显示
     */
    private boolean isVisible = true;
    /**
     * Replaced with a fresh instance on each load(WdFetcherBuilder), which resets finalImageSet;
     * set to null when a fetcher carrying a different listener is loaded.
     */
    private InnerControllerListener innerControllerListener;
    /**
     * Receives the submit, final, intermediate and failure callbacks in addition to the wrapped
     * listener, but not onRelease.
     */
    private ControllerListener outerControllerListener;

    public RegionDecodeZoomableDrawee(Context context) {
        super(context);

        init();
    }

    public RegionDecodeZoomableDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RegionDecodeZoomableDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Dimensions come from the controller after rotation is applied, so width and height swap for
     * 90 and 270 degree images.
     */
    public int getOriginImageWidth() {
        return regionDecodeController.getRotatedWidth();
    }

    public int getOriginImageHeight() {
        return regionDecodeController.getRotatedHeight();
    }

    /**
     * Loads the normal image first; null URIs and URIs ending in .gif or .GIF get no HD layer.
     */
    public void showPhoto(Uri uri) {
        load(uri);

        if (uri != null && !isGif(uri)) {

            showHDLayer(uri);
        } else {
            showHDLayer(null);
        }
    }

    /**
     * The scheme is added before the URI reaches the controller; decoding is switched on or off by
     * needRegionDecode before the new URI is set.
     */
    public void showHDLayer(Uri hdUri) {
        if (hdUri != null) {
            hdUri = WdImageUtils.urlAddSchema(hdUri);
        }
        regionDecodeController.setDecodeEnabled(needRegionDecode(hdUri));
        regionDecodeController.setUri(hdUri);
    }

    public void clearHDLayer() {
        regionDecodeController.setUri((Uri) null);
    }

    public float getMaxBitmapDecodeSize() {
        return maxBitmapDecodeSize;
    }

    public void setMaxBitmapDecodeSize(float maxBitmapDecodeSize) {
        this.maxBitmapDecodeSize = maxBitmapDecodeSize;
    }

    public void setMaxMoveVelocityForDecode(int maxMoveVelocityForDecode) {
        this.maxMoveVelocityForDecode = maxMoveVelocityForDecode;
    }

    /**
     * If the base image throws while drawing, the stack trace is printed and the tile overlay is
     * skipped for this frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (!regionDecodeController.canDecode() || !regionDecodeController.hasImage()) {
            return;
        }

        if (!needDisplayDecodeBitmap()) {
            return;
        }

        drawDecodeBitmap(canvas);
    }

    /**
     * The width and height parsed from the URL path decide tiling. For example, 1000x800 returns
     * false, while 3000x2000 or a path without sizes (0) returns true. The 2048 limit here is
     * fixed and separate from maxBitmapDecodeSize.
     */
    private static boolean needRegionDecode(Uri hdUri) {
        WdImageUrl wdImageUrl = WdImageUrl.from(hdUri);
        int width = wdImageUrl.getWidthInPath();
        int height = wdImageUrl.getHeightInPath();
        if (width > 0 && height > 0
                && width < 2048
                && height < 2048) {
            return false;
        }

        return true;
    }

    protected void drawDecodeBitmap(Canvas canvas) {
        if (!regionDecodeController.canDecode() || !regionDecodeController.hasImage()) {
            return;
        }
        // Rebuilt every draw: the gravity offset and then the current zoom matrix, so it maps
        // child coordinates to view coordinates.
        transformMatrix.reset();

        getChildSize(childSize);
        getParentSize(parentSize);
        getBorderBounds(borderBounds);

        // 根据gravity算出图片显示的起始offset
        getInitMatrix(parentSize, childSize, borderBounds, transformMatrix);
        // 对该offset乘以缩放、移动所得到的matrix，所以之后的所有图像坐标全部换算成childSize坐标系的坐标
        transformMatrix.postConcat(getZoomMatrix());

        // 算出当前view视线在childSize坐标系中的范围
        getChildVisibleBounds(childSize, parentSize, transformMatrix, tmpRectF);

        // tmpRectF now holds the part of the child that is on screen, in child coordinates.
        float offsetX = tmpRectF.left;
        float offsetY = tmpRectF.top;
        float endX = tmpRectF.right;
        float endY = tmpRectF.bottom;

        float scale = getZoomableGestureHelper().getScale();

        int imageBitmapWidth = regionDecodeController.getRotatedWidth();
        int imageBitmapHeight = regionDecodeController.getRotatedHeight();

        // 从childSize坐标到bitmap坐标,第一个按照当前缩放级别算出,第二、三个是对于childSize坐标需要乘的放大倍数
        float inTopScale = imageBitmapWidth / (childSize.width() * scale);
        // These convert child coordinates to full-resolution pixels. For example, with an image
        // 4000 wide, a child 1000 wide and zoom 2, inTopScale is 2, giving scaleExp 1 and sample
        // size 2, and inBottomScaleX is 4.
        float inBottomScaleX = imageBitmapWidth / childSize.width();
        float inBottomScaleY = imageBitmapHeight / childSize.height();

        // 按缩放倍数向上取2的幂作为采样级别
        int scaleExp = (int) Math.ceil(Math.log(inTopScale < 1 ? 1 : inTopScale) / Math.log(2));

        // Each tile covers the base tile size times 2^scaleExp source pixels. For example, a base
        // of 256 at scaleExp 1 gives 512, and 4000/512 is 7 remainder 416, so the column count is
        // rounded up to 8.
        int baseTileSize = regionDecodeController.getBaseTileSize() << scaleExp;
        int tileColumnCount = imageBitmapWidth / baseTileSize + (imageBitmapWidth % baseTileSize == 0 ? 0 : 1);

        // Integer division turns pixel positions into tile indices; the end indices are clamped to
        // the last column and the last row ((height-1)/tileSize) so a visible edge on the image
        // border never indexes past the grid.
        int regionStartX = (int) (offsetX * inBottomScaleX) / baseTileSize;
        int regionStartY = (int) (offsetY * inBottomScaleY) / baseTileSize;

        int regionEndX = Math.min(((int) (endX * inBottomScaleX)) / baseTileSize, tileColumnCount - 1);
        int regionEndY = Math.min(((int) (endY * inBottomScaleY)) / baseTileSize, (imageBitmapHeight - 1) / baseTileSize);

        // Kept for isIdRecyclable, which the controller calls to decide which cached tiles to
        // drop.
        visibleStartX = regionStartX;
        visibleEndX = regionEndX;
        visibleStartY = regionStartY;
        visibleEndY = regionEndY;
        visibleScaleExp = scaleExp;
        visibleTileColumnCount = tileColumnCount;

        int regionTop = canvas.save();

        int x = visibleStartX, y = visibleStartY;
        // One tile's extent in child coordinates, for example 512/4 = 128.
        float smalltileSizeX = baseTileSize / inBottomScaleX;
        float smalltileSizeY = baseTileSize / inBottomScaleY;
        // Walks the visible tiles row by row, wrapping x back to visibleStartX after visibleEndX;
        // tileId = row * columns + column, the same numbering isIdRecyclable decodes.
        while (y <= visibleEndY) {
            int tileId = y * visibleTileColumnCount + x;

            // The cache is keyed by sample size (1 << scaleExp), not by the exponent itself.
            int sampleSize = 1 << scaleExp;
            Bitmap bitmap = regionDecodeController.getCachedBitmap(tileId, sampleSize);

            if (bitmap == null) {
                // A missing tile is only requested when both pan velocities and the scale velocity
                // are within their limits, so flings and fast pinches queue no decodes; a tile
                // that is requested is drawn on a later frame, after onBitmapUpdate invalidates
                // the view.
                double speed = Math.abs(getZoomableGestureHelper().getPhysicsStateX().getVelocity());
                double speedy = Math.abs(getZoomableGestureHelper().getPhysicsStateY().getVelocity());
                double speedScale = Math.abs(getZoomableGestureHelper().getScalePhysicsState().getVelocity());
                if ((speed <= maxMoveVelocityForDecode) && (speedy <= maxMoveVelocityForDecode) && speedScale <= maxScaleVelocityForDecode) {

                    regionDecodeController.requestDecode(tileId, sampleSize);
                }

            } else {
                int px = 0, py = 0;
                // The pivot is chosen so that rotating around (px, py) and then translating by
                // (-px, -py) leaves the rotated tile with its top-left corner at the origin. For
                // example, at 90 degrees a w x h tile ends up covering 0..h by 0..w.
                switch (regionDecodeController.getRotationAngle()) {
                    case 90:
                        py = bitmap.getHeight();
                        break;
                    case 180:
                        py = bitmap.getHeight();
                        px = bitmap.getWidth();
                        break;
                    case 270:
                        px = bitmap.getWidth();
                        break;
                    default:
                }
                drawMatrix.reset();
                drawMatrix.postRotate(regionDecodeController.getRotationAngle(), px, py);
                drawMatrix.postTranslate(-px, -py);
                // This scales sampled pixels back to child units. For example, a 256-pixel tile at
                // sample 2 covers 512 source pixels, which is 512/4 = 128 child units, matching
                // smalltileSizeX.
                drawMatrix.postScale(sampleSize / inBottomScaleX, sampleSize / inBottomScaleY);
                // The tile is placed at its grid position in child coordinates, then
                // transformMatrix maps it to the screen.
                drawMatrix.postTranslate(x * smalltileSizeX, y * smalltileSizeY);
                drawMatrix.postConcat(transformMatrix);

                canvas.drawBitmap(bitmap, drawMatrix, null);

            }

            x++;
            if (x > visibleEndX) {
                x = visibleStartX;
                y++;
            }
        }

        canvas.restoreToCount(regionTop);

        // Run after the visible-tile fields are updated, so the controller drops tiles that
        // isIdRecyclable now reports as off-screen or at another level.
        regionDecodeController.recycleUnusedBitmaps();
    }

    /**
     * Inverts the affine transformMatrix analytically for the four parent corners, takes their
     * bounding box and clips it to childSize. If the determinant sx*sy - rx*ry is zero, it returns
     * the empty rectangle set at the start.
     */
    public RectF getChildVisibleBounds(RectF childSize, RectF parentSize, Matrix transformMatrix, RectF visibleRect) {
        visibleRect.set(0, 0, 0, 0);

        //父容器四个角的坐标点（子view不旋转等于view上面的left ，top，right bottom）
        tmpPointF4[0].x = parentSize.left;
        tmpPointF4[0].y = parentSize.top;

        tmpPointF4[1].x = parentSize.right;
        tmpPointF4[1].y = parentSize.top;

        tmpPointF4[2].x = parentSize.right;
        tmpPointF4[2].y = parentSize.bottom;

        tmpPointF4[3].x = parentSize.left;
        tmpPointF4[3].y = parentSize.bottom;

        //transformMatrix是经过移动缩放旋转的矩阵
        transformMatrix.getValues(matrixValue);
        // 将上面view的坐标转换成matrix上面的坐标
        final float sx = matrixValue[Matrix.MSCALE_X];
        final float ry = matrixValue[Matrix.MSKEW_Y];
        final float tx = matrixValue[Matrix.MTRANS_X];
        final float rx = matrixValue[Matrix.MSKEW_X];
        final float sy = matrixValue[Matrix.MSCALE_Y];
        final float ty = matrixValue[Matrix.MTRANS_Y];
        final float axbx = sx * sy;
        final float aybx = ry * rx;
        //矩阵行列式，为0时不可逆
        final float doubleX = axbx - aybx;
        if (doubleX == 0) {
            return visibleRect;
        }

        // 用transform matrix的逆变换求出四个角在childSize坐标系中的位置
        for (int i = 0; i < 4; i++) {
            PointF tp = tmpPointF4[i];
            // When MathUtil.compare reports sx as matching 1e-05, the general formula's division
            // by sx is avoided and each point is solved through the skew terms instead, from X =
            // rx*y + tx and Y = ry*x + sy*y + ty.
            if (MathUtil.compare(sx, 1e-05) == 0) {
                if (MathUtil.compare(aybx, 1e-05) == 0) {
                    return visibleRect;
                }
                final float oldY = tp.y;
                tp.y = (tp.x - tx) / rx;
                tp.x = (oldY - sy * tp.y - ty) / ry;
            } else {
                // This solves X = sx*x + rx*y + tx and Y = ry*x + sy*y + ty for y by eliminating
                // x, then substitutes y back to get x.
                tp.y = (tp.y * sx - (tp.x - tx) * ry - ty * sx) / doubleX;
                tp.x = (tp.x - tp.y * rx - tx) / sx;
            }
        }
        // A bounding box is needed because, under rotation, the mapped corners can come out in any
        // order.
        PointF target = tmpPointF4[0];
        visibleRect.set(target.x, target.y, target.x, target.y);
        float left = target.x;
        float top = target.y;
        float right = target.x;
        float bottom = target.y;
        for (int i = 1; i < 4; i++) {
            target = tmpPointF4[i];
            left = Math.min(left, target.x);
            right = Math.max(right, target.x);
            top = Math.min(top, target.y);
            bottom = Math.max(bottom, target.y);
        }
        // Clamping to childSize keeps the derived tile indices inside the image.
        visibleRect.left = Math.max(childSize.left, left);
        visibleRect.top = Math.max(childSize.top, top);
        visibleRect.bottom = Math.min(childSize.bottom, bottom);
        visibleRect.right = Math.min(childSize.right, right);
        return visibleRect;
    }

/**
 * The overlay is shown only when the child has a positive size, zoom is at least 2, the child
 * overlaps the view, the source is large enough, and the final base image has been set.
 */
protected boolean needDisplayDecodeBitmap() {
    getZoomableGestureHelper().getChildBounds(childBounds);

    if (childBounds.width() <= 0 || childBounds.height() <= 0) {
        return false;
    }

    // 缩放到2倍以下时不显示
    if (getZoomableGestureHelper().getScale() < 2) {
        return false;
    }

    // 显示区域不在view中
    if ((childBounds.left >= getWidth())
            || (childBounds.right <= 0)
            || (childBounds.top >= getHeight())
            || (childBounds.bottom <= 0)) {
        return false;
    }

    getChildSize(childSize);

    float origWidth = 0;
    float origHeight = 0;

    origWidth = regionDecodeController.getRotatedWidth();
    origHeight = regionDecodeController.getRotatedHeight();

    // 原图相对显示尺寸不足2倍且尺寸小于maxBitmapDecodeSize时不显示
    float needDecomposeRate = origWidth / childSize.width();

    // The overlay is allowed if the source is at least twice the displayed width or its longer
    // side reaches maxBitmapDecodeSize. For example, a 1500-wide image in a 1000-wide child with a
    // limit of 2048 gives a ratio of 1.5 and is rejected.
    if (needDecomposeRate >= 2 || Math.max(origHeight, origWidth) >= maxBitmapDecodeSize) {

    } else {
        return false;
    }

    if (!isFinalImgSet()) {
        return false;
    }

    return true;
}

    private void init() {
        regionDecodeController.setListener(this);
    }

    /**
     * The controller is started and stopped in step with window attachment, so tiles are only
     * decoded while the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        regionDecodeController.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        regionDecodeController.stop();
    }

    /**
     * The check is on the URI string suffix only, so only an exact lowercase or all-uppercase
     * extension matches.
     */
    protected boolean isGif(Uri uri) {
        if (uri != null) {
            return uri.toString().endsWith(".gif") || uri.toString().endsWith(".GIF");
        } else {
            return false;
        }
    }

    /**
     * postInvalidate lets controller callbacks request a redraw from any thread.
     */
    @Override
    public void onGetEncodeImage(EncodedImage bitmap) {
        postInvalidate();
    }

    @Override
    public void onGetEncodeImageFailure() {

    }

    /**
     * A newly decoded tile only becomes visible through the redraw this schedules.
     */
    @Override
    public void onBitmapUpdate(int tileId, int scaleExp, Bitmap bitmap) {
        postInvalidate();
    }

    /**
     * 判断tile是否可以回收。
     */
    @Override
    public boolean isIdRecyclable(int tileId, int scaleExp) {

        // Before the first tile draw there is no grid, so every tile may be freed.
        if (visibleTileColumnCount == 0) {
            return true;
        }

        // Compared against 1 << visibleScaleExp, the sample size drawDecodeBitmap requests; tiles
        // at any other level are recyclable.
        if (scaleExp != (1 << visibleScaleExp)) {
            return true;
        }

        // This reverses drawDecodeBitmap's numbering. For example, with 8 columns, tileId 19 is
        // row 2, column 3.
        int row = tileId / visibleTileColumnCount;
        int col = tileId % visibleTileColumnCount;

        //判断在不在可见的区域
        return !(row >= visibleStartY && row <= visibleEndY && col >= visibleStartX && col <= visibleEndX);
    }

    /**
     * Wraps the builder's own listener so final-image state is tracked for this load while the
     * original listener still gets every callback.
     */
    @Override
    public WdImageView load(WdFetcherBuilder fetcherBuilder) {
        innerControllerListener = new InnerControllerListener(fetcherBuilder.getControllerListener());
        fetcherBuilder.setControllerListener(innerControllerListener);
        return super.load(fetcherBuilder);
    }

    /**
     * A fetcher whose listener is not the current inner one drops it, so isFinalImgSet returns
     * false and the overlay stays hidden for that image.
     */
    @Override
    public WdImageView load(WdFetcher fetcher) {
        if (fetcher.getControllerListener() != innerControllerListener) {
            innerControllerListener = null;
        }
        return super.load(fetcher);
    }

    /**
     * Forwards each callback to the wrapped listener through the superclass and, except for
     * onRelease, also to outerControllerListener.
     */
    private class InnerControllerListener extends ForwardingControllerListener {
        boolean finalImageSet = false;

        public InnerControllerListener(ControllerListener listener) {
            super(listener);
        }

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            // Read by isFinalImgSet; once set it stays true for this instance, since onRelease
            // does not clear it.
            this.finalImageSet = true;

            if (outerControllerListener != null) {
                outerControllerListener.onFinalImageSet(id, imageInfo, animatable);
            }
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);

            if (outerControllerListener != null) {
                outerControllerListener.onSubmit(id, callerContext);
            }
        }

        @Override
        public void onIntermediateImageSet(String id, Object imageInfo) {
            super.onIntermediateImageSet(id, imageInfo);
            if (outerControllerListener != null) {
                outerControllerListener.onIntermediateImageSet(id, imageInfo);
            }
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            super.onIntermediateImageFailed(id, throwable);

            if (outerControllerListener != null) {
                outerControllerListener.onIntermediateImageFailed(id, throwable);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);

            if (outerControllerListener != null) {
                outerControllerListener.onFailure(id, throwable);
            }
        }

        @Override
        public void onRelease(String id) {
            super.onRelease(id);
        }
    }

    /**
     * Returns false when no inner listener is installed.
     */
    private boolean isFinalImgSet() {
        if (innerControllerListener != null && innerControllerListener.finalImageSet) {
            return true;
        } else {
            return false;
        }
    }

    public ControllerListener getOuterControllerListener() {
        return outerControllerListener;
    }

    /**
     * Stored independently of load calls, so it survives later loads and receives callbacks from
     * every subsequent inner listener.
     */
    public void setOuterControllerListener(ControllerListener outerControllerListener) {
        this.outerControllerListener = outerControllerListener;
    }
}
