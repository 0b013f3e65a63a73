/*
 * Holds the corner radii, border and clipping state for a view that implements RoundCornerView,
 * and does that view's masking and border drawing. loadAttributes must run first, because it
 * creates the rect, path, region and paint the other methods use. onSizeChanged then records the
 * bounds and rebuilds the outline through updatePath, and draw erases content outside that outline
 * and strokes the border along it. updateStrokeColor resolves the border color from the view's
 * current states and hands it back through setStrokeColor.
 */
package framework.round;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.jalnelix.android.lib.media.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @本版功能: 圆角处理相关
 */

public class RoundCornerHelper {
    /**
     * 圆角大小
     */
    public float[] radii = new float[8];
    /**
     * 圆形(优先级高于圆角)
     */
    public boolean roundAsCircle = false;
    /**
     * 边框颜色
     */
    public int strokeColor;
    /**
     * 默认边框颜色
     */
    public int defaultStrokeColor;
    /**
     * 边框颜色列表
     */
    public ColorStateList strokeColorStateList;
    /**
     * 边框宽度
     */
    public int strokeWidth;
    /**
     * 图片区域
     */
    public RectF rectF;
    /**
     * Outline in view coordinates, inset by the view's padding; draw uses it both for the border
     * stroke and for the mask.
     */
    public Path path;
    /**
     * Area inside the outline, clipped to the padded rectangle; rebuilt together with path.
     */
    public Region region;
    public Paint paint;
    /**
     * 背景遮罩
     */
    public boolean clipBackground;
    /**
     * 是否需要刷新
     */
    public boolean pending;
    /**
     * 状态切换监听
     */
    public StateChangeListener listener;

    /**
     * Reads the RCAttrs styleable. A corner without its own attribute falls back to round_corner,
     * so round_corner = 8px with round_corner_top_left = 0 gives a square top-left corner and 8px
     * on the others. radii holds x/y pairs in Path.addRoundRect order (top-left, top-right,
     * bottom-right, bottom-left), with equal x and y for each corner. Without stroke_color, both
     * the current and the default border color are white.
     */
    public void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RCAttrs);
        roundAsCircle = typedArray.getBoolean(R.styleable.RCAttrs_round_as_circle, false);
        strokeColorStateList = typedArray.getColorStateList(R.styleable.RCAttrs_stroke_color);
        if (strokeColorStateList != null) {
            strokeColor = strokeColorStateList.getDefaultColor();
            defaultStrokeColor = strokeColorStateList.getDefaultColor();
        } else {
            strokeColor = Color.WHITE;
            defaultStrokeColor = Color.WHITE;
        }
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RCAttrs_stroke_width, 0);
        clipBackground = typedArray.getBoolean(R.styleable.RCAttrs_clip_background, false);
        int roundCorner = typedArray.getDimensionPixelSize(R.styleable.RCAttrs_round_corner, 0);
        int topLeft = typedArray.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_left, roundCorner);
        int topRight = typedArray.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_right, roundCorner);
        int bottomLeft = typedArray.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_left, roundCorner);
        int bottomRight = typedArray.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_right, roundCorner);
        typedArray.recycle();
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        rectF = new RectF();
        path = new Path();
        region = new Region();
        // 临时画笔
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    /**
     * 当view宽高改变时
     *
     * @param view   传入自定义view
     * @param width  当前view的宽度
     * @param height 当前view的高度
     */
    public void onSizeChanged(View view, int width, int height) {
        // rectF keeps the full, unpadded bounds, and updatePath reads its size back, so it must be
        // set before the rebuild.
        rectF.set(0, 0, width, height);
        updatePath(view);
    }

    /**
     * Rebuilds path and region from rectF and the view's current padding; changes to padding,
     * radii or circle mode only reach draw after this runs again.
     */
    public void updatePath(View view) {
        int width = (int) rectF.width();
        int height = (int) rectF.height();
        RectF borderRectF = new RectF();
        borderRectF.left = view.getPaddingLeft();
        borderRectF.top = view.getPaddingTop();
        borderRectF.right = width - view.getPaddingRight();
        borderRectF.bottom = height - view.getPaddingBottom();
        path.reset();
        if (roundAsCircle) {
            float borderRadius;
            // The circle's radius is half the shorter padded side, while its center is the middle
            // of the full view; e.g. 200x100 with no padding gives radius 50 at (100, 50).
            if (borderRectF.width() >= borderRectF.height()) {
                borderRadius = borderRectF.height() / 2;
            } else {
                borderRadius = borderRectF.width() / 2;
            }
            PointF center = new PointF(width / 2, height / 2);
            // 圆角处理
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                path.addCircle(center.x, center.y, borderRadius, Path.Direction.CW);
                // 让路径边界覆盖整个 view
                path.moveTo(0, 0);
                path.moveTo(width, height);
            } else {
                path.moveTo(borderRectF.left, center.y - borderRadius);
                path.addCircle(center.x, center.y - borderRadius + borderRadius, borderRadius, Path.Direction.CW);
            }
        } else {
            path.addRoundRect(borderRectF, radii, Path.Direction.CW);
        }
        // 设置脏矩形
        Region clip = new Region((int) borderRectF.left, (int) borderRectF.top, (int) borderRectF.right, (int) borderRectF.bottom);
        // setPath intersects the outline with the padded rectangle, so region never extends into
        // the padding.
        region.setPath(path, clip);
    }

    /**
     * 处理圆角外的内容
     */
    public void draw(Canvas canvas) {
        // The border is drawn in two passes: a DST_OUT stroke first clears a band along the
        // outline, then the border color is stroked into it. Both passes use twice strokeWidth
        // because a stroke is centred on the path, so strokeWidth 4 gives an 8px band reaching 4px
        // to each side of the outline.
        if (strokeWidth > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        // Up to Android 8.1 (O_MR1), a DST_IN fill of the outline keeps existing pixels only where
        // they overlap it. On later versions, the whole view rectangle minus the outline is filled
        // with DST_OUT, which erases everything outside the outline.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawPath(path, paint);
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            Path backGroundPath = new Path();
            backGroundPath.addRect(0F, 0F, (int) rectF.width(), (int) rectF.height(), Path.Direction.CW);
            backGroundPath.op(path, Path.Op.DIFFERENCE);
            canvas.drawPath(backGroundPath, paint);
        }
    }

    /**
     * Does nothing unless the view implements RoundCornerView and the stroke color list is
     * stateful. Collects the android.R.attr states the view is currently in (for example enabled
     * plus pressed) and resolves them against strokeColorStateList, with defaultStrokeColor as the
     * fallback. The result goes to the view's setStrokeColor rather than being written to
     * strokeColor here.
     */
    public void updateStrokeColor(View view) {
        if (view instanceof RoundCornerView) {
            RoundCornerView roundCornerView = (RoundCornerView) view;
            List<Integer> states = new ArrayList<>();
            if (view instanceof Checkable) {
                states.add(android.R.attr.state_checkable);
                if (((Checkable) view).isChecked()) {
                    states.add(android.R.attr.state_checked);
                }
            }
            if (view.isEnabled()) {
                states.add(android.R.attr.state_enabled);
            }
            if (view.isFocused()) {
                states.add(android.R.attr.state_focused);
            }
            if (view.isPressed()) {
                states.add(android.R.attr.state_pressed);
            }
            if (view.isHovered()) {
                // Api >= 14
                states.add(android.R.attr.state_hovered);
            }
            if (view.isSelected()) {
                states.add(android.R.attr.state_selected);
            }
            // Api >= 11
            if (view.isActivated()) {
                states.add(android.R.attr.state_activated);
            }
            if (view.hasWindowFocus()) {
                states.add(android.R.attr.state_window_focused);
            }
            if (strokeColorStateList != null && strokeColorStateList.isStateful()) {
                int[] statesInt = new int[states.size()];
                for (int i = 0; i < states.size(); i++) {
                    statesInt[i] = states.get(i);
                }
                int newColor = strokeColorStateList.getColorForState(statesInt, defaultStrokeColor);
                roundCornerView.setStrokeColor(newColor);
            }
        }
    }

    /**
     * Callback taking a view and its pressed state; the listener field holds one.
     */
    public interface StateChangeListener {
        void onStateChanged(View view, boolean pressed);
    }
}
