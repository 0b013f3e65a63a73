/*
 * Shows adapter-supplied pages as an endlessly looping horizontal carousel. Each item becomes one
 * full-size child, and the view scrolls its own content instead of moving children. layoutChildren
 * places the children side by side from the page under the left edge, picking each by page number
 * modulo the child count, so scrolling never runs out. Touches drag the content, a release snaps
 * to a page through smoothScrollToPage, and computeScroll advances the ScrollerCompat animation
 * each frame. A posted runnable moves one page ahead per delay while the view is attached, visible
 * and scrollable. Listeners receive wrapped positions, scroll fractions and state changes.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ScrollerCompat;

import com.fenvolin.lib.design.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {

    /**
     * Upper clamp in ms for settle animations; also the starting value of maxSettleDuration.
     */
    private static final int DEFAULT_SETTLE_DURATION = 600;
    /**
     * Default ms between automatic page advances.
     */
    private static final int DEFAULT_DELAY_TIME = 3000;
    private static final String TAG = "AdViewPager";

    /**
     * Scroll states passed to onPageScrollStateChanged; setScrollState reports only real changes.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    private static final int INVALID_INDEX = -1;

    private BannerAdapter adapter;

    /**
     * Wrapped index, 0 to count-1, of the page last chosen by smoothScrollToPage. It is applied to
     * the scroll offset again on the first layout after attach or after an adapter change.
     */
    private int currentItem;
    /**
     * Unwrapped page number nearest the scroll position when the current pointer went down; used
     * to decide the fling direction.
     */
    private int downIndex;

    private VelocityTracker velocityTracker;
    // 是否已从窗口脱离
    private boolean detached;
    // 用于首次滚动置位
    private boolean firstLayout = true;
    // 是否禁用滚动及轮播
    private boolean pagerDisabled;
    // 自动播放延迟
    private int delayTime = DEFAULT_DELAY_TIME;
    // 用于动画滚动
    private ScrollerCompat scroller;
    // 是否处于拖动过程中
    private boolean isDragging;
    // 最小滑动距离
    private int touchSlop;
    // 有效的最小及最大滑动速度
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * Previous x of the active pointer, used for per-move scroll deltas; initialMotionX is the x
     * at touch down, used for the touch-slop test.
     */
    private float lastMotionX;
    private float initialMotionX;

    /**
     * Clamp range in ms for the settle durations computed in smoothScrollToPage.
     */
    private int minSettleDuration = 0;
    private int maxSettleDuration = DEFAULT_SETTLE_DURATION;
    /**
     * Remaining distance in pixels (2dp). Above it, a touch during a settle catches the pager
     * instead of jumping to the end.
     */
    private int settleThreshold;

    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Pointer whose x drives dragging. It is replaced when another finger goes down or when this
     * one lifts.
     */
    private int activePointerId;

    private List<OnPageChangeListener> pageChangeListeners;
    private List<OnAdapterChangeListener> adapterChangeListeners;
    private OnItemClickListener itemClickListener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Quintic ease-out, f(t) = (t-1)^5 + 1: fast at first and slow at the end. For example,
        // f(0.5) = 1 - 0.03125 = 0.96875.
        scroller = ScrollerCompat.create(getContext(), new Interpolator(){

            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        });

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Paging slop: how far a horizontal move must travel before it counts as a drag.
        touchSlop = configuration.getScaledPagingTouchSlop();

        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        settleThreshold = DensityUtils.dip2px(context, 2);
    }

    public void setAdapter(@Nullable BannerAdapter adapter) {
        // The same adapter does nothing. For a different one, the old adapter's views, pending
        // autoplay, animation and scroll offset are cleared and currentItem returns to 0.
        // firstLayout is set so the next layout seeds the scroll position again.
        if(this.adapter == adapter) {
            return;
        }

        if(this.adapter != null) {
            // 停掉所有视图
            removeAllViews();
            // 停掉自动滚动检查
            stopAutoPlay();
            scroller.abortAnimation();
            // 重置滚动值
            scrollTo(0, 0);
            currentItem = 0;

            firstLayout = true;

            this.adapter.unregisterDataSetObserver(adapterObserver);
        }

        BannerAdapter oldAdapter = this.adapter;
        this.adapter = adapter;

        if(this.adapter != null) {
            // Registering before notifyDataSetInvalidated means the observer's refresh builds the
            // new views, lays them out and starts autoplay at once.
            adapter.registerDataSetObserver(this.adapterObserver);
            adapter.notifyDataSetInvalidated();
        }

        // Listeners receive the previous and the new adapter, either of which may be null.
        if(adapterChangeListeners != null && !adapterChangeListeners.isEmpty()) {
            for(int i = 0, len = adapterChangeListeners.size(); i < len; i++) {
                adapterChangeListeners.get(i).onAdapterChanged(this, oldAdapter, adapter);
            }
        }
    }

    public BannerAdapter getAdapter() {
        return adapter;
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        if(listener == null) {
            return;
        }

        if(adapterChangeListeners == null) {
            adapterChangeListeners = new ArrayList<>();
        }
        adapterChangeListeners.add(listener);
    }

    public void removeOnAdapterChangeListener(OnAdapterChangeListener listener) {
        if(adapterChangeListeners != null) {
            adapterChangeListeners.remove(listener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // firstLayout is set again so the next onLayout applies currentItem to the scroll offset.
        detached = false;
        firstLayout = true;
        layoutChildren();

        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        stopAutoPlay();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Autoplay follows visibility; startAutoPlay itself also refuses to run unless the view is
        // VISIBLE.
        if(visibility == VISIBLE) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout first places every child at the origin. layoutChildren then moves each child
        // into its page slot for the current scroll.
        super.onLayout(changed, left, top, right, bottom);

        if(adapter == null) {
            return;
        }

        layoutChildren();

        // This will cause the initial views in the layout to be seeded with the correct offsets.
        if (firstLayout) {
            // Applies an item selected while the width was still zero. The zero-length settle that
            // selection started is dropped, or computeScroll would pull the pager back to 0.
            scroller.abortAnimation();
            // Moves to the page in the current lap that shows currentItem. With 3 pages, scroll at
            // page 7 (wrapped 1) and currentItem 2, the target is 7 - 1 + 2 = page 8.
            scrollTo((getCurrentIndexByX() - getCurrentIndex() + currentItem) * getWidth(), 0);
            // Trigger scroll handling to ensure that the layout is properly initialized
            onScrollChanged(getScrollX(), 0, 0, 0);
        }
        // Cleared only once an adapter is present, because the early return keeps it set until
        // then.
        firstLayout = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example with width 1000 and three pages: scroll -250 gives floor(-0.25) = -1. The offset
        // is |-1000 + 250| / 1000 = 0.75 and the wrapped position is 2, i.e. three quarters of the
        // way from page 2 to page 0.
        int bottomIndex = getFirstVisibleIndexByX();
        float offSet = Math.abs(getWidth() * bottomIndex - l) / (float)getWidth();

        int position = getWrappedIndex(bottomIndex);
        dispatchPageScrolled(position, offSet);
    }

    /**
     * Asks the adapter for one view per position and inserts it at the matching child index with
     * full-size layout params. When cache is true all children are removed first, so getChildAt
     * returns null and the adapter gets no view to reuse. Otherwise the child at the same index is
     * offered and replaced only if a different view comes back. A null view throws.
     */
    private void populateViews(boolean cache) {
        if(cache) { // 当adapter发生变化时清空原内容
            removeAllViews();
        }

        if(adapter == null || adapter.getCount() == 0) {
            return;
        }

        for(int i = 0; i < adapter.getCount(); i++) {
            View oldView = getChildAt(i);
            View newView = adapter.instantiateView(LayoutInflater.from(getContext()), this, oldView, i);

            if(newView == null) {
                throw new NullPointerException("index:"+i+" onCreateTagView is null");
            }

            if(oldView != newView) {
                removeView(oldView);
                addView(newView, i, toFullLayoutParams(newView.getLayoutParams()));
            }
        }
    }

    /**
     * Lays out all children one page width apart, starting at the page under the left edge, and
     * picks each child by wrapped page number. Example with 3 children, width 1000 and scroll
     * 1500: the first page is 1, so child 1 goes to 1000, child 2 to 2000 and child 0 to 3000.
     * That covers the visible range 1500 to 2500. Margins shrink each child inside its slot.
     */
    private void layoutChildren() {
        int childCount = getChildCount();

        if(childCount == 0) { // 没有子视图时什么都不做
            return;
        }

        int bottomIndex = (int) Math.floor(getScrollX() / (float)getWidth());

        for(int i = 0; i < childCount; i++) {
            View childView = getChildAt(getWrappedIndex(bottomIndex + i));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) childView.getLayoutParams();

            int childLeft = i * getWidth() + bottomIndex * getWidth() + lp.leftMargin;

            childView.layout(childLeft, lp.topMargin, childLeft + getWidth() - lp.rightMargin - lp.leftMargin, getHeight() - lp.bottomMargin);
        }
    }

    /**
     * 重置触摸、动画状态
     */
    private void resetTouchState() {
        // Runs when a gesture ends or is cancelled. Besides clearing drag state and releasing the
        // VelocityTracker, it restarts autoplay, which the touch down stopped.
        isDragging = false;
        initialMotionX = 0;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if(velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        startAutoPlay();
    }

    /**
     * Both a change and an invalidation rebuild every child from scratch, lay the children out and
     * restart autoplay; the scroll offset is kept.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }

        private void refresh() {
            populateViews(true);
            layoutChildren();
            startAutoPlay();
        }
    };

    /**
     * Maps any page number, including negative ones, into 0 to count-1. Java's % keeps the sign,
     * so -1 % 3 = -1 becomes 3 - 1 = 2, while -3 % 3 = 0 needs no correction. Returns 0 when there
     * are no children.
     */
    private int getWrappedIndex(int index) {
        if(getChildCount() == 0) {
            return 0;
        }

        int wrappedIndex = index % getChildCount();

        if(wrappedIndex < 0) {
            wrappedIndex = getChildCount() - Math.abs(wrappedIndex);
        }

        return wrappedIndex;
    }

    /**
     * 根据当前滚动位置获取左侧底View的索引值
     *
     * @return
     */
    private int getFirstVisibleIndexByX() {
        // Floors, so a negative scroll of -250 at width 1000 gives page -1, not 0.
        return (int)Math.floor(getScrollX() / (float)getWidth());
    }

    /**
     * 根据当前滚动位置获取最接近的View的索引值
     *
     * @return
     */
    private int getCurrentIndexByX() {
        // Rounds to the nearest page, e.g. scroll 1600 at width 1000 gives 2. Zero width yields
        // page 0 instead of dividing by zero.
        if(getWidth() == 0) {
            return 0;
        }
        return Math.round(getScrollX() / (float)getWidth());
    }

    /**
     * 获取当前显示的索引值
     *
     * @return
     */
    private int getCurrentIndex() {
        return getWrappedIndex(getCurrentIndexByX());
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 切换到指定索引
     *
     * @param index
     */
    public void setCurrentItem(int index) {
        // Shifts the wrapped target into the current lap. With 3 pages, nearest page 7 (wrapped 1)
        // and target item 0, the page is 7 - 1 + 0 = 6, one page back, so targets below the shown
        // item scroll backwards. Before layout the width is zero and both terms are 0.
        index += getCurrentIndexByX() - getCurrentIndex();
        smoothScrollToPage(index, 0);
    }

    /**
     * 滚动到指定索引页面
     *
     * @param index
     */
    private void smoothScrollToPage(int index, int velocity) {
        // Nothing happens without an adapter. The target page's x is index times width, and its
        // difference from the current scroll becomes the scroller's distance.
        if(adapter == null) {
            return;
        }

        int targetX = index * getWidth();
        int scrollX = getScrollX();
        int dX = targetX - scrollX;

        int duration;

        // With fling velocity the duration depends on speed. Width 1000 and dX 500 give ratio 0.5,
        // sine term 0 and distance 500. At 2000 px/s that is round(250) * 4 = 1000 ms, which is
        // clamped to 600.
        if(Math.abs(velocity) > 0) {
            int width = getWidth();
            int halfWidth = width / 2;
            float distanceRatio = Math.min(1.0f, 1.0f * Math.abs(dX) / width);
            // sineInterpolate maps ratios 0 to 1 into about -0.233 to 0.233, so the distance stays
            // between roughly 0.77 and 1.23 half widths.
            float distanceInfluenceForSnapDuration = sineInterpolate(distanceRatio); // 重新计算滚动距离，让距离在范围之间
            float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration;
            velocity = Math.abs(velocity);
            duration = Math.round(Math.abs(distance / velocity) * 1000) * 4;
        } else {
            // Without velocity, one page of distance gives (1 + 1) * 100 = 200 ms.
            final float pageWidth = getWidth() * 1.0f;
            final float pageDelta = (float) Math.abs(dX) / (pageWidth);
            duration = (int) ((pageDelta + 1) * 100);
        }

        duration = Math.max(minSettleDuration, Math.min(duration, maxSettleDuration));

        scroller.startScroll(scrollX, 0, dX, 0, duration);
        setScrollState(SCROLL_STATE_SETTLING);
        ViewCompat.postInvalidateOnAnimation(this);
        // Listeners are told before currentItem changes, so getCurrentItem inside onPageSelected
        // still returns the previous item.
        dispatchPageSelected(getWrappedIndex(index));
        currentItem = getWrappedIndex(index);
    }

    /**
     * 停止动画（包括动画滚动引起的轮播）
     */
    private void stopScroll() {
        scroller.abortAnimation();
        stopAutoPlay();
    }

    /**
     * 开始自动轮播
     */
    public void startAutoPlay() {
        // Requires attachment, an adapter and visibility. Removing any pending runnable before
        // posting keeps at most one scheduled.
        if(!detached && adapter != null && getVisibility() == VISIBLE) {

            if (isScrollDisabled()) { // 不可滚动不开启轮播
                stopAutoPlay();
                return;
            }

            stopAutoPlay();

            postDelayed(autoPlayRunnable, delayTime);
        }
    }

    /**
     * Advances from the nearest page to the next one and schedules itself again. Playback goes on
     * until stopAutoPlay runs or a startAutoPlay check fails.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            stopAutoPlay();
            int position = getCurrentIndexByX();
            // 无论是否可用都执行动画
            smoothScrollToPage(position+1, 0);
            startAutoPlay();
        }
    };

    /**
     * 停止自动轮播
     */
    public void stopAutoPlay() {
        removeCallbacks(autoPlayRunnable);
    }

    private void handlePointerUp(MotionEvent ev) { // 基于多手指重算位置
        final int actionIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, actionIndex);
        // Acts only when the lifted finger was the active one. The other of the first two pointers
        // takes over, and the velocity tracker is cleared so its history does not mix two fingers.
        if (pointerId == activePointerId) {
            final int newPointerIndex = actionIndex == 0 ? 1 : 0;
            lastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    float sineInterpolate(float t) {
        // Sine of (t - 0.5) times a fixed factor. t = 0.5 gives 0, and t = 0 and t = 1 give about
        // -0.233 and 0.233.
        return (float) Math.sin((float) ((t - 0.5f) * 0.4712389167638204));
    }

    private void requestDisallowParentIntercept(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if(parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Every child, whether it comes from XML, from code or from the adapter, is forced to match
     * the parent so that one page fills the view.
     */
    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        FrameLayout.LayoutParams layoutParams = super.generateDefaultLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        FrameLayout.LayoutParams layoutParams = super.generateLayoutParams(attrs);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return toFullLayoutParams(layoutParams);
    }

    /**
     * Converts through FrameLayout's generateLayoutParams, then forces MATCH_PARENT; null params
     * fall back to the defaults.
     */
    protected FrameLayout.LayoutParams toFullLayoutParams(ViewGroup.LayoutParams layoutParams) {
        FrameLayout.LayoutParams lp;
        if(layoutParams != null) {
            lp = (FrameLayout.LayoutParams) super.generateLayoutParams(layoutParams);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp = generateDefaultLayoutParams();
        }
        return lp;
    }

    /**
     * Decides whether to take the gesture from the children. When scrolling is disabled, the
     * default FrameLayout behaviour applies. Up and cancel end any drag and leave the event to the
     * children. A move of more than touchSlop from the down x starts a drag, stops the parent from
     * intercepting and returns true, after which onTouchEvent gets the events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (isScrollDisabled()) {
            return super.onInterceptTouchEvent(ev);
        }

        final int action = MotionEventCompat.getActionMasked(ev);

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            resetTouchState();
            return false;
        }

        Log.d("BannerView", "onInterceptTouchEvent x : "+ev.getX());

        switch (action & MotionEventCompat.ACTION_MASK) {

            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }

                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final int deltaX = (int) (x - initialMotionX);

                if (!isDragging && Math.abs(deltaX) > touchSlop) {
                    requestDisallowParentIntercept(true);
                    isDragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_DOWN: {
                // Remember where the motion event started
                final int index = MotionEventCompat.getActionIndex(ev);
                lastMotionX = initialMotionX = ev.getX();
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                downIndex = getCurrentIndexByX();

                // Catching happens only while settling with more than settleThreshold pixels left.
                // The animation stops where it is, and intercepting at once hands the drag to
                // onTouchEvent.
                if (scrollState == SCROLL_STATE_SETTLING
                        && Math.abs(scroller.getFinalX() - scroller.getCurrX()) > settleThreshold) {
                    // Let the user 'catch' the pager as it animates.
                    isDragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    layoutChildren();
                } else {
                    // 如果是正常拦截 调整滚动信息到已结束状态
                    if (!scroller.isFinished()) {
                        // Aborting the scroller does not move the view, so the scroll is set to
                        // the animation's end first; otherwise the pager would stay between pages.
                        scrollTo(scroller.getFinalX(), 0);
                    }
                    isDragging = false;
                }

                // 如果动画未走完就被拦截 应停止动画
                stopScroll();

                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
        }

        return isDragging;
    }

    /**
     * Always returns true, so it consumes the whole gesture even when scrolling is disabled. A
     * VelocityTracker is created on first need, only while scrolling is allowed, and records every
     * event for the fling on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final boolean scrollDisabled = isScrollDisabled();
        final int action = MotionEventCompat.getActionMasked(ev);
        setDuplicateParentStateEnabled(true);

        if (!scrollDisabled && velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        Log.d("BannerView", "onTouchEvent x : "+ev.getX());

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                // Remember where the motion event started
                final int index = MotionEventCompat.getActionIndex(ev);
                stopScroll();
                lastMotionX = initialMotionX = ev.getX();
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                downIndex = getCurrentIndexByX();
                break;
            }

            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }

                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                // Positive when the finger moves left, which raises scrollX and reveals the next
                // page.
                final float deltaX = lastMotionX - x;

                // 不可滚拒绝更新
                if (scrollDisabled) {
                    lastMotionX = x;
                    break;
                }

                // 拦截后置位求脱离阈值
                final int dX = (int) (x - initialMotionX);
                if (!isDragging && Math.abs(dX) > touchSlop) {
                    isDragging = true;
                    ViewParent parent = getParent();
                    if(parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    setScrollState(SCROLL_STATE_DRAGGING);
                }

                if (isDragging) {
                    // Scroll to follow the motion event
                    Log.d("BannerView", "mLastMotionX : "+lastMotionX+" , x : "+x+" = "+deltaX);
                    scrollBy((int) deltaX, 0);
                }

                lastMotionX = x;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // By default the release snaps to the nearest page.
                int position = getCurrentIndexByX();

                if (!scrollDisabled) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);
                    boolean flingRecent = Math.abs(initialVelocity) > minFlingVelocity;

                    // A fast enough fling overrides rounding. tempIndex is the neighbour the
                    // content has moved toward since touch down, and the fling counts only if its
                    // direction agrees. Example: down on page 4, scroll 4300 at width 1000, so
                    // tempIndex is 5. Velocity -1500 selects page 5; +1500 snaps back to 4.
                    if (flingRecent) {
                        float downOffSet = getScrollX() / (float) getWidth();
                        int tempIndex = (downIndex < downOffSet) ? downIndex+1 : downIndex-1; // 到底了就是底，没到底判方向
                        position = (initialVelocity > 0 && tempIndex < downIndex) // 向右 && true for right
                                ? downIndex - 1 : (initialVelocity < 0 && tempIndex > downIndex) ? downIndex + 1 : downIndex; // for fling right -> left
                    }

                    // Also runs when the finger never dragged, snapping an off-page position back.
                    // The velocity only chooses the duration.
                    smoothScrollToPage(position, initialVelocity);
                }

                // item点击
                if (!isDragging && action == MotionEvent.ACTION_UP
                        && itemClickListener != null && adapter != null) {
                    // Add a little visual feedback for the touch at
                    // standard times.
                    playSoundEffect(SoundEffectConstants.CLICK);
                    // A click needs no drag, an UP rather than a CANCEL, a listener and an
                    // adapter. The position is the wrapped nearest page, and clicks still work
                    // while scrolling is disabled.
                    itemClickListener.onItemClick(getCurrentIndex());
                }

                resetTouchState();
                break;

            // A new finger becomes the active pointer and resets lastMotionX and downIndex, so the
            // drag continues from where it is without a jump.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                lastMotionX = MotionEventCompat.getX(ev, index);
                downIndex = getCurrentIndexByX();
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                handlePointerUp(ev);
                // The active pointer may have just changed, so lastMotionX is read again from it.
                lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }

        return true;
    }

    /**
     * Every scroll, whether from dragging, animation or code, lays the children out again so the
     * looping slots follow the offset.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        layoutChildren();
    }

    /**
     * Called during drawing. While the scroller runs, it applies the current x and posts another
     * frame. Once the scroller finishes, a SETTLING state drops to IDLE, while a DRAGGING state is
     * left to the touch code.
     */
    @Override
    public void computeScroll() {
        if(!scroller.isFinished()) {
            if(scroller.computeScrollOffset()) {
                int scrollX = getScrollX();
                int currX = scroller.getCurrX();
                if(scrollX != currX) {
                    scrollTo(currX, 0);
                }
                ViewCompat.postInvalidateOnAnimation(this);
                return;
            }
        }

        if(scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * Dispatches only on a real change.
     */
    void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }

        scrollState = newState;
        dispatchScrollStateChanged(newState);
    }

    /**
     * 设置滚动的监听器,类似于OnScrollListener，但是里面的参数改成了BannerView
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Null listeners are accepted; the dispatch loops skip them.
        if(pageChangeListeners == null) {
            pageChangeListeners = new ArrayList<OnPageChangeListener>();
        }
        pageChangeListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        if(pageChangeListeners != null) {
            pageChangeListeners.remove(onPageChangeListener);
        }
    }

    public void clearPageChangeListeners() {
        if(pageChangeListeners != null) {
            pageChangeListeners.clear();
        }
    }

    private void dispatchPageScrolled(int position, float offset) {
        if(pageChangeListeners != null) {
            for(int i = 0, length = pageChangeListeners.size(); i < length; i++) {
                OnPageChangeListener listener = pageChangeListeners.get(i);
                if(listener != null) {
                    listener.onPageScrolled(this, position, offset);
                }
            }
        }
    }

    private void dispatchPageSelected(int position) {
        if(pageChangeListeners != null) {
            for(int i = 0, length = pageChangeListeners.size(); i < length; i++) {
                OnPageChangeListener listener = pageChangeListeners.get(i);
                if(listener != null) {
                    listener.onPageSelected(this, position);
                }
            }
        }
    }

    private void dispatchScrollStateChanged(int state) {
        if(pageChangeListeners != null) {
            for(int i = 0, length = pageChangeListeners.size(); i < length; i++) {
                OnPageChangeListener listener = pageChangeListeners.get(i);
                if(listener != null) {
                    listener.onPageScrollStateChanged(this, state);
                }
            }
        }
    }

    /**
     * 禁用滚动
     * @param disableScroll
     */
    public void setPagerDisable(boolean disableScroll) {
        // Only stores the flag. The touch handlers and the next startAutoPlay call read it through
        // isScrollDisabled.
        this.pagerDisabled = disableScroll;
    }

    /**
     *
     * advert 是否可滚
     *
     * @return
     */
    public boolean isScrollDisabled() {
        // Scrolling is also disabled when an adapter is set but there is at most one child, since
        // there is nothing to page to. With no adapter, only the flag counts.
        return pagerDisabled || (adapter != null && getChildCount() <= 1);
    }

    /**
     * 设置自动播放时间间隔
     * @param time
     */
    public void setPagerDelayTime(int time) {
        // Takes effect from the next time autoplay is scheduled.
        delayTime = time;
    }

    /**
     * 设置点击事件
     *
     * @param itemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMinSettleDuration(int minSettleDuration) {
        // Lower clamp for settle durations, in ms.
        this.minSettleDuration = minSettleDuration;
    }

    /**
     * BannerView内容适配器
     */
    public static abstract class BannerAdapter {

        /**
         * A call to notifyDataSetChanged or notifyDataSetInvalidated makes an attached BannerView
         * rebuild all its pages.
         */
        private final DataSetObservable observable = new DataSetObservable();

        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        public void notifyDataSetInvalidated() {
            observable.notifyInvalidated();
        }

        /**
         * 获取BannerView内容View数量
         *
         * @return
         */
        public abstract int getCount();

        /**
         * 获取当前跟随索引值所需要显示的视图
         *
         * @param layoutInflater Inflater
         * @param container ViewGroup
         * @param oldView 可重用View
         * @param position 当前索引值
         *
         * @return
         */
        public abstract View instantiateView(LayoutInflater layoutInflater, ViewGroup container, View oldView, int position);

    }

    /**
     * 页面滚动监听器
     */
    public interface OnPageChangeListener {

        /**
         * position is the wrapped page at the left edge, and offsetRatio is the fraction, from 0
         * up to 1, of the way to the next page.
         */
        void onPageScrolled(BannerView bannerView, int position, float offsetRatio);

        /**
         * Called when an animated move to a page starts, with that page's wrapped index.
         */
        void onPageSelected(BannerView bannerView, int position);

        void onPageScrollStateChanged(BannerView bannerView, int state);
    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        /**
         * position is the wrapped index of the nearest page at release.
         */
        void onItemClick(int position);
    }

    /**
     * 板块适配器改变监听事件
     */
    public interface OnAdapterChangeListener {

        /**
         * Called after the swap; either adapter may be null.
         */
        public void onAdapterChanged(BannerView bannerView, BannerAdapter oldAdapter, BannerAdapter newAdapter);

    }
}
