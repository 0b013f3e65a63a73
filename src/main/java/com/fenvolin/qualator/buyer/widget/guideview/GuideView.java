package com.fenvolin.qualator.buyer.widget.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A first-use guide over the whole page: the page is darkened except a hole around the target view, and
 * the style's tip sits beside the hole. A touch closes it (touches in the hole, or outside it when
 * allowed, also reach the page).
 */
public class GuideView {

    private static final int MAX_LOCATION_CHECKS = 20;
    private static final long CHECK_DELAY_MILLIS = 50L;

    private final Configuration configuration;
    private final GuideBuilder.Style style;
    private final GuideBuilder.OnVisibilityChangedListener listener;
    private boolean checkLocation;
    private MaskLayout mask;

    GuideView(Configuration configuration, GuideBuilder.Style style, GuideBuilder.OnVisibilityChangedListener listener) {
        this.configuration = configuration;
        this.style = style;
        this.listener = listener;
    }

    /** True: wait until the target has been laid out on screen before showing. */
    public void setCheckLocation(boolean checkLocation) {
        this.checkLocation = checkLocation;
    }

    public void show(final Activity activity) {
        show(activity, 0);
    }

    private void show(final Activity activity, final int attempt) {
        if (activity == null || activity.isFinishing() || mask != null) {
            return;
        }
        final View target = configuration.targetView;
        if (checkLocation && target != null && (target.getWidth() == 0 || !target.isShown())) {
            if (attempt < MAX_LOCATION_CHECKS) {
                target.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show(activity, attempt + 1);
                    }
                }, CHECK_DELAY_MILLIS);
            }
            return;
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        mask = new MaskLayout(activity);
        content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShown();
        }
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) {
            parent.removeView(mask);
        }
        mask = null;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public boolean isShowing() {
        return mask != null;
    }

    private final class MaskLayout extends FrameLayout {

        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole = new RectF();
        private final View tip;

        MaskLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            maskPaint.setColor(Color.argb(configuration.maskAlpha, 0, 0, 0));
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            tip = style == null ? null : style.getView(LayoutInflater.from(context));
            if (tip != null) {
                addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }

        private void updateHole() {
            View target = configuration.targetView;
            if (target == null) {
                hole.setEmpty();
                return;
            }
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            float left = targetLocation[0] - ownLocation[0] - configuration.paddingLeft;
            float top = targetLocation[1] - ownLocation[1] - configuration.paddingTop;
            hole.set(left, top, left + target.getWidth() + configuration.paddingLeft + configuration.paddingRight,
                    top + target.getHeight() + configuration.paddingTop + configuration.paddingBottom);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            updateHole();
            if (tip != null && !hole.isEmpty()) {
                int x = (int) hole.left + style.getXOffset();
                x = Math.max(0, Math.min(x, getWidth() - tip.getMeasuredWidth()));
                int y = style.getAnchor() == GuideBuilder.ANCHOR_ABOVE
                        ? (int) hole.top - tip.getMeasuredHeight() - style.getYOffset()
                        : (int) hole.bottom + style.getYOffset();
                tip.layout(x, y, x + tip.getMeasuredWidth(), y + tip.getMeasuredHeight());
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (!hole.isEmpty()) {
                float radius = configuration.cornerRadius;
                canvas.drawRoundRect(hole, radius, radius, holePaint);
            }
            super.dispatchDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean inHole = hole.contains(event.getX(), event.getY());
            boolean passThrough = inHole ? !configuration.ignoreOverlap : configuration.outsideClickable;
            int action = event.getActionMasked();
            boolean closes = passThrough ? action == MotionEvent.ACTION_DOWN : action == MotionEvent.ACTION_UP;
            if (closes && configuration.dismissOnTouch) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
            // A touch the guide lets through goes on to the page below.
            return !passThrough;
        }
    }
}
