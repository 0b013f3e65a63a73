/*
 * A view that covers its whole area with a translucent overlay and cuts a rounded-rectangle hole
 * in it, then draws only the four corner brackets of the hole's outline. The hole is set either
 * directly by setHoleRect or by startHoleAnimation. The animation grows the hole from its centre
 * to the target size and reports start, progress and finish to a HoleAnimationListener. clearHole
 * collapses the hole to an empty rectangle. A touch that goes down inside the hole is left for the
 * views beneath.
 */
package com.jalnelix.android.lib.media.create.identifypic.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

public class IdentifyHoleView extends View {
    private Paint fillPaint;
    private Paint strokePaint;
    private int overlayColor;
    private RectF holeRect;
    private float centerX, centerY;
    private float holeWidth, holeHeight;
    private ValueAnimator animator;
    private HoleAnimationListener holeListener;
    private float cornerRadius;
    /**
     * drawCorners keeps this much of each edge next to every corner and clears the rest of the
     * edge.
     */
    private float cornerInset = 40;
    private float cornerLineWidth = 6;

    public IdentifyHoleView(Context context) {
        super(context);
        initPaints();
    }

    public IdentifyHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    private void initPaints() {
        // 填充画笔（中间镂空用）
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // 描边画笔（四角用）
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(cornerLineWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        holeRect = new RectF();
        overlayColor = Color.parseColor("#88000000");
        centerX = 0;
        centerY = 0;
        holeWidth = 0;
        holeHeight = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 创建图层
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);

        // 叠加层（包括四角线条空间）
        canvas.drawColor(overlayColor);

        // The xfermode is set here and removed after drawCorners, which uses its own paints, so
        // fillPaint leaves onDraw in normal mode.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(holeRect, cornerRadius, cornerRadius, fillPaint);

        // 绘制四角
        drawCorners(canvas);
        fillPaint.setXfermode(null);
        // 恢复图层
        canvas.restoreToCount(layerId);
    }

    /**
     * Draws the whole rounded outline, then clears a horizontal band and a vertical band through
     * its middle, so only four L-shaped corners remain. For example, with the hole at
     * (0,0,300,200), an inset of 40 and a width of 6, the horizontal band covers x 40..260, y
     * -6..206 and the vertical band covers x -6..306, y 34..166. That leaves arms 40 long on the
     * top and bottom edges and 34 long on the sides. The bands reach a full stroke width past each
     * edge, which is more than the centred stroke extends outside it.
     */
    private void drawCorners(Canvas canvas) {
        // 核心尺寸
        float left = holeRect.left;
        float top = holeRect.top;
        float right = holeRect.right;
        float bottom = holeRect.bottom;

        // 单独的图层，使下面的镂空只作用于四角线条
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);

        // 设置相同的画笔宽度
        float strokeWidth = cornerLineWidth;
        strokePaint.setStyle(Paint.Style.STROKE);

        // 首先绘制一个带粗描边的外部形状
        canvas.drawRoundRect(holeRect, cornerRadius, cornerRadius, strokePaint);

        // 然后绘制一个镂空画笔，用于移除内部部分
        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // 水平镂空矩形
        RectF horizontalClear = new RectF(
                left + cornerInset,
                top - strokeWidth,  // 扩展以剪掉描边
                right - cornerInset,  // 与左侧对称
                bottom + strokeWidth  // 扩展以剪掉底部描边
        );
        canvas.drawRect(horizontalClear, clearPaint);

        // 垂直镂空矩形
        RectF verticalClear = new RectF(
                left - strokeWidth,  // 扩展以剪掉描边
                top + cornerInset - strokeWidth,  // 扩展以剪掉描边
                right + strokeWidth,  // 扩展以剪掉描边
                bottom - cornerInset + strokeWidth  // 扩展以剪掉描边
        );
        canvas.drawRect(verticalClear, clearPaint);

        // 恢复图层
        canvas.restoreToCount(layerId);
    }

    public void setCornerStyle(float lineWidth, float cornerInset) {
        this.cornerLineWidth = lineWidth;
        this.cornerInset = cornerInset;

        // 更新画笔宽度
        strokePaint.setStrokeWidth(lineWidth);

        invalidate();
    }

    public void setCornerLineColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /**
     * The target is given as a top-left corner plus a size but is stored as a centre and full
     * size, so each frame grows the hole evenly about that centre.
     */
    public void startHoleAnimation(float targetX, float targetY, float targetWidth, float targetHeight, long duration) {
        // 记录目标区域的中心点与尺寸
        centerX = targetX + targetWidth / 2;
        centerY = targetY + targetHeight / 2;
        holeWidth = targetWidth;
        holeHeight = targetHeight;

        // Cancelling the previous run makes its listener report onAnimationFinished once, through
        // onAnimationCancel. Its cancelled flag then stops onAnimationEnd from reporting a second
        // time.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);

        // Cubic Bezier easing that starts fast and slows towards the end.
        PathInterpolator interpolator = new PathInterpolator(0.33f, 0f, 0.2f, 1f);

        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
                if (holeListener != null) {
                    holeListener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled && holeListener != null) {
                    holeListener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Collapses the hole to a zero-size point at the centre, so the first frame starts
                // with no hole whatever was shown before.
                holeRect.set(centerX, centerY, centerX, centerY);
                if (holeListener != null) {
                    holeListener.onAnimationStarted();
                }
            }
        });
        animator.addUpdateListener(animation -> onAnimatorUpdate(animation));
        animator.start();
    }

    private void onAnimatorUpdate(ValueAnimator animation) {
        // The fraction is already eased by the interpolator. For example, a 300x200 target at
        // (50,100) gives a centre of (200,200), and at 0.5 the rect is (125,150,275,250).
        float progress = animation.getAnimatedFraction();
        if (holeListener != null) {
            holeListener.onAnimationProgress(progress);
        }
        // 计算中心点随进度固定
        float currentWidth = holeWidth * progress;
        float currentHeight = holeHeight * progress;
        float left = centerX - currentWidth / 2;
        float top = centerY - currentHeight / 2;
        holeRect.set(left, top, left + currentWidth, top + currentHeight);
        invalidate();
    }

    /**
     * Sets the hole at once without changing the animation's centre and size fields, so a running
     * animation overwrites it on its next frame.
     */
    public void setHoleRect(float x, float y, float w, float h) {
        holeRect.set(x, y, x + w, y + h);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        overlayColor = color;
        invalidate();
    }

    /**
     * 清除镂空区域
     */
    public void clearHole() {
        centerX = 0;
        centerY = 0;
        holeWidth = 0;
        holeHeight = 0;
        holeRect.set(0, 0, 0, 0);
        invalidate();
    }

    public void setOnHoleAnimationListener(HoleAnimationListener listener) {
        this.holeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 按下的时候判断是否在镂空区域内
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Inside the hole this returns false, so the gesture passes to views beneath. Outside
            // the hole the down event is consumed, and the rest of that gesture then comes to this
            // view.
            return !holeRect.contains(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    public interface HoleAnimationListener {

        void onAnimationStarted();

        void onAnimationProgress(float progress);

        void onAnimationFinished();
    }
}
