/*
 * Paints a blurred, downscaled copy of a target view under a translucent overlay color. By default
 * the target is the Activity's decor view; setTarget can replace it and set a crop height in dp.
 * On each onDraw, prepareBitmaps sizes a small source bitmap and a canvas scaled by
 * 1/downSampleFactor, and the target is drawn into it. blur then runs ImageBlurUtils.rsBlur and
 * may keep only a bottom strip. The result is scaled back up and drawn shifted by the difference
 * between the two views' positions. isRendering stops the re-entry that happens when drawing the
 * target also draws this view.
 */
package com.jalnelix.android.wdb.follow.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ThreadExecutors;
import com.jalnelix.android.wdb.follow.R;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FollowBlurView extends View {

    /**
     * The attribute defaults are a blur radius of 15 and a down-sample factor of 6. The factor is
     * also used as a divisor, so it must not be 0.
     */
    private float blurRadius;
    private int downSampleFactor, overlayColor;
    private View targetView;

    /**
     * A value of -1 means no cropping. Any other value is a height in dp measured from the bottom.
     */
    private int cropPx = -1;

    private boolean isRendering;

    private Canvas bitmapCanvas;
    private Bitmap blurredBitmap;
    private Bitmap sourceBitmap;
    private int lastWidth, lastHeight;

    public FollowBlurView(Context context) {
        this(context, null);
    }

    public FollowBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.wdb_follow_blur_view_style);
        blurRadius = tArray.getFloat(R.styleable.wdb_follow_blur_view_style_wdb_follow_blurRadius, 15);
        downSampleFactor = tArray.getInt(R.styleable.wdb_follow_blur_view_style_wdb_follow_downSampleFactor, 6);

        setOverlayColor(tArray.getColor(R.styleable.wdb_follow_blur_view_style_wdb_follow_overlayColor, Color.parseColor("#50FFFFFF")));
        tArray.recycle();

        // Only an Activity context supplies a default target. Otherwise targetView stays null and
        // onDraw paints nothing, not even the overlay, until setTarget is called.
        if (context instanceof Activity) {
            targetView = ((Activity) context).getWindow().getDecorView();
        }
    }

    /**
     * set view to be blured
     *
     * @param targetView
     */
    public void setTarget(View targetView, int cropPx) {
        this.targetView = targetView;
        this.cropPx = cropPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When this view is inside the target, targetView.draw calls back into this onDraw. That
        // nested call returns here, which prevents endless recursion.
        if (isRendering) {
            return;
        }

        if (targetView != null) {

            if (prepareBitmaps()) {
                // The source bitmap is pre-filled with the target's solid background color. Any
                // other kind of background starts from transparent. The instanceof check already
                // excludes null.
                if (targetView.getBackground() != null && targetView.getBackground() instanceof ColorDrawable) {
                    sourceBitmap.eraseColor(((ColorDrawable) targetView.getBackground()).getColor());
                } else {
                    sourceBitmap.eraseColor(Color.TRANSPARENT);
                }
                isRendering = true;
                // finally clears the flag even if the target's draw throws; a flag left set would
                // make every later onDraw return early.
                try {
                    targetView.draw(bitmapCanvas);
                } finally {
                    isRendering = false;
                }
                if (cropPx != -1) {
                    // The crop height is converted from dp to px and then divided by the factor,
                    // because the blurred bitmap is at reduced scale. For example, 50dp at density
                    // 3 is 150px, and 150 / 6 gives 25 rows.
                    blur(AppUtil.DensityUtil.dip2px(getContext(), cropPx) / downSampleFactor);
                } else {
                    blur(cropPx);
                }
                canvas.save();
                // The translate lines the bitmap up with the target's position, and the scale by
                // downSampleFactor restores full size. A cropped strip is drawn at this shifted
                // origin, that is at the top.
                canvas.translate(-getX() + targetView.getX(), -getY() + targetView.getY());
                canvas.scale(downSampleFactor, downSampleFactor);
                canvas.drawBitmap(blurredBitmap, 0, 0, null);
                canvas.restore();
            }
            // The overlay is painted even when prepareBitmaps returned false, as long as a target
            // exists.
            canvas.drawColor(overlayColor);
        }
    }

    /**
     * Writes the bitmap as a PNG to blur_test/follow.png under the external cache dir on a
     * background executor. It writes only when mkdirs returns true, which happens when the
     * directory is newly created.
     */
    private void saveBitmap(final Bitmap bitmap) {
        ThreadExecutors.execute(new Runnable() {
            @Override
            public void run() {
                File path = getContext().getExternalCacheDir();
                if (path == null || !path.exists()) {
                    return;
                }

                File subFile = new File(path, getDebugPath("follow.png"));
                if (subFile.getParentFile().mkdirs()) {
                    try {
                        FileOutputStream out = new FileOutputStream(subFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (FileNotFoundException ignored) {
                    }
                }
            }
        });
    }

    private String getDebugPath(String name) {
        return new File("blur_test", name).getPath();
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    /**
     * Prepares Bitmaps for blurring. Only reinitializes them
     * when the target view size has changed.
     *
     * @return true if successful, false otherwise
     */
    protected boolean prepareBitmaps() {
        int measuredWidth = targetView.getWidth();
        int measuredHeight = targetView.getHeight();

        // The bitmaps and canvas are rebuilt only on first use or when the target's size changes.
        if (bitmapCanvas == null || lastWidth != measuredWidth || lastHeight != measuredHeight) {
            lastWidth = measuredWidth;
            lastHeight = measuredHeight;

            int scaledWidth = measuredWidth / downSampleFactor;
            int scaledHeight = measuredHeight / downSampleFactor;
            // Dropping the remainder and adding 4 always lands on the next multiple of 4 above the
            // value: 1080/6 = 180 becomes 184, and 1000/6 = 166 becomes 168. A width of 0 still
            // gives 4.
            scaledWidth = scaledWidth - (scaledWidth % 4) + 4; // width and height become multiples of 4
            scaledHeight = scaledHeight - (scaledHeight % 4) + 4;

            // The bitmaps are reallocated only when the scaled size differs. In both cases the
            // canvas is recreated around the current sourceBitmap.
            if (blurredBitmap == null || blurredBitmap.getWidth() != scaledWidth || blurredBitmap.getHeight() != scaledHeight) {
                sourceBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (sourceBitmap == null) {
                    return false;
                }
                blurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (blurredBitmap == null) {
                    return false;
                }
            }

            bitmapCanvas = new Canvas(sourceBitmap);
            // With this scale the target can draw in its normal coordinates and still land inside
            // the reduced bitmap.
            bitmapCanvas.scale(1 / (float) downSampleFactor, 1 / (float) downSampleFactor);
        }
        return true;
    }

    private Bitmap cropBottom(Bitmap bitmap, int cropHeight) {
        if (bitmap == null) {
            return null;
        }
        // bottom is the first row kept. If cropHeight is larger than the bitmap height, the y
        // value is negative and createBitmap throws; blur catches that, and blurredBitmap keeps
        // the uncropped result.
        int bottom = bitmap.getHeight() - cropHeight;
        int width = bitmap.getWidth();
        Bitmap result = Bitmap.createBitmap(bitmap, 0, bottom, width, cropHeight, null, false);
        // The input is recycled only when createBitmap returned a different bitmap, since it can
        // return the same instance when the region covers the whole bitmap.
        if (bitmap != null && !bitmap.equals(result) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Blurs prepared Bitmap
     */
    protected void blur(int cropPx) {
        try {
            // Each frame blurredBitmap is replaced with rsBlur's output. If rsBlur throws, the
            // previous blurredBitmap stays and is drawn.
            blurredBitmap = ImageBlurUtils.rsBlur(getContext(), sourceBitmap, blurRadius, false);
            if (cropPx != -1) {
                blurredBitmap = cropBottom(blurredBitmap, cropPx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
