/*
 * Traces the outer outlines of a bitmap mask once, in the background, and draws them as dashed
 * strokes scaled onto the canvas. The constructor thresholds the bitmap into a 0/1 array, runs
 * ContourTracer and keeps the top-level contours. It then sets ready and posts an invalidate to
 * the main thread. draw does nothing until both ready and active are true. It rebuilds the dash
 * paths only when the stroke scale has changed, and maps bitmap coordinates through the crop
 * matrix and then a canvas-size scale.
 */
package melrelor.contour;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.media.base.util.AsyncRunner;

import java.util.ArrayList;
import java.util.List;

public class OutlineDrawable extends Drawable {
    private Paint paint;
    private Matrix rectMatrix;
    private Matrix scaleMatrix;
    private List<Path> paths;
    private List<List<ContourTracer.Point2>> contours;
    private float baseScale = 1;
    /**
     * The strokeScale the current paths were built for. Both values start at 0, so nothing is
     * stroked until setStrokeScale gives a positive value.
     */
    private float appliedScale;
    private float strokeScale;
    private static final int DEFAULT_SIZE = 60;
    private final int strokeBase;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Written by the tracing thread only after every contour is added; draw reads contours only
     * after seeing true, so a true value means the list is complete.
     */
    private volatile boolean ready = false;


    private boolean active;

    public OutlineDrawable(final Bitmap bitmap, int strokeBase) {
        this.strokeBase = strokeBase;
        paths = new ArrayList<>();
        contours = new ArrayList<>();
        rectMatrix = new Matrix();
        scaleMatrix = new Matrix();
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Trace the outer contours of the mask off the calling thread
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                int[] mask = new int[bitmapWidth * bitmapHeight];
                for (int h = 0; h < bitmapHeight; h++) {
                    for (int w = 0; w < bitmapWidth; w++) {
                        // Any non-zero red channel counts as inside; green, blue and alpha are
                        // ignored.
                        if (Color.red(bitmap.getPixel(w, h)) > 0) {
                            mask[bitmapWidth * h + w] = 1;
                        } else {
                            mask[bitmapWidth * h + w] = 0;
                        }
                    }
                }
                ContourTracer tracer = new ContourTracer();
                ArrayList<ContourTracer.Contour> tmpContours = tracer.traceContours(mask, bitmapWidth, bitmapHeight);
                for (int i = 0; i < tmpContours.size(); i++) {
                    ContourTracer.Contour contour = tmpContours.get(i);
                    // Only contours with parentId 0 are kept; nested ones are dropped.
                    if (contour.parentId == 0) {
                        contours.add(contour.points);
                    }
                }
                ready = true;
                // invalidateSelf is posted to the main looper because this code runs on the
                // tracing thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        invalidateSelf();
                    }
                });
            }
        });

    }

    @Override
    public void draw(Canvas canvas) {
        if (!ready || !active) {
            return;
        }
        updatePaths();
        canvas.save();
        canvas.clipRect(getBounds());
        scaleMatrix.reset();
        // Maps bitmap pixels to the canvas size. preConcat puts the crop mapping first, so a point
        // is cropped and then scaled. The stroke width is scaled by the same matrix.
        scaleMatrix.postScale((canvas.getWidth() * 1f) / bitmapWidth, (canvas.getHeight() * 1f) / bitmapHeight);
        scaleMatrix.preConcat(rectMatrix);
        canvas.concat(scaleMatrix);
        if (appliedScale > 0) {
            for (Path path : paths) {
                canvas.drawPath(path, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        if (active) {
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        if (active) {
            invalidateSelf();
        }
    }

    /**
     * rectF holds fractions of the bitmap (0 to 1), and the matrix stretches that sub-rectangle
     * over the whole bitmap. Example: on a 200-wide bitmap, left 0.25 and right 0.75 map x 50..150
     * onto 0..200, so x' = 2x - 100.
     */
    public void setCropRect(RectF rectF) {
        float left = rectF.left * bitmapWidth;
        float top = rectF.top * bitmapHeight;
        float right = rectF.right * bitmapWidth;
        float bottom = rectF.bottom * bitmapHeight;
        RectF desRect = new RectF(left, top, right, bottom);
        RectF srcRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        rectMatrix.setRectToRect(desRect, srcRect, Matrix.ScaleToFit.FILL);
        if (active) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setActive(boolean active) {
        if (this.active == active) return;
        this.active = active;
        invalidateSelf();
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        if (active) {
            invalidateSelf();
        }
    }

    public void setStrokeScale(float scale) {
        strokeScale = scale;
        // Width in bitmap pixels before canvas scaling, e.g. strokeBase 10 at scale 1 gives 7.
        // updatePaths picks up the new scale on the next draw.
        paint.setStrokeWidth(strokeScale * strokeBase * 0.7f);
        if (active) {
            invalidateSelf();
        }
    }

    // Rebuilds the dashed contour paths: each period draws fastDraw points, then skips the rest
    private void updatePaths() {
        // Paths are cached per scale and rebuilt only when strokeScale changed since the last
        // build.
        if (appliedScale == strokeScale) {
            return;
        }
        appliedScale = strokeScale;
        paths.clear();
        for (List<ContourTracer.Point2> list : contours) {
            Path path = new Path();
            int n = list.size() / 50;
            // The dash pattern grows with contour length and scale. Example: 1000 points at scale
            // 0.5 give n 20, fastDraw 15, fastSkip 20 and a period of 35, so points 0–14 are
            // joined and 15–34 skipped. With few points at scale 1, fastDraw can reach 0 or below,
            // leaving only moveTo calls and no visible stroke. max(1, …) keeps the modulus
            // positive.
            int fastDraw = (int) (10 + (n - 10) * appliedScale);
            int fastSkip = (int) (10 + n * appliedScale);
            int increase = Math.max(1, fastSkip + fastDraw);
            for (int i = 0; i < list.size(); i++) {
                ContourTracer.Point2 point2 = list.get(i);
                float pointX = point2.x;
                float pointY = point2.y;
                int mod = i % increase;

                if (mod == 0) {
                    path.moveTo(pointX, pointY);
                } else if (mod - fastDraw <= -1) {
                    path.lineTo(pointX, pointY);
                }

            }
            paths.add(path);

        }
    }

}
