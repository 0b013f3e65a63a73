/*
 * A vertical layout that first scrolls itself by up to the over view's height and then passes
 * leftover vertical movement to a scrollable view found inside the nest view. It is a
 * nested-scroll parent for that view's scrollable descendants, and a nested-scroll child that
 * offers each delta to its own ancestors before and after using it. performNestedScroll is the one
 * place where a delta is split between ancestors, the layout and the target. The touch callbacks
 * share downY, lastY, the slop flags and a VelocityTracker, and a release can start a fling that
 * computeScroll replays frame by frame through the same split. onMeasure sizes the nest view so
 * that it and the other children fill the height once the over view has scrolled out.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.EdgeEffectCompat;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.ScrollerCompat;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.lib.design.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import melrelor.log.Logger2;

/**
 * 特殊的嵌套滚动容器
 * <p>
 * 该容器内有两个 View
 * 举例来描述该容器 <code>A</code> 与 <code>B</code> 若对外表现为一个整体则 <code>A</code> 或 <code>B</code> 都有可能会被隐藏在外，
 * 且这些隐藏掉的内容都可通过对外的滚动被消费掉。换句话说，容器内的内容可以通过滚动被消费掉。
 * 通常情况下，<code>A</code> 在上 ，<code>B</code> 在下。当 <code>A</code> 被滚动出去之后，此时的用户手势就会滚动 <code>B</code> ，
 * 若 <code>B</code> 在未滚动的情况下也可消费纵向滚动事件，那么该布局对自身的滚动就会停止只滚动 <code>B</code> 。
 * <p>
 * 该布局通常可使用在有二级吸顶效果的场景中。
 */
public class NestedSmoothOverLayout extends LinearLayout implements NestedScrollingChild, NestedScrollingParent {

    /**
     * In normal mode, once the layout is fully scrolled and the target is not at its top,
     * performNestedScroll sends deltas straight to the target or to the bottom glow.
     */
    @ScrollMode
    public static final int SCROLL_MODE_NORMAL = 0;
    /**
     * Over mode skips that shortcut, so every delta goes through the clamped self-scroll path
     * first.
     */
    public static final int SCROLL_MODE_OVER = 1;

    @IntDef({SCROLL_MODE_NORMAL, SCROLL_MODE_OVER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollMode{}

    /**
     * Set from the ld_scroll_mode attribute in the constructor; a missing attribute gives 0, which
     * is normal mode.
     */
    private int scrollMode = SCROLL_MODE_NORMAL;

    /**
     * Tracks the axes accepted from descendants through onNestedScrollAccepted.
     */
    private final NestedScrollingParentHelper parentHelper;
    /**
     * Forwards this layout's own scrolls and flings to its ancestors through the dispatch methods.
     */
    private final NestedScrollingChildHelper childHelper;

    // 容纳 View
    private View overView, nestView;
    /**
     * Read from ld_overView and ld_nestView. -1 means the attribute is absent and makes the
     * constructor throw. onFinishInflate resolves both ids to views.
     */
    private int overViewId, nestViewId;

    // 记录 ACTION_DOWN 时刻的坐标
    private float downY;

    // 记录 ACTION_MOVE 时刻的坐标
    private float lastX, lastY;

    /**
     * Set in onInterceptTouchEvent once a drag outside nested scrolling passes touchSlop. From
     * then on the layout owns the gesture, and on release it may fling. Cleared by
     * resetTouchState.
     */
    private boolean shouldIntercept;

    /**
     * Obtained on a gesture's first event and recycled in resetTouchState, so hasVelocityTracker
     * doubles as "a touch gesture is in progress".
     */
    private VelocityTracker velocityTracker;
    /**
     * Uses the paging touch slop, shared by the intercept, drag and accumulated-delta checks.
     */
    private final int touchSlop;
    private final int maxFlingVelocity, minFlingVelocity;

    /**
     * Used only for flings. Each fling starts at y 0, and computeScroll applies the difference
     * from lastFlingY every frame.
     */
    private final ScrollerCompat scroller;
    /**
     * Must be 0 when a fling starts; abortScroll resets it so that the first frame delta equals
     * the scroller position.
     */
    private int lastFlingY;

    /**
     * Pulled in pullEdgeEffect, absorbed from fling velocity in computeScroll, released in
     * resetTouchState and drawn in draw.
     */
    private final EdgeEffectCompat topEdgeEffect, bottomEdgeEffect;

    // 五次方缓动插值器（Interpolator）
    static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Computes f(t) = (t-1)^5 + 1, which is steep at the start and flat at t=1. For
            // example, t=0.5 gives 1 - 0.03125 = 0.96875, so most of the distance is covered in
            // the first half.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;//五次方衰减函数
        }
    };

    /**
     * isSlopReached is set in performNestedScroll once unconsumed movement during a touch adds up
     * to touchSlop. isDragged is set in dispatchTouchEvent once the finger is more than touchSlop
     * from downY.
     */
    private boolean isSlopReached, isDragged;

    // 记录当前的滚动目标
    private View nestedTarget;
    /**
     * Sum of unconsumed dy during a touch until the slop is reached. It is reset when a nested
     * scroll starts or stops and on touch reset.
     */
    private int accumulatedDy;
    /**
     * isNestedScrolling spans accepted nested scrolls from a descendant. isNestedStarted records
     * that an upward nested scroll was started, so onStopNestedScroll stops it only once and
     * onInterceptTouchEvent defers to super meanwhile.
     */
    private boolean isNestedScrolling, isNestedStarted;

    public NestedSmoothOverLayout(Context context) {
        this(context, null);
    }

    public NestedSmoothOverLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedSmoothOverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NestedSmoothOverLayout, defStyleAttr, 0);
        overViewId = ta.getResourceId(R.styleable.NestedSmoothOverLayout_ld_overView, -1);
        nestViewId = ta.getResourceId(R.styleable.NestedSmoothOverLayout_ld_nestView, -1);
        int scrollMode = ta.getInt(R.styleable.NestedSmoothOverLayout_ld_scroll_mode, 0);
        setScrollMode(scrollMode);
        ta.recycle();

        // 需要绘制边缘效果
        setWillNotDraw(false);
        // 限定仅能纵向排列
        setOrientation(LinearLayout.VERTICAL);

        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);

        // Turns on the child role so that the dispatch calls in performNestedScroll reach
        // ancestors.
        setNestedScrollingEnabled(true);

        // pullEdgeEffect and draw act only while the vertical fading edge is enabled; a zero fade
        // length keeps the flag on without drawing a fade.
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(0);

        // Both ids are required. A missing one throws here, before the slop, velocity, scroller
        // and glow fields are set.
        if (overViewId == -1 || nestViewId == -1) {
            throw new IllegalArgumentException("必须指定 overViewId 和 nestViewId");
        }

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        // Flings follow the quintic curve above.
        scroller = ScrollerCompat.create(getContext(), SCROLL_INTERPOLATOR);

        topEdgeEffect = new EdgeEffectCompat(context);
        bottomEdgeEffect = new EdgeEffectCompat(context);
    }

    public void setScrollMode(@ScrollMode int scrollMode) {
        this.scrollMode = scrollMode;
    }

    /**
     * 获取顶部视图 {@linkplain View}
     *
     * @return 之前指定的顶部视图
     */
    public View getOverView() {
        return overView;
    }

    /**
     * 获取底部视图 {@linkplain View}
     *
     * @return 之前指定的底部视图
     */
    public View getNestView() {
        return nestView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Being clickable, the over view takes ACTION_DOWN as a child. Later moves over it
        // therefore still pass through onInterceptTouchEvent, where a drag past touchSlop is taken
        // over.
        overView = findViewById(overViewId);
        overView.setClickable(true);
        // onMeasure measures the nest view without a null check, so the id must resolve inside
        // this layout.
        nestView = findViewById(nestViewId);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        Logger2.error("onStartNestedScroll");
        // The exact equality refuses combined axis masks. Only scrolls coming through the nest
        // view, from a view of a type accepted by isNestedScrollTarget, are taken.
        boolean can = child == getNestView() && isNestedScrollTarget(target) && nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
        if (can) {
            isNestedScrolling = true;
            // The steps run in order: stop any fling so its leftover frames do not fight the new
            // gesture, start the upward nested scroll, and cache the target so that
            // getNestedTargetView returns it directly.
            accumulatedDy = 0;
            // 停止滚动
            abortScroll();
            // 向上开始嵌套滚动并记录滚动目标
            startNestedScroll(nestedScrollAxes);
            nestedTarget = target;
            target.setVerticalFadingEdgeEnabled(false);
            isNestedStarted = true;
            return true;
        }
        return false;
    }

    /**
     * Calls the superclass directly, so unlike the overridden scrollTo it does no nested dispatch,
     * no clamping and no target scrolling.
     */
    public void scrollToTop() {
        super.scrollTo(0, 0);
    }

    /**
     * Moves to any position without clamping or nested dispatch.
     */
    public void superScrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Clears the delta sum so the next gesture's slop check starts from zero.
        isNestedScrolling = false;
        accumulatedDy = 0;
        // 结束向上分发的嵌套滚动
        if (isNestedStarted) {
            isNestedStarted = false;
            stopNestedScroll();
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * Leftover from the target's own scroll is ignored, so all sharing with this layout happens in
     * the pre-scroll.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    /**
     * Passes false for scrollChild, so this layout and its ancestors take what they can into
     * consumed[1] and the target scrolls only the remainder itself.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // 先给自己滚动的机会，此处不滚动子View
        performNestedScroll(dy, consumed, false);

        final int dyConsumed = consumed[1];
    }

    /**
     * Also true when there is no target. pullEdgeEffect uses it to leave the top glow off when the
     * target is a SwipeRefreshLayout.
     */
    private boolean isNestedTargetNotSwipeRefresh() {
        View nestedTargetView = getNestedTargetView();
        return nestedTargetView == null || !(nestedTargetView instanceof SwipeRefreshLayout);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Returning true claims every pre-fling, so the target never flings itself; any fling is
     * started by dispatchTouchEvent on release.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // 对应滑动事件失效
        return true;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    /**
     * Ignores dx. The amount consumed is collected into a throwaway array.
     */
    @Override
    public void scrollBy(int dx, int dy) {
        performNestedScroll(dy, new int[2], true);
    }

    /**
     * Turns the absolute y into a delta and ignores x. For example, at scrollY 100, scrollTo(0,
     * 40) performs a delta of -60.
     */
    @Override
    public void scrollTo(int x, int y) {
        performNestedScroll(y - getScrollY(), new int[2], true);
    }

    void performNestedScroll(int dy, int[] consumed, boolean scrollChild) {
        View nestedTargetView = getNestedTargetView();
        // Blocking applies only outside nested scrolling, and only when the target is a
        // NestedSmoothSwipeRefreshLayout whose shouldBlockScroll() returns true.
        boolean needStopScroll = !isNestedScrolling && nestedTargetView != null && nestedTargetView instanceof NestedSmoothSwipeRefreshLayout && ((NestedSmoothSwipeRefreshLayout) nestedTargetView).shouldBlockScroll();
        if (needStopScroll) {
            // 非嵌套滚动时，目标要求阻止滚动则直接返回
            return;
        }

        int[] mConsumed = new int[2];

        // Ancestors get the first share. consumed[1] is overwritten rather than added to, and if
        // they take all of dy nothing else moves.
        if (dispatchNestedPreScroll(0, dy, mConsumed, null)) {
            consumed[1] = mConsumed[1];
            if (consumed[1] == dy) return;
        }
        final int dyUnconsumed = dy - consumed[1];
        // Counts only during a touch, while the tracker exists. Fling frames run after
        // resetTouchState and do not touch the slop state.
        if (hasVelocityTracker() && !isSlopReached) {
            accumulatedDy += dyUnconsumed;
            isSlopReached = touchSlop <= Math.abs(accumulatedDy);
        }
        int range = computeVerticalScrollRange();
        // 自身已滚满且目标未在顶部时，只滚动子View
        if (scrollMode == SCROLL_MODE_NORMAL && getScrollY() == range && !isAtTop()) {
            // With no target, isAtTop is false, so this branch runs and nothing moves. Otherwise,
            // at the target's bottom the delta may pull the bottom glow. If it does not, and
            // scrollChild is set, the target scrolls by the delta.
            boolean isOver = false;
            if (isAtBottom()) {
                isOver = pullEdgeEffect(dyUnconsumed);
            }
            if (!isOver && scrollChild && nestedTargetView != null) {
                nestedTargetView.scrollBy(0, dyUnconsumed);
            }
            return;
        }

        // Clamps the layout to 0..range. With range 300, scrollY 280 and dy 50, newScrollY is 330,
        // so it becomes 30 and dyToScroll becomes 20, ending at 300. With scrollY 10 and dy -30,
        // dyToScroll becomes -10, ending at 0.
        int newScrollY = getScrollY() + dyUnconsumed;
        int dyToScroll = dyUnconsumed;
        // 以下 if 语句将 dyToScroll 赋上正确的值
        if (getScrollY() >= range && newScrollY >= range) {
            // 实际上未滚动
            dyToScroll = 0;
        } else if (newScrollY > range) {
            newScrollY -= range;
            dyToScroll -= newScrollY;
        } else if (newScrollY < 0) {
            dyToScroll -= newScrollY;
        }

        // 自身滚动并记录消费量
        if (dyToScroll != 0) {
            // Calls the superclass scrollTo because the overridden one would re-enter this method.
            super.scrollTo(getScrollX(), getScrollY() + dyToScroll);
            consumed[1] += dyToScroll;
        }

        // Reports what was used and what was left. The target gets the leftover only when no
        // ancestor takes it here, no ancestor took anything in the pre-scroll, and scrollChild is
        // set.
        if (!dispatchNestedScroll(0, dyToScroll, 0, dyUnconsumed - dyToScroll, null)) {
            // 剩下的
            int diffY = dyUnconsumed - dyToScroll;

            if (mConsumed[1] == 0 && diffY != 0 && scrollChild && nestedTargetView != null) {
                nestedTargetView.scrollBy(0, diffY);
            }
        }
    }

    /**
     * True only while a touch gesture is in progress.
     */
    boolean hasVelocityTracker() {
        return velocityTracker != null;
    }

    // 获取滚动中的视图
    private View getNestedTargetView() {
        // Returns the cached target while it is still attached. When the cache is null or the view
        // has no parent, it searches again: first the current ViewPager page or the nest view,
        // then that view itself if it is a target type, otherwise its first scrollable descendant.
        Log.e("getNestedTargetView","start getNestedTargetView");
        // 判断当前保存的滚动目标是否有效
        if (nestedTarget == null || nestedTarget.getParent() == null) {
            ViewGroup group = null;
            // 若为 ViewPager 则获取其当前可见界面上的可滚动 ViewGroup
            if (nestView instanceof ViewPager) {
                ViewPager vp = (ViewPager) nestView;
                // The pages are laid side by side, so the shown page is the child whose left edge
                // equals the pager's scrollX. For example, with 1080 px pages and scrollX 1080,
                // that is the page at left 1080.
                int scrollX = vp.getScrollX();
                int i = 0;
                for (; i < vp.getChildCount(); i++) {
                    View childAt = vp.getChildAt(i);
                    if (vp.getChildAt(i).getLeft() == scrollX) {
                        // Pages are cast to ViewGroup, so each page's root must be a ViewGroup.
                        group = (ViewGroup) childAt;
                        break;
                    }
                }
                // When no page edge matches, for example mid-swipe, it returns null with nothing
                // cached, so the next call searches again.
                if (group == null) return null;
            } else {
                group = (ViewGroup) nestView;
            }
            // 若当前的 Item 本身可嵌套滚动则直接保存
            if (isNestedScrollTarget(group)) nestedTarget = group;
            else {
                // 否则需遍历其所有子视图获取其中可滚动的视图
                nestedTarget = findScrollableChild(group);
            }
            Log.e("getNestedTargetView","finded mNestedTargetView "+nestedTarget);
        }
        Log.d("getNestedTargetView","return mNestedTargetView "+nestedTarget);
        return nestedTarget;
    }

    /**
     * 获取传入的容器下的可滚动 View
     *
     * @param parent 父容器
     * @return 可滚动 View
     */
    private View findScrollableChild(ViewGroup parent) {
        // Searches depth-first in child order and returns the first visible view of a target type.
        // A hidden match is not taken, but its children are still searched.
        View target = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isNestedScrollTarget(child) && child.getVisibility() == View.VISIBLE) target = child;
            else if (child instanceof ViewGroup)
                target = findScrollableChild((ViewGroup) child);
            if (target != null) break;
        }
        return target;
    }

    /**
     * 该方法用于处理 {@linkplain EdgeEffectCompat} 滑动到边缘的情况
     *
     * @param disY 手势滑动的距离
     * @return true 为处理完毕 EdgeEffectCompat 相关事件
     */
    private boolean pullEdgeEffect(float disY) {
        // totalDis is where the layout would be after the delta. Below 0 pulls the top glow; past
        // the range with the target at its bottom pulls the bottom glow. The pull is disY as a
        // fraction of the height, so 40 px on a 1000 px layout is 0.04.
        if (disY != 0 && isVerticalFadingEdgeEnabled()) {
            int totalDis = (int) (getScrollY() + disY);
            try {
                if (totalDis < 0 && isNestedTargetNotSwipeRefresh()) {
                    return topEdgeEffect.onPull(disY / getHeight());
                } else if (totalDis > computeVerticalScrollRange() && isAtBottom()) {
                    return bottomEdgeEffect.onPull(disY / getHeight());
                }
                return false;
            } finally {
                // Runs on every return path and keeps frames coming while either glow is still
                // animating.
                if (!topEdgeEffect.isFinished() || !bottomEdgeEffect.isFinished()) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Created on a gesture's first event and recycled by resetTouchState on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling.
                abortScroll();
                Logger2.debug("dispatchTouchEvent ACTION_DOWN");
                lastY = downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger2.debug("dispatchTouchEvent ACTION_MOVE");
                final float y = event.getY();
                // Measured from the down point, not from the last move, so isDragged reflects
                // total travel.
                final int dy = (int) (y - downY);
                if (!isDragged && Math.abs(dy) > touchSlop) isDragged = true;
                // 超过滑动阈值后固定横向坐标，只保留纵向移动
                if (isSlopReached) {
                    // Once the slop is reached, x is pinned to lastX, the last x seen before that
                    // point, so children receive a purely vertical move. The early return leaves
                    // lastX unchanged.
                    event.setLocation(lastX, y);
                    return super.dispatchTouchEvent(event);
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger2.debug("dispatchTouchEvent ACTION_UP|ACTION_CANCEL");
                // Flings only after an accepted nested scroll that was dragged, or after this
                // layout intercepted the gesture.
                if ((isNestedStarted && isDragged) || shouldIntercept) {
                    // The velocity is in pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int initialVelocity = (int) velocityTracker.getYVelocity();
                    // The y velocity is negated: a downward finger (positive velocity) moves the
                    // scroll position toward the top. The fling needs ancestors not to claim it, a
                    // speed above the minimum, the slop reached and room to scroll up. At the
                    // target's bottom it also needs a downward finger or room below.
                    if (!childHelper.dispatchNestedPreFling(0, -initialVelocity) &&
                            Math.abs(initialVelocity) > minFlingVelocity && isSlopReached &&
                            canScrollVertically(-1) &&
                            (!isAtBottom() || initialVelocity > 0 || canScrollVertically(1))) {
                        Log.e("xxxcccvvvzzz","-------------------------- fling");
                        // Runs from 0 with unbounded limits; computeScroll does the bounding by
                        // splitting each frame delta.
                        scroller.fling(0, 0, 0, -initialVelocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                // The target stays cached during a fling; computeScroll clears it when the fling
                // ends with no touch active.
                if (scroller.isFinished()) {
                    nestedTarget = null;
                }
                // Comes after the velocity is read, because it recycles the tracker.
                resetTouchState();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a descendant drives a nested scroll, this layout does not intercept.
        if (isNestedStarted) {
            Logger2.error("onInterceptTouchEvent return ");
            return super.onInterceptTouchEvent(event);
        }
        Logger2.error("onInterceptTouchEvent mIsNestedStarted=" + isNestedStarted);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger2.error("onInterceptTouchEvent ACTION_DOWN");
                lastY = downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger2.error("onInterceptTouchEvent ACTION_MOVE");
                final float y = event.getY();
                final int dy = (int) (y - downY);
                // Intercepts only outside nested scrolling and once the distance from downY
                // exceeds touchSlop; the flag stays set until reset.
                if (!isNestedScrolling && !shouldIntercept && Math.abs(dy) > touchSlop) {
                    shouldIntercept = true;
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger2.error("onInterceptTouchEvent ACTION_UP|ACTION_CANCEL");
                resetTouchState();
                break;
        }
        return shouldIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles the gesture when no nested scroll was started or when it intercepted. It returns
        // true in every case so that it keeps receiving the gesture.
        if (!isNestedStarted || shouldIntercept) {
            Logger2.error("onTouchEvent mIsNestedStarted=" + isNestedStarted);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger2.error("onTouchEvent ACTION_DOWN");
                    lastY = downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger2.error("onTouchEvent ACTION_MOVE");
                    final float y = event.getY();
                    // Resolves and caches the target before scrolling, so performNestedScroll can
                    // hand leftover movement to it.
                    getNestedTargetView();
                    // A finger moving up gives a positive delta. For example, lastY 500 and y 480
                    // give dy 20.
                    scrollBy(0, (int) (lastY - y));
                    lastY = y;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Logger2.error("onTouchEvent ACTION_UP|ACTION_CANCEL");
                    resetTouchState();
                    return true;
            }
        }
        return true;
    }

    private void resetTouchState() {
        // Clearing isSlopReached and accumulatedDy restarts the slop measurement for the next
        // gesture.
        shouldIntercept = isSlopReached = isDragged = false;
        downY = lastY = 0;
        accumulatedDy = 0;
        if (velocityTracker != null) {
            // Recycling and nulling the tracker makes hasVelocityTracker false, which lets
            // computeScroll drop the cached target.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        topEdgeEffect.onRelease();
        bottomEdgeEffect.onRelease();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The glows are drawn after the children, only while the fading-edge flag is on.
        if (isVerticalFadingEdgeEnabled()) {
            // 绘制顶部与底部的边缘效果
            if (topEdgeEffect != null) {
                boolean needsInvalidate = false;
                final int width = getWidth() - getPaddingRight() - getPaddingLeft();
                final int scrollY = getScrollY();
                if (!topEdgeEffect.isFinished()) {
                    final int restoreCount = canvas.save();
                    // The top glow spans the padded width and sits at canvas y min(0, scrollY).
                    canvas.translate(getPaddingLeft(), Math.min(0, scrollY));
                    topEdgeEffect.setSize(width, getHeight());
                    if (topEdgeEffect.draw(canvas)) {
                        needsInvalidate = true;
                    }
                    canvas.restoreToCount(restoreCount);
                }
                if (!bottomEdgeEffect.isFinished()) {
                    final int restoreCount = canvas.save();
                    // The translation, then a 180 degree turn about (width, 0), puts the glow
                    // across the padded width and flips it to grow upward from the visible bottom
                    // at scrollY + height.
                    canvas.translate(getPaddingLeft() - width, scrollY + getHeight());
                    canvas.rotate(180f, width, 0f);
                    bottomEdgeEffect.setSize(width, getHeight());
                    if (bottomEdgeEffect.draw(canvas)) {
                        needsInvalidate = true;
                    }
                    canvas.restoreToCount(restoreCount);
                }
                // Keeps frames coming until both glows finish.
                if (needsInvalidate) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // Children are first measured with an unspecified height, so the total may exceed the
        // layout.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED));
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // The other children are those that are neither the over view nor the nest view.
            if (child != getOverView() && child != getNestView()) {
                height += child.getMeasuredHeight();
            }
        }
        int allHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The nest view gets exactly the height left by the other children. For example, a 2000 px
        // spec with one 100 px extra child gives the nest view 1900 px, so once the over view has
        // scrolled out the two fill the layout.
        int nestViewHeight = allHeight - height;
        getNestView().measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(nestViewHeight, MeasureSpec.EXACTLY));
        // The layout is never shorter than the spec size, which leaves room to scroll by the over
        // view's height.
        setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Override
    public void computeScroll() {
        // Each frame, the delta since lastFlingY is offered to this layout and its ancestors
        // through onNestedPreScroll, and the rest goes to the target.
        if (scroller.computeScrollOffset()) {
            final int y = scroller.getCurrY();
            Log.e("xxxcccvvvzzz","cy "+y);
            final int dy = y - lastFlingY;
            lastFlingY = y;
            final int[] consumed = new int[2];
            onNestedPreScroll(getNestedTargetView(), 0, dy, consumed);
            scrollNestedTarget(dy - consumed[1]);

            EdgeEffectCompat edgeEffect = null;
            // When the layout can no longer scroll up, or a downward fling reaches a target that
            // cannot scroll down, the fling stops. The matching glow then absorbs the velocity,
            // but only if it is idle.
            if (!canScrollVertically(-1)) {
                edgeEffect = topEdgeEffect;
            } else if (y > 0 && isAtBottom() && !canScrollVertically(1)) {
                edgeEffect = bottomEdgeEffect;
            }
            if (edgeEffect != null) {
                abortScroll();
                if (edgeEffect.isFinished()) edgeEffect.onAbsorb((int) scroller.getCurrVelocity());
            }
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            Log.e("xxxcccvvvzzz","else "+scroller.getCurrY());
            // The fling is over and no touch is active, so the cached target is dropped and the
            // next gesture looks it up again.
            if (!hasVelocityTracker()) {
                nestedTarget = null;
            }
        }
    }

    public void abortScroll() {
        Log.e("xxxcccvvvzzz","!!!!!!!!!!!!!!!!!!!!!! abortScroll "+scroller.getCurrY());
        scroller.abortAnimation();
        // Matches the 0 start position used by every fling.
        lastFlingY = 0;
    }

    void scrollNestedTarget(int dy) {
        // Does nothing for a zero delta or when no target is found.
        if (dy == 0 || !hasNestedTarget()) return;
        getNestedTargetView().scrollBy(0, dy);
    }

    public boolean isAtTop() {
        // False when there is no target.
        return hasNestedTarget() && !getNestedTargetView().canScrollVertically(-1);
    }

    public boolean isAtBottom() {
        // False when there is no target.
        return hasNestedTarget() && !getNestedTargetView().canScrollVertically(1);
    }

    @Override
    protected int computeVerticalScrollRange() {
        if (getOverView() == null) return 0;
        // The layout params are cast to MarginLayoutParams. For example, a 400 px over view with
        // margins of 10 and 20 gives a range of 430.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getOverView().getLayoutParams();
        return getOverView().getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        if (getOverView() == null) return 0;
        // Uses the same value as the range.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getOverView().getLayoutParams();
        return getOverView().getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Checks whether one pixel in the given direction stays within 0..range. With range 430 at
        // scrollY 430, direction 1 gives 431, so the answer depends on the target. Without a
        // target the result is always false.
        int target = getScrollY() + direction;
        boolean overScrolling = target >= 0 && target <= computeVerticalScrollRange();
        return hasNestedTarget() && (overScrolling || getNestedTargetView().canScrollVertically(direction));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the vertical scroll position is saved.
        final SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.scrollY = getScrollY();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState ss = (SavedState) state;
        // Restores the position through the superclass scrollTo, which skips nested dispatch and
        // clamping.
        super.scrollTo(0, ss.scrollY);
        super.onRestoreInstanceState(ss.getSuperState());
    }

    boolean hasNestedTarget() {
        // Each call may trigger a new target search in getNestedTargetView.
        return getNestedTargetView() != null;
    }

    // 判断视图是否拥有快速嵌套滑动属性
    private boolean isNestedScrollTarget(View view) {
        // This one list decides which views are accepted in onStartNestedScroll and which are
        // found by the search; it includes this class, so a nested instance qualifies.
        return view instanceof RecyclerView ||
                view instanceof SwipeRefreshLayout ||
                view instanceof NestedScrollView ||
                view instanceof NestedSmoothOverLayout;
    }

    /**
     * Holds scrollY after the superclass state; the constructor must read fields in the same order
     * that writeToParcel writes them.
     */
    public static class SavedState extends AbsSavedState {
        public static final Creator<SavedState> CREATOR = ParcelableCompat
                .newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                });

        int scrollY;

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            scrollY = in.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the superclass state, matching the read in the parcel constructor.
            dest.writeInt(scrollY);
        }
    }
}
