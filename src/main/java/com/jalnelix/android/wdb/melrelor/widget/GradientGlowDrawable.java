/*
 * Draws a rounded rectangle inset 50dp from the bounds as a blurred, offset yellowish shadow, then
 * a multicolour diagonal gradient fill, then a smaller pink-to-white rounded rectangle on top, so
 * the multicolour fill shows only as a 6dp border. One Paint is reused for all three passes, so
 * each pass sets or clears the shader, mask filter and alpha it depends on. The alpha from
 * setAlpha is kept in a field and applied at draw time.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class GradientGlowDrawable extends Drawable {

    /**
     * Parallel to stops: both hold seven entries, and LinearGradient needs the same length with
     * stops rising from 0 to 1.
     */
    private static final int[] colors;
    private static final float[] stops;

    static {
        colors = new int[] {
                Color.rgb(0xFF, 0xED, 0x3E),
                Color.rgb(0xD1, 0xEF, 0x90),
                Color.rgb(0x91, 0xF2, 0xFF),
                Color.rgb(0x9E, 0x7F, 0xFF),
                Color.rgb(0xFF, 0x8D, 0xB5),
                Color.rgb(0xFF, 0x53, 0x79),
                Color.rgb(0xFF, 0xA6, 0x1B),
        };
        stops = new float[] {
                0f, 0.13f, 0.26f, 0.44f, 0.72f, 0.90f, 1f,
        };
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int alpha = 255;

    private final float density;

    public GradientGlowDrawable(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        this.density = dm.density;
    }

    @Override public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();
        // The 50dp margin on each side equals the shadow blur radius, which keeps the blur inside
        // the bounds.
        final RectF glowRect = new RectF(bounds.left + dpToPx(50), bounds.top + dpToPx(50), bounds.right - dpToPx(50), bounds.bottom - dpToPx(50));
        final float strokeWidthPx = dpToPx(6);
        final float cornerRadius = dpToPx(32);

        // The shadow is drawn first so that the fill covers its centre and only the blurred fringe
        // stays visible.
        drawShadow(canvas, glowRect, cornerRadius);
        // The alpha is set again because drawShadow lowered it to 40%.
        paint.setAlpha(alpha);
        paint.setStyle(Style.FILL);
        paint.setShader(createGradientShader(glowRect));
        canvas.drawRoundRect(glowRect, cornerRadius, cornerRadius, paint);

        final RectF innerRectF = new RectF(glowRect);
        innerRectF.inset(strokeWidthPx, strokeWidthPx);
        paint.setShader(new LinearGradient(
                0, innerRectF.top,
                0, innerRectF.bottom,
                Color.rgb(0xFF, 0xD7, 0xDD),
                Color.WHITE,
                TileMode.CLAMP));
        // The corner radius shrinks by the stroke width, 32dp - 6dp = 26dp, so the border keeps
        // the same width around the corners.
        canvas.drawRoundRect(innerRectF, cornerRadius - strokeWidthPx, cornerRadius - strokeWidthPx, paint);
        paint.setShader(null);
    }

    private void drawShadow(@NonNull Canvas canvas, @NonNull RectF glowRect, float cornerRadius) {
        paint.setShader(null);
        paint.setStyle(Style.FILL);
        paint.setColor(Color.rgb(0xfa, 0xff, 0x70));
        // The shadow gets 102/255 (about 40%) of the current alpha in integer math: alpha 255
        // gives 102, and alpha 128 gives 13056 / 255 = 51.
        paint.setAlpha(alpha * 102 / 255);
        paint.setMaskFilter(new BlurMaskFilter(dpToPx(50), Blur.NORMAL));
        RectF maskRect = new RectF(glowRect);
        maskRect.offset(0, dpToPx(4));
        canvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, paint);
        // The mask filter is cleared so the later fills are not blurred as well.
        paint.setMaskFilter(null);
    }

    @NonNull
    private Shader createGradientShader(RectF glowRect) {
        // The angle is measured clockwise from straight up. At 238°, sin is about -0.848 and -cos
        // about 0.530, so the gradient runs from upper right (yellow) to lower left (orange).
        final double angle = Math.toRadians(238);
        // Half the diagonal, so both ends of the gradient reach about as far as the corners.
        final float radius = (float) Math.hypot(glowRect.width(), glowRect.height()) / 2f;
        final float x = (float) Math.sin(angle) * radius;
        final float y = (float) -Math.cos(angle) * radius;
        return new LinearGradient(
                glowRect.centerX() - x, glowRect.centerY() - y,
                glowRect.centerX() + x, glowRect.centerY() + y,
                colors, stops,
                TileMode.CLAMP);
    }

    @Override public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * For example, at density 2.0, 50dp becomes 100px.
     */
    private float dpToPx(float v) {
        return v * density;
    }
}
