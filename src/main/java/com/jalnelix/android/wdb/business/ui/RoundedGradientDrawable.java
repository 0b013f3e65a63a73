/*
 * Fills the drawable's bounds with a rounded rectangle painted by a horizontal linear gradient.
 * Construction only copies the color, stop and radius arrays. The shader and outline are built in
 * onBoundsChange, so draw paints nothing useful until bounds have been set. The nested factory
 * turns a single dp radius into pixels through the app context before building the drawable. Alpha
 * and color filter changes go to the shared Paint and request a redraw.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.jalnelix.android.wdb.business.tool.AppUtil;

public class RoundedGradientDrawable extends Drawable {
    public static class GradientPresets {
        public static final int[] presetColors = {0xffb239fd, 0xffb33afd, 0xff805afe, 0xff9b6bff, 0xff64aef1};
        public static final float[] presetPositions = {0.0f, 0.09f, 0.35f, 0.8f, 1.0f};

        public static void warmUp() {
        }

        /**
         * 构建圆角渐变背景Drawable
         *
         * @param colors 颜色序列, 格式为0xaarrggbb
         * @param positions 节点位置比例序列, 当不需要自定义颜色分布时,参数为null
         * @param radius 圆角半径(dp)
         */
        public static RoundedGradientDrawable create(int[] colors, float[] positions, float radius) {
            Context ctx = AppUtil.getAppContext();
            // dip2px returns an int, so the pixel radius is rounded to whole pixels before it
            // reaches the float-radius constructor.
            int radiusPx = AppUtil.DensityUtil.dip2px(ctx, radius);
            return new RoundedGradientDrawable(colors, positions, radiusPx);
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int[] colors;
    private final float[] positions;
    private final float[] radii;

    private final Path path = new Path();

    private LinearGradient gradient;

    /**
     * 构建圆角渐变背景Drawable
     *
     * @param colors 颜色序列, 格式为0xaarrggbb
     * @param positions 节点位置比例序列, 当不需要自定义颜色分布时,参数为null
     * @param radii 圆角半径 数组从左上角圆角开始，顺时针顺序
     */
    public RoundedGradientDrawable(int[] colors, float[] positions, float[] radii) {
        // The arrays are cloned so later edits by the caller do not change a drawable already
        // built; colors and radii must be non-null or clone throws.
        this.colors = colors.clone();

        // A null positions array stays null, which LinearGradient treats as evenly spaced color
        // stops.
        this.positions = positions == null ? null : positions.clone();
        // radii holds eight values, an x and y radius for each corner, in the layout
        // Path.addRoundRect expects.
        this.radii = radii.clone();
    }

    /**
     * 构建圆角渐变背景Drawable
     *
     * @param colors 颜色序列, 格式为0xaarrggbb
     * @param positions 节点位置比例序列, 当不需要自定义颜色分布时,参数为null
     * @param radius 圆角半径
     */
    public RoundedGradientDrawable(int[] colors, float[] positions, float radius) {
        // Expands one radius into the same x and y radius for all four corners.
        this(colors, positions, new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
    }

    @Override protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Calculate gradient and path
        gradient = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.top, colors, positions, Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        // Without reset each bounds change would append another rectangle to the same path.
        path.reset();
        RectF rect = new RectF(bounds);
        this.path.addRoundRect(rect, radii, Path.Direction.CW);
        this.path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(this.path, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because gradient colors may carry alpha and the rounded corners
        // leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }

}
