/*
 * Lays out a side drawer on the right that always leaves its edge strip visible over the main
 * content; the drawer can be dragged or flung open and closed, or moved by open/close. Children
 * are taken by position in onMeasure: content at 0, a dimming mask at 1, and the drawer at 2,
 * whose own first two children are the edge strip and the secondary panel. ViewDragHelper drives
 * the drag; onViewPositionChanged turns the drawer's left edge into slideOffset, which sets the
 * mask's alpha and visibility. computeScroll steps the settle animation frame by frame. A
 * DrawerListener receives open/closed changes together with a source code. A mask set to INVISIBLE
 * turns off all of this mask handling and makes isOpen report false.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

public class HomeDrawerLayout extends ViewGroup {
    private ViewDragHelper dragHelper;
    private ViewGroup drawerView;
    private View maskView;
    private View contentView;
    private View drawerEdgeView;
    private View drawerSecondaryView;
    private ObjectAnimator shakeAnimator;

    /**
     * The fraction of the drawer's width that lies inside the content: 1 when fully open, and
     * above 0 while collapsed, since the edge strip stays visible.
     */
    private float slideOffset = 0;
    /**
     * True only while onLayout runs; while it is set, requestLayout calls are dropped.
     */
    private boolean inLayout = false;
    /**
     * Makes the drawer collapsed on the first layout after each attach or detach; later layouts
     * keep the drawer wherever it was left.
     */
    private boolean firstLayout = true;

    private DrawerListener drawerListener = null;

    /**
     * Source codes passed to DrawerListener: open passes SOURCE_API, a drag release passes
     * SOURCE_DRAG, and close() with no argument passes SOURCE_CLOSE_API.
     */
    public static final int SOURCE_API = 0;
    public static final int SOURCE_DRAG = 1;
    public static final int SOURCE_SETTLE = 2;
    public static final int SOURCE_CLOSE_API = -1;

    public HomeDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // With content 1080, edge strip 60 and drawer 400, left is clamped to the range
                // 680 to 1020. 680 is fully open and 1020 shows only the strip.
                if (child == drawerView) {
                    int contentWidth = contentView.getMeasuredWidth();
                    int minLeft = contentWidth - drawerEdgeView.getMeasuredWidth();
                    int drawTotalWidth = drawerView.getMeasuredWidth();
                    return Math.min(minLeft, Math.max(left, contentWidth - drawTotalWidth));
                }
                // Every other child is pinned to x = 0 while dragged, but tryCaptureView never
                // captures another child anyway.
                return 0;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return super.clampViewPositionVertical(child, top, dy);
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == drawerView;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                // Dragging from the right screen edge captures the drawer even when the touch did
                // not start on it.
                dragHelper.captureChildView(drawerView, pointerId);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == drawerView) {
                    int contentWidth = contentView.getWidth();
                    int edgeViewWidth = drawerEdgeView.getWidth();
                    int edgeOpenViewWidth = drawerView.getWidth();
                    // The fraction of the drawer inside the content. With content 1080, a drawer
                    // 400 wide and left 900, it is 180 / 400 = 0.45.
                    float maskViewVisibleRate = (contentView.getWidth() - releasedChild.getLeft()) * 1.0f / releasedChild.getWidth();
                    // Here isOpen is true when the drawer settles back to the collapsed position:
                    // on a rightward fling, or on a release without velocity with under half the
                    // drawer showing. The 0.45 example therefore collapses to 1020. The listener
                    // and the mask's clickability get the inverse value.
                    boolean isOpen = xvel > 0 || (xvel == 0 && maskViewVisibleRate < .5f);
                    int remainWidth = !isOpen ? contentWidth - edgeOpenViewWidth : contentWidth - edgeViewWidth;
                    dragHelper.settleCapturedViewAt(remainWidth, releasedChild.getTop());
                    if (drawerListener != null) {
                        drawerListener.onDrawerStateChanged(!isOpen, SOURCE_DRAG);
                    }
                    maskView.setClickable(!isOpen);
                    invalidate();
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (changedView == drawerView) {
                    // For the same sizes, left 680 gives 400 / 400 = 1 and left 1020 gives 60 /
                    // 400 = 0.15. The mask is marked GONE only when the offset is exactly 0.
                    int rightGap = contentView.getWidth() - left;
                    int totalWidth = drawerView.getWidth();
                    slideOffset = rightGap * 1.0f / totalWidth;
                    if (maskView.getVisibility() != View.INVISIBLE) {
                        maskView.setAlpha(slideOffset);
                        if (floatsEqual(slideOffset, 0)) {
                            maskView.setVisibility(View.GONE);
                        } else {
                            maskView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range lets ViewDragHelper count horizontal movement over the drawer as
                // a drag, even when the touch lands on clickable children.
                return child == drawerView ? drawerSecondaryView.getWidth() : 0;
            }
        });
        // Reports right-edge swipes to onEdgeDragStarted.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_RIGHT);
    }

    /**
     * Built lazily on the first call and reused afterwards. It does nothing until onMeasure has
     * found the edge view.
     */
    public void startShakeAnimation() {
        if (drawerEdgeView == null) return;
        if (shakeAnimator == null) {
            // Moves the edge strip 0, 10, 0, 10, 0 px along x over 5000 ms, then plays in reverse,
            // repeating without end.
            Keyframe k0 = Keyframe.ofFloat(0f, 0f);
            Keyframe k1 = Keyframe.ofFloat(0.25f, 10);
            Keyframe k2 = Keyframe.ofFloat(0.5f, 0f);
            Keyframe k3 = Keyframe.ofFloat(0.75f, 10);
            Keyframe k4 = Keyframe.ofFloat(1f, 0f);
            PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, k0, k1, k2, k3, k4);
            shakeAnimator = ObjectAnimator.ofPropertyValuesHolder(drawerEdgeView, holder);
            shakeAnimator.setDuration(5000);
            shakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
            shakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        shakeAnimator.start();
    }

    public void stopShakeAnimation() {
        if (shakeAnimator != null) {
            shakeAnimator.end();
        }
    }

    /**
     * Replaces the animator that startShakeAnimation would build or reuse.
     */
    public void setAnim(ObjectAnimator anim) {
        shakeAnimator = anim;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        // Children are looked up on every measure pass and are expected in this order, each with
        // MarginLayoutParams. The generateLayoutParams overrides supply those for children added
        // by this layout.
        contentView = getChildAt(0);
        maskView = getChildAt(1);
        drawerView = (ViewGroup) getChildAt(2);
        drawerEdgeView = drawerView.getChildAt(0);
        drawerSecondaryView = drawerView.getChildAt(1);

        // 测量主内容
        MarginLayoutParams contentLP = (MarginLayoutParams) contentView.getLayoutParams();
        int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - contentLP.leftMargin - contentLP.rightMargin, MeasureSpec.EXACTLY);
        int contentHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - contentLP.topMargin - contentLP.bottomMargin, MeasureSpec.EXACTLY);
        contentView.measure(contentWidthSpec, contentHeightSpec);

        // 测量遮挡层
        MarginLayoutParams maskLP = (MarginLayoutParams) maskView.getLayoutParams();
        int maskWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - maskLP.leftMargin - maskLP.rightMargin, MeasureSpec.EXACTLY);
        int maskHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - maskLP.topMargin - maskLP.bottomMargin, MeasureSpec.EXACTLY);
        maskView.measure(maskWidthSpec, maskHeightSpec);

        // 测量抽屉内容
        MarginLayoutParams drawerLP = (MarginLayoutParams) drawerView.getLayoutParams();
        // Unlike the content and the mask, which are forced to the full size minus margins, the
        // drawer honours its own width and height from its layout params.
        int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec, drawerLP.leftMargin + drawerLP.rightMargin, drawerLP.width);
        int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec, drawerLP.topMargin + drawerLP.bottomMargin, drawerLP.height);
        drawerView.measure(drawerWidthSpec, drawerHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        // 布局主内容
        MarginLayoutParams contentLP = (MarginLayoutParams) contentView.getLayoutParams();
        contentView.layout(contentLP.leftMargin, contentLP.topMargin,
                contentLP.leftMargin + contentView.getMeasuredWidth(), contentLP.topMargin + contentView.getMeasuredHeight());

        // 布局遮挡层
        MarginLayoutParams maskLP = (MarginLayoutParams) maskView.getLayoutParams();
        maskView.layout(maskLP.leftMargin, maskLP.topMargin,
                maskLP.leftMargin + maskView.getMeasuredWidth(), maskLP.topMargin + maskView.getMeasuredHeight());

        // 布局抽屉内容
        MarginLayoutParams drawerLP = (MarginLayoutParams) drawerView.getLayoutParams();
        int alignLeft;
        // On the first layout the drawer sits so that only its edge strip shows. After that its
        // current left is kept, so relayouts do not undo a drag or a settle.
        if (firstLayout) {
            alignLeft = contentView.getMeasuredWidth() - drawerEdgeView.getMeasuredWidth();
        } else {
            alignLeft = drawerView.getLeft();
        }
        drawerView.layout(alignLeft, drawerLP.topMargin,
                alignLeft + drawerView.getMeasuredWidth(), drawerLP.topMargin + drawerView.getMeasuredHeight());

        // Runs before firstLayout is cleared, because the mask refresh it does happens only on the
        // first layout.
        updateMaskVisibility();
        inLayout = false;
        firstLayout = false;
    }

    @Override
    public void requestLayout() {
        // Child layout calls made inside onLayout would otherwise ask this view for another layout
        // pass.
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both detach and re-attach bring back the collapsed starting position.
        firstLayout = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    private void updateMaskVisibility() {
        // An INVISIBLE mask is left untouched, and outside the first layout nothing is changed.
        if (maskView.getVisibility() == View.INVISIBLE) return;
        if (firstLayout && maskView != null) {
            maskView.setAlpha(slideOffset);
            if (floatsEqual(slideOffset, 0)) {
                maskView.setVisibility(View.GONE);
            } else {
                maskView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming to this view, so the drag helper
        // sees the moves and the release.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // 若成功滑动过程中动画未结束
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default and converted params are always MarginLayoutParams, which the casts in onMeasure
        // and onLayout depend on.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    private boolean floatsEqual(float a, float b) {
        // The difference must be below the smallest positive float, so in practice only exactly
        // equal values match.
        return Math.abs(a - b) < Float.MIN_VALUE;
    }

    public boolean isOpen() {
        try {
            // Before the first measure maskView is null, and the resulting exception yields false.
            return maskView.getVisibility() != View.INVISIBLE && floatsEqual(slideOffset, 1);
        } catch (Exception ignored) {
            return false;
        }
    }

    public void open() {
        if (isOpen()) return;
        // Set ahead of the slide; as the drawer moves, onViewPositionChanged overwrites the value
        // with the real offset.
        slideOffset = 1;
        // Slides to the fully open position, content width minus drawer width, and computeScroll
        // then animates the move.
        dragHelper.smoothSlideViewTo(drawerView,
                contentView.getWidth() - drawerView.getWidth(), drawerView.getTop());
        if (drawerListener != null) {
            drawerListener.onDrawerStateChanged(true, SOURCE_API);
        }
        maskView.setClickable(true);
        invalidate();
    }

    public void close(int source) {
        // Does nothing unless the drawer is fully open, so a drawer that is only partly open
        // cannot be closed this way.
        if (!isOpen()) return;
        slideOffset = 0;
        dragHelper.smoothSlideViewTo(drawerView,
                contentView.getWidth() - drawerEdgeView.getWidth(), drawerView.getTop());
        if (drawerListener != null) {
            drawerListener.onDrawerStateChanged(false, source);
        }
        maskView.setClickable(false);
        invalidate();
    }

    public void close() {
        close(SOURCE_CLOSE_API);
    }

    public void setOnDrawerListener(DrawerListener listener) {
        drawerListener = listener;
    }

    public interface DrawerListener {
        void onDrawerStateChanged(boolean isOpen, int source);
    }
}
