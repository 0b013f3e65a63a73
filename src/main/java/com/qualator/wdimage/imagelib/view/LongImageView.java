/*
 * Draws a long image in two layers: the normal image loaded through the parent view, and a
 * high-resolution layer of tiles that a RegionDecodeController decodes region by region and onDraw
 * paints on top. loadLongImg starts both layers, and loadHDLayer hands the URI to the controller.
 * Region decoding is enabled only when the size in the URL path is unknown or is at least 2048 on
 * a side. While the view is attached, a pre-draw listener runs the tile pass without a canvas so
 * missing tiles are requested, and each arriving tile triggers postInvalidate. Each pass stores
 * its visible tile range in fields, which isIdRecyclable reads to tell the controller which cached
 * tiles may be freed.
 */
package com.qualator.wdimage.imagelib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Objects;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.qualator.wdimage.imagelib.fetch.WdFetcher;
import com.qualator.wdimage.imagelib.util.WdImageUtils;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;
import com.qualator.wdimage.imagelib.widget.region.RegionDecodeController;

public class LongImageView extends WdImageView implements RegionDecodeController.RegionDecodeListener {

    public final float IMG_HEIGHT_START_RATIO = 0.28f;
    private RegionDecodeController regionDecodeController;
    private boolean enableAutoInvalidate = true;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Tiles are drawn only when the short side divided by the long side is at or below this value,
     * so the default 0.28 admits strips of about 1:3.6 or longer.
     */
    private float minStartRatio = 0.28f;
    private boolean autoFitSize = true;
    /**
     * Holds the most recent request passed to load, so a slow size fetch for an earlier image
     * cannot set this view's aspect ratio.
     */
    private ImageRequest tmpCurrentLoadImageRequest;
    private EncodeImageListener getListener;

    public LongImageView(Context context) {
        super(context);
        init();
    }

    public LongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LongImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 最小加载高清图的长宽比例
     */
    public void setMinStartRatio(float minStartRatio) {
        this.minStartRatio = minStartRatio;
    }

    /**
     * Reads the width and height written in the URL path. A missing or non-positive size counts as
     * needing region decoding, and so does either side at 2048 or more; 1080x6000 returns true,
     * 1080x1920 returns false.
     */
    private static boolean needRegionDecode(Uri imageUri) {
        WdImageUrl url = WdImageUrl.from(imageUri);
        int width = url.getWidthInPath();
        int height = url.getHeightInPath();
        return width <= 0 || height <= 0 || !(width < 2048f && height < 2048f);
    }

    /**
     * 是否设置高度自适应(默认是)
     */
    public void setAutoFitSize(boolean autoFitSize) {
        this.autoFitSize = autoFitSize;
    }

    /**
     * Loads the normal image first, then points the tile layer at the same URI.
     */
    public void loadLongImg(Uri request) {
        load(request);
        loadHDLayer(request);
    }

    public void loadHDLayer(Uri request) {
        // The scheme is added before both the size check and the controller see the URI, and
        // invalidate schedules a draw so the tile pass runs against the new source.
        Uri uri = WdImageUtils.urlAddSchema(request);
        regionDecodeController.setDecodeEnabled(needRegionDecode(uri));
        regionDecodeController.setUri(uri);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        regionDecodeController.start();
        if (enableAutoInvalidate) {
            // Removing any earlier listener first keeps a repeated attach from registering two
            // listeners.
            if (preDrawListener != null) {
                getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
            preDrawListener = new AutoInvalidateListener();
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops decoding and drops the listener on detach; onAttachedToWindow or
        // setEnableAutoInvalidate creates a new one later.
        regionDecodeController.stop();
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
    }

    public void setGetListener(EncodeImageListener getListener) {
        this.getListener = getListener;
    }

    @Override
    public void onGetEncodeImage(EncodedImage encodedImage) {
        if (getListener != null) {
            getListener.notifyEncodeImage(this, encodedImage);
        }
    }

    @Override
    public void onGetEncodeImageFailure() {

    }

    @Override
    public void onBitmapUpdate(int row, int col, Bitmap newTile) {
        postInvalidate();
    }

    @Override
    public boolean isIdRecyclable(int id, int sampleSize) {
        if (visibleTileColumnCount == 0) {
            return true;
        }
        if (sampleSize != (1 << visibleScaleExp)) {
            return true;
        }
        int y = id / visibleTileColumnCount;
        int x = id % visibleTileColumnCount;
        return !((x >= visibleStartX && x <= visibleEndX) && (y >= visibleStartY && y <= visibleEndY));
    }


    public void setEnableAutoInvalidate(boolean enableAutoInvalidate) {
        this.enableAutoInvalidate = enableAutoInvalidate;
        // Adds the listener only while attached, because onAttachedToWindow adds it otherwise.
        // Disabling removes it at once, and the listener also removes itself if it finds the flag
        // off.
        if (enableAutoInvalidate && preDrawListener == null && ViewCompat.isAttachedToWindow(this)) {
            preDrawListener = new AutoInvalidateListener();
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        } else if (!enableAutoInvalidate && preDrawListener != null && getViewTreeObserver() != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
    }

    @Override
    public WdImageView load(WdFetcher fetcher) {
        final ImageRequest request = fetcher.getImageRequest();
        tmpCurrentLoadImageRequest = request;
        // The parent's load runs whatever happens here; this extra fetch of the encoded bytes only
        // sets the aspect ratio from the real pixel size.
        if (request != null && autoFitSize) {
            Fresco.getImagePipeline().fetchEncodedImage(request, null).subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // Intermediate results are ignored; only the finished one is read.
                    if (!dataSource.isFinished()) {
                        return;
                    }

                    // only apply the result if no newer request has been started since
                    if (Objects.equal(tmpCurrentLoadImageRequest, request)) {
                        CloseableReference<PooledByteBuffer> result = null;
                        EncodedImage encodedImage = null;
                        // The finally block closes both references, so the pooled buffer is
                        // released even if parsing the metadata throws.
                        try {
                            result = dataSource.getResult();
                            if (result != null) {
                                encodedImage = new EncodedImage(result);
                                encodedImage.parseMetaData();
                                // Width over height from the parsed header; for example, 1080x5400
                                // gives 0.2.
                                setAspectRatio(1f * encodedImage.getWidth() / encodedImage.getHeight());
                            }
                        } finally {
                            CloseableReference.closeSafely(result);
                            if (encodedImage != null) {
                                encodedImage.close();
                            }
                        }
                    }

                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
        return super.load(fetcher);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tiles are drawn after the base image so they cover it.
        checkOrDrawHDLayer(canvas);
    }

    /**
     * With a canvas, draws cached tiles and requests missing ones. With null, as the pre-draw
     * listener passes, it only updates the visible range and requests decodes. Either way, a pass
     * that gets past the early returns ends by letting the controller recycle tiles.
     */
    protected void checkOrDrawHDLayer(Canvas canvas) {
        if (!canDrawHDLayer()) {
            return;
        }
        // getLocalVisibleRect returns false when the view is fully clipped, in which case no tiles
        // are needed.
        boolean visible = getVisibility() == VISIBLE && getLocalVisibleRect(visibleRect);
        if (!visible) {
            return;
        }

        int left = visibleRect.left;
        int top = visibleRect.top;
        int right = visibleRect.right;
        int bottom = visibleRect.bottom;
        int width = regionDecodeController.getRotatedWidth();
        int height = regionDecodeController.getRotatedHeight();

        // Source pixels per view pixel on each axis, using the rotated image size.
        float scaleX = 1f * width / getWidth();
        float scaleY = 1f * height / getHeight();

        float scale = (1f * width / getWidth());
        // Sample-size exponent: the smallest power of two not below the horizontal scale, with a
        // minimum of 1. A 4320-wide image in a 1080-wide view gives scale 4 and scaleExp 2, so
        // tiles use sample size 4.
        int scaleExp = (int) Math.ceil(Math.log(scale < 1 ? 1 : scale) / Math.log(2));
        int baseTileSize = regionDecodeController.getBaseTileSize();
        // Source pixels covered by one tile side; a base of 256 with scaleExp 2 gives 1024.
        int targetSize = (baseTileSize << scaleExp);
        // Ceiling division, so a 4320-wide image with 1024-pixel tiles has 5 columns.
        int tileNumW = width / targetSize + (width % targetSize == 0 ? 0 : 1);
        // Maps the visible rectangle into source pixels and then into tile indices; the end
        // indices are clamped to the last column and row.
        int startX = (int) (left * scaleX) / targetSize;
        int startY = (int) (top * scaleY) / targetSize;
        int endX = Math.min((int) (right * scaleX) / targetSize, tileNumW - 1);
        int endY = Math.min((int) (bottom * scaleY) / targetSize, (height - 1) / targetSize);
        // Stored for isIdRecyclable, which the controller consults when freeing tiles.
        visibleStartX = startX;
        visibleEndX = endX;
        visibleStartY = startY;
        visibleEndY = endY;
        visibleScaleExp = scaleExp;
        visibleTileColumnCount = tileNumW;
        int sc = canvas == null ? 0 : canvas.save();
        // Size of one tile in view pixels, used to place each tile in the grid.
        float tileUnitWidth = targetSize / scaleX;
        float tileUnitHeight = targetSize / scaleY;
        for (int tileY = startY, tileX; tileY <= endY; ) {
            for (tileX = startX; tileX <= endX; ) {
                // Row-major id, matching how isIdRecyclable splits it.
                int id = tileY * tileNumW + tileX;
                Bitmap bitmap = regionDecodeController.getCachedBitmap(id, 1 << scaleExp);
                if (bitmap == null) {
                    // For a missing tile, only a decode is requested; onBitmapUpdate redraws once
                    // it arrives.
                    regionDecodeController.requestDecode(id, 1 << scaleExp);
                } else if (canvas != null) {
                    float centerX = 0, centerY = 0;
                    drawMatrix.reset();
                    int angle = regionDecodeController.getRotationAngle();
                    // Picks a pivot so that after rotating about it and translating by its
                    // negative, the rotated bitmap's top-left corner lands at the origin. For
                    // example, at 90 degrees, rotating about (0, h) and shifting by -h leaves the
                    // bitmap in [0, h] by [0, w]. At 0 degrees the pivot stays at 0,0.
                    switch (angle) {
                        case 90:
                            centerX = 0;
                            centerY = bitmap.getHeight();
                            break;
                        case 180:
                            centerX = bitmap.getWidth();
                            centerY = bitmap.getHeight();
                            break;
                        case 270:
                            centerX = bitmap.getWidth();
                            centerY = 0;
                            break;
                    }
                    drawMatrix.reset();
                    drawMatrix.postRotate(regionDecodeController.getRotationAngle(), centerX, centerY);
                    drawMatrix.postTranslate(-centerX, -centerY);
                    // Each decoded pixel stands for 2^scaleExp source pixels; dividing by source
                    // pixels per view pixel maps the tile back to view size.
                    drawMatrix.postScale(1f * (1 << scaleExp) / scaleX, 1f * (1 << scaleExp) / scaleY);
                    drawMatrix.postTranslate(tileX * tileUnitWidth, tileY * tileUnitHeight);
                    canvas.drawBitmap(bitmap, drawMatrix, null);
                }
                tileX++;
            }
            tileY++;
        }
        if (canvas != null) {
            canvas.restoreToCount(sc);
        }
        regionDecodeController.recycleUnusedBitmaps();
    }

    private Rect visibleRect = new Rect();
    Matrix drawMatrix = new Matrix();
    private int visibleStartX;
    private int visibleEndX;
    private int visibleStartY;
    private int visibleEndY;
    private int visibleScaleExp;
    private int visibleTileColumnCount;

    /**
     * Ratio is short side over long side of the source; 1080x6000 gives 0.18, which passes the
     * default 0.28.
     */
    protected boolean canDrawHDLayer() {
        int w = regionDecodeController.getWidth();
        int h = regionDecodeController.getHeight();
        float ratio = w < h ? 1f * w / h : 1f * h / w;
        return regionDecodeController.canDecode() && ratio <= minStartRatio;
    }

    /**
     * Every constructor calls this, so the controller exists before any load or attach.
     */
    private void init() {
        regionDecodeController = new RegionDecodeController();
        regionDecodeController.setListener(this);
    }

    @Deprecated
    public synchronized void showLongBitmap(final Uri url) {
        showLongBitmap(url, 0, 0, 0);
    }

    /**
     * The background, placeholder and failure ids are ignored; both overloads just call
     * loadLongImg.
     */
    @Deprecated
    public synchronized void showLongBitmap(final Uri url, int backgroundResId, int placeHolderResId, int failureResId) {
        loadLongImg(url);
    }

    public interface EncodeImageListener {
        void notifyEncodeImage(LongImageView view, EncodedImage encodedImage);
    }

    /**
     * Runs before each frame of the view tree, doing a tile pass without a canvas so decodes start
     * for the region about to be drawn; returning true lets the draw proceed.
     */
    private class AutoInvalidateListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            if (enableAutoInvalidate) {
                checkOrDrawHDLayer(null);
            } else {
                if (getViewTreeObserver() != null) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
            }
            return true;
        }
    }
}
