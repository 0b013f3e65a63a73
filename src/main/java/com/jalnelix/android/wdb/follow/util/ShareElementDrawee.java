/*
 * Zoomable image view that plays an exit animation. When a target rectangle is set, the image
 * shrinks and moves onto it while fading; otherwise it slides down by the parent's height and
 * fades. Callers set the rectangle with setRectF or convertToPixelRect, and a listener, before
 * startAnimation, which reports each frame's fraction and a single finish. getOffsetAlpha and
 * getMTRANSY read the zoom matrix's vertical offset, so a caller can fade its background while the
 * image is moved.
 */
package com.jalnelix.android.wdb.follow.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;

/**
 * 带Share Element动画的可修改界面
 */
public class ShareElementDrawee extends RegionDecodeZoomableDrawee {
    /**
     * Target rectangle in pixels; null selects the slide-down exit.
     */
    private RectF rectF;
    private ViewPropertyAnimator animator;
    private AnimationListener listener;

    public ShareElementDrawee(Context context) {
        super(context);
    }

    public ShareElementDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareElementDrawee(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * 开始退出动画
     */
    public void startAnimation() {
        // The animator is never cleared, so the exit runs at most once per view.
        if (animator != null) return;
        RectF rect = getRectF();
        animator = animate();
        animator.setInterpolator(new OvershootInterpolator());
        animator.setListener(new Animator.AnimatorListener() {
            private boolean finished;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finished) {
                    return;
                }
                finished = true;
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel also reports onFinish, so the listener is notified whether the
                // animation ends or is cut short, once either way.
                if (finished) {
                    return;
                }
                finished = true;
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame forwards the animator's current fraction to the listener.
                float per = animation.getAnimatedFraction();
                if (listener != null) {
                    listener.onUpdate(per);
                }
            }
        });
        if (rect != null) { // 如果有Share Element转场
            animateToRect();
        } else { //没有Share Element转场
            fadeOutToBottom();
        }
        // This replaces the overshoot interpolator set above, so the exit accelerates gently and
        // does not overshoot.
        animator.setInterpolator(new AccelerateInterpolator(0.1f));
        animator.start();
    }

    /**
     * 滑动到底部消失
     */
    private void fadeOutToBottom() {
        RectF rect = getZoomableGestureHelper().getParentSize();
        // Moving down by the full parent height takes the image off the bottom edge while it fades
        // over 300 ms.
        animator.setDuration(300)
                .alpha(0f)
                .translationYBy(rect.height());
    }

    /**
     * ShareElement动画
     */
    private void animateToRect() {
        getZoomableGestureHelper().getParentSize();
        RectF originRect = getZoomableGestureHelper().getChildBounds();
        RectF rect = getRectF();
        // Scale and move map the child's current bounds onto the target. For child
        // (0,0)-(1000,2000) and target (100,200)-(300,400), scaleX is 0.2 and scaleY is 0.1; moveX
        // is 200 − 500 = −300 and moveY is 300 − 1000 = −700, the offsets between the two centres.
        float scaleX = rect.width() / originRect.width();
        float scaleY = rect.height() / originRect.height();
        float moveY = (rect.top + rect.height() / 2) - (originRect.top) - originRect.height() / 2;
        float moveX = (rect.left + rect.width() / 2) - (originRect.left) - originRect.width() / 2;
        animator.setDuration(300)
                .translationY(moveY)
                .translationX(moveX)
                .alpha(0f)
                .scaleX(scaleX)
                .scaleY(scaleY);
    }

    /**
     * 将dp转化法像素坐标
     */
    public RectF convertToPixelRect(RectF rect) {
        float left = rect.left;
        float top = rect.top;
        float width = rect.width();
        float height = rect.height();
        // dpToPx adds 0.5 to each value: at density 2, left 10 and width 30 become 20.5 and 60.5,
        // so right is 81.
        left = this.dpToPx(getContext(), left);
        top = this.dpToPx(getContext(), top);
        width = this.dpToPx(getContext(), width);
        height = this.dpToPx(getContext(), height);
        // The result is also stored as the target, so a later startAnimation takes the
        // share-element path.
        this.rectF = new RectF(left, top, left + width, top + height);
        return rectF;
    }

    /**
     * @return 背景透明度
     */
    public int getOffsetAlpha() {
        Matrix matrix = getZoomMatrix();
        float[] data = new float[9];
        matrix.getValues(data);
        // Index 5 is the matrix's vertical translation. For example, an offset of −150 px gives
        // progress 0.5 and alpha (int) 127.5 = 127, and an offset of 300 px or more gives 0.
        double progress = Math.abs(data[5] / 300.0);
        if (progress > 1.0) {
            progress = 1.0;
        }
        if (progress < 0) {
            progress = 0.0;
        }
        return (int) ((1 - progress) * 255);
    }

    /**
     * @return 偏移Y
     */
    public double getMTRANSY() {
        Matrix matrix = getZoomMatrix();
        float[] data = new float[9];
        matrix.getValues(data);

        return data[5];
    }

    /**
     * dp转取像素
     */
    private float dpToPx(Context context, float dp) {
        return (dp * context.getResources().getDisplayMetrics().density) + 0.5f;
    }

    /**
     * Receives per-frame progress and a single finish call from startAnimation.
     */
    public interface AnimationListener {
        void onFinish();

        void onUpdate(float per);
    }
}
