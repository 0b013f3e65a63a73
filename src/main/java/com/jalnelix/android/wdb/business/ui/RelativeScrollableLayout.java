/*
 * Lets a RelativeLayout scroll its own content vertically so that its first child, the header, can
 * collapse and expand. onMeasure makes the layout maxY taller than its given height, and
 * scrollBy/scrollTo clamp the offset to [minY, maxY]. dispatchTouchEvent looks at every touch
 * before the children do. It scrolls the layout on vertical drags until the header is fully
 * collapsed (isSticked); after that it moves the header only if mHelper.isTop() or the touch began
 * in the expand area. On lift, a fast drag starts a Scroller fling that computeScroll drives, and
 * an upward fling hands its remaining distance to ScrollableHelper once collapsed. Listeners
 * receive each clamped position from scrollTo and a callback on lift or cancel.
 */
package com.jalnelix.android.wdb.business.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 说明：头部可整体收缩和展开的RelativeLayout，第一个子View作为头部mHeadView
 */

public class RelativeScrollableLayout extends RelativeLayout {
    /**
     * Queried through isTop() when deciding whether the header may move, and given the rest of an
     * upward fling via smoothScrollBy.
     */
    private ScrollableHelper mHelper;
    private Scroller mScroller;
    private int mTouchSlop;
    /**
     * Y of the previous handled move; each move scrolls by the difference from it.
     */
    private float mLastY;
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    /**
     * Measured height of the first child, set in onMeasure; 0 before the first measure.
     */
    private int mHeadHeight;
    private VelocityTracker mVelocityTracker;
    /**
     * Set only through requestScrollableLayoutDisallowInterceptTouchEvent and cleared on each
     * ACTION_DOWN; while true, move events skip this layout's own scrolling and velocity tracking.
     */
    private boolean mDisallowIntercept;
    private int mLastScrollerY;//fling时的，滑行辅助
    /**
     * Takes effect at the next onMeasure. Example: header 600 and subtraction 100 give maxY 500,
     * so 100 px of header stays visible when collapsed.
     */
    private int subtractionY = 0;//头部View滑动时，自己规定滑动的距离
    private View mHeadView;
    /**
     * True from ACTION_DOWN until the finger passes the touch slop on one axis; after that updown
     * stays fixed for the gesture.
     */
    private boolean needCheckUpdown;
    private boolean updown;//判断是否是上下滑动，其他为水平滑动
    private float mDownX;
    private float mDownY;
    private OnScrollListener onScrollListener;
    private OnScrollChangeListener onScrollChangeListener;
    private boolean isClickHead;//判断是否点击的是在头部控件内
    private boolean isClickHeadExpand;//判断是否点击的是在头部控件附属View（带收缩和展开的View）内
    private int mExpandHeight;//距离当前mHeadHeight的展开高度
    private ViewPager childViewPager;
    /**
     * Last clamped y passed to scrollTo. isSticked and canPtr compare against this rather than
     * getScrollY().
     */
    private int mCurY;
    /**
     * Set only on a lift faster than the minimum fling velocity; computeScroll reads it to choose
     * the fling branch.
     */
    private DIRECTION mDirection;

    /*其他状态*/
    private int minY = 0;
    /**
     * Upper scroll limit. onMeasure sets it, and onLayout recomputes it when there is no list.
     */
    private int maxY = 0;
    /**
     * When false, onLayout derives maxY from how much of the header is visible on screen.
     */
    private boolean isHasList = true;
    private boolean canScroll = true;//根据业务控制是否可滑动
    /**
     * Set by scrollWihDuration and cleared at the start of every dispatched touch, so
     * computeScroll then treats the Scroller as a fling.
     */
    private boolean isAutoScroll = false;

    /**
     * 动画View的高度，没有列表时作为最大滑动距离的下限
     */
    int animationViewHeight = 0;
    /*
     * 没有列表时，用于计算头部的可见高度
     */
    Rect rect = new Rect();

    /**
     * True between ACTION_DOWN and lift or cancel; passed to onScrollChangeListener so it can tell
     * finger-driven moves from Scroller-driven ones.
     */
    private boolean hasDownEvent;
    /**
     * onMeasure looks up this child's height unless the id is -1; the int default is 0.
     */
    private int animationId;
    private int animationDependId;

    public RelativeScrollableLayout(Context context) {
        super(context);
        init(context);
    }

    public RelativeScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RelativeScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RelativeScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    /**
     * Only read in onMeasure, so the new value applies at the next measure pass.
     */
    public void setSubtractionY(int subtractionY) {
        this.subtractionY = subtractionY;
    }

    /**
     * Touch slop and the fling velocity bounds come from ViewConfiguration, scaled for the screen
     * density.
     */
    private void init(Context context) {
        mHelper = new ScrollableHelper();
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();//表示滑动的时候，手的移动要大于这个距离才开始移动控件。即用户能无法感觉的距离。
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setAnimationId(int animationId) {
        this.animationId = animationId;
    }

    public int getAnimationId() {
        return animationId;
    }

    public int getAnimationDependId() {
        return animationDependId;
    }

    public void setAnimationDependId(int animationDependId) {
        this.animationDependId = animationDependId;
    }

    private View getViewById(int id) {
        return findViewById(id);
    }

    /**
     * Bottom edge in this layout's coordinates, or 0 if no child has the id.
     */
    public float getChildY(int id) {
        View childView = getViewById(id);
        return childView != null ? childView.getBottom() : 0f;
    }

    /**
     * Percentage of the child's top still below the current offset. Example: top 400 and mCurY 100
     * give 100 * 300 / 400 = 75; once mCurY reaches top the result is 0. Integer division
     * truncates.
     */
    public int getChildPercentage(int id) {
        int percentage = 0;

        View childView = getViewById(id);
        if (childView != null) {
            int top = childView.getTop();
            if (mCurY < top) {
                percentage = 100 * (top - mCurY) / top;
            }
        }
        Log.i("getChildPercentage", "" + percentage);

        return percentage;
    }

    /**
     * True only when the last scrollTo landed on maxY, i.e. the header is fully collapsed.
     */
    public boolean isSticked() {
        return mCurY == maxY;
    }

    public void setClickHeadExpand(int expandHeight) {
        this.mExpandHeight = expandHeight;
    }

    public int getMaxY() {
        return maxY;
    }

    /**
     * Returns false for 0, and also before the header has been measured.
     */
    public boolean isHeadTop(int myY) {
        if (myY != 0 && mHeadHeight > 0) {
            return myY >= mHeadHeight;
        }
        return false;
    }

    /**
     * Needs a vertical gesture, a fully expanded header (mCurY at minY), and the helper reporting
     * it is at the top.
     */
    public boolean canPtr() {
        return updown && mCurY == minY && mHelper.isTop();
    }

    /**
     * Differs from the plain requestDisallowInterceptTouchEvent because it also records the flag
     * that dispatchTouchEvent checks; the next ACTION_DOWN clears it.
     */
    public void requestScrollableLayoutDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        mDisallowIntercept = disallowIntercept;
    }

    public void setHasList(boolean hasList) {
        isHasList = hasList;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When scrolling is off, ACTION_DOWN returns false, so this layout does not claim
                // the gesture.
                result = canScroll ? super.onTouchEvent(event) : canScroll;
                break;
            default:
                result = super.onTouchEvent(event);
        }

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //禁止滑动时，按默认方式分发事件
        if (!canScroll) {
            return super.dispatchTouchEvent(ev);
        }
        // Any touch switches computeScroll out of timed auto-scroll mode.
        isAutoScroll = false;
        float y = ev.getY();
        float x = ev.getX();
        // Distances are measured from the ACTION_DOWN point, not from the previous move.
        int dx = (int) Math.abs(x - mDownX);
        int dy = (int) Math.abs(y - mDownY);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDisallowIntercept = false;
                needCheckUpdown = true;
                updown = true;
                hasDownEvent = true;
                mDownX = x;
                mDownY = y;
                mLastY = y;
                // Adding getScrollY() turns the touch y into a content y, which is what the header
                // checks compare against.
                checkIsClickHead((int) mDownY, mHeadHeight, getScrollY());
                checkIsClickHeadExpand((int) mDownY, mHeadHeight, getScrollY());
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(ev);
                // Stops any running fling or timed scroll so the finger takes over at once.
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:

                if (!mDisallowIntercept) {
                    initVelocityTrackerIfNotExists();
                    mVelocityTracker.addMovement(ev);
                    float detlaY = mLastY - y;
                    // Direction lock. Example: slop 16 and a move with dx 20, dy 5 mark the
                    // gesture horizontal, and this layout will not scroll for the rest of it.
                    if (needCheckUpdown) {
                        if (dx > mTouchSlop && dx > dy) {
                            needCheckUpdown = false;
                            updown = false;
                        } else if (dy > mTouchSlop && dy > dx) {
                            needCheckUpdown = false;
                            updown = true;
                        }
                    }
                    // The layout scrolls if the header is not fully collapsed, if the inner
                    // content is at its top (so pulling down re-expands), or if the touch began in
                    // the expand area.
                    if (updown && dy > mTouchSlop && dy > dx && (!isSticked() || mHelper.isTop() || isClickHeadExpand)) {
                        if(childViewPager != null){
                            // Stops the ViewPager from turning this vertical drag into a page
                            // swipe.
                            childViewPager.requestDisallowInterceptTouchEvent(true);
                        }

                        // detlaY is positive when the finger moves up, which raises the content.
                        // The +0.5 rounds positive deltas to nearest but truncates negative ones
                        // toward zero: 2.6 becomes 3, and -2.6 becomes -2.
                        scrollBy(0, (int) (detlaY + 0.5));

                    }
                    // Updated even when nothing scrolled, so a later scroll does not jump by the
                    // distance moved meanwhile.
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                hasDownEvent = false;
                if (updown && dy > mTouchSlop && dy > dx) {
                    int speedY = 0;
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    // Negated so a positive value means the finger moved up, matching an
                    // increasing scrollY.
                    float yVelocity = -mVelocityTracker.getYVelocity();//基于1000ms内的像素速度
                    if (Math.abs(yVelocity) > mMinimumVelocity) {
                        mDirection = yVelocity > 0 ? DIRECTION.UP : DIRECTION.DOWN;
                        // No fling when already collapsed and moving up (the children keep the
                        // motion), or when fully expanded and moving down; speedY = 1 marks that
                        // case.
                        if ((mDirection == DIRECTION.UP && isSticked()) || (!isSticked() && getScrollY() == 0 && mDirection == DIRECTION.DOWN)) {
                            speedY = 1;
                        } else {//fling 惯性滑动
                            // The y range is unbounded, because scrollTo clamps each step.
                            mScroller.fling(0, getScrollY(), 0, (int) yVelocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                            mScroller.computeScrollOffset();
                            mLastScrollerY = getScrollY();
                            invalidate();
                        }
                    }

                    // When the layout consumed the drag, children get ACTION_CANCEL instead of
                    // ACTION_UP so the drag does not register as a click. The original action is
                    // restored because the caller owns the event object.
                    if (speedY == 0 && (isClickHead || !isSticked())) {
                        callActionUp();
                        int olderEvent = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        boolean result = super.dispatchTouchEvent(ev);
                        ev.setAction(olderEvent);
                        return result;
                    } else {
                        callActionUp();
                    }
                } else {
                    callActionUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                hasDownEvent = false;
                callActionUp();
                break;
            default:
                break;
        }
        // Every other path still dispatches to the children but reports the event as consumed,
        // whatever they return.
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void callActionUp() {
        if (onScrollChangeListener != null) {
            onScrollChangeListener.callActionUp();
        }
    }

    /**
     * 扩展滑动，根据指定的duration移动距离
     *
     * @param dy
     * @param duration
     */
    public void scrollWihDuration(int dy, int duration) {
        isAutoScroll = true;
        mScroller.startScroll(0, getScrollY(), 0, dy, duration);//滑动的起点,滑动的y坐标,偏移量
        invalidate();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int getScrollerVelocity(int dist, int duration) {
        if (mScroller == null) {
            return 0;
        }

        int velocity = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            velocity = (int) mScroller.getCurrVelocity();
        } else {
            velocity = dist / duration;
        }

        return velocity;
    }

    /**
     * Runs during drawing; each branch that keeps scrolling calls invalidate so that it runs again
     * on the next frame.
     */
    @Override
    public void computeScroll() {
        if (!canScroll) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            int currY = mScroller.getCurrY();
            if (isAutoScroll) {
                scrollTo(0, currY);
                invalidate();
            } else {
                if (mDirection == DIRECTION.UP) {//惯性滑动时父view的逻辑
                    if (isSticked()) {//已经收缩完毕，ScrollableHelper惯性滑动
                        // Hands over the rest of the fling. Example: final y 2000 and current 500
                        // pass 1500 px over the fling's remaining milliseconds, then the layout's
                        // own Scroller stops.
                        int dy = mScroller.getFinalY() - currY;
                        int l = calcDuration(mScroller.getDuration(), mScroller.timePassed());
                        mHelper.smoothScrollBy(getScrollerVelocity(dy, l), dy, l);
                        mScroller.forceFinished(true);
                        return;
                    } else {
                        scrollTo(0, currY);
                    }
                } else {//头部滑动时
                    // A downward fling moves the header only while the helper is at the top or the
                    // touch began in the expand area, and applies just the change since the last
                    // frame.
                    if (mHelper.isTop() || isClickHeadExpand) {//ScrollableHelper滑动到顶部，父滑动
                        scrollTo(0, getScrollY() + (currY - mLastScrollerY));//滑动头部

                        if (mCurY <= minY) {//头部滑动完毕，停止滑动
                            mScroller.forceFinished(true);
                            return;
                        }
                    }
                    // Keeps frames coming even while the header cannot move, so it can start once
                    // the inner content reaches its top.
                    invalidate();
                }
            }
            mLastScrollerY = currY;
        }
    }

    /**
     * Clamps the target before moving. Example: scrollY 450, y 100 and maxY 500 give a move of 50.
     * View.scrollBy then goes through the overridden scrollTo, which updates mCurY and notifies
     * listeners.
     */
    @Override
    public void scrollBy(int x, int y) {
        if (!canScroll) {
            return;
        }
        int scrollY = getScrollY();
        int unconsumed = y + scrollY;

        if (unconsumed >= maxY) {
            unconsumed = maxY;
        } else if (unconsumed <= minY) {
            unconsumed = minY;
        }
        y = unconsumed - scrollY;
        super.scrollBy(x, y);
    }

    /**
     * When scrolling is disabled nothing moves and no listener is told. Listeners run before
     * super.scrollTo, so inside them getScrollY() still holds the old value.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (canScroll) {
            if (y >= maxY) {
                y = maxY;
            } else if (y <= minY) {
                y = minY;
            }
            mCurY = y;
            if (onScrollListener != null) {
                onScrollListener.onScroll(y, maxY);
            }
            if (onScrollChangeListener != null) {
                onScrollChangeListener.onScroll(hasDownEvent, mCurY);
            }
            super.scrollTo(x, y);
        }
    }

    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 判断按下的点是否在头部控件内
     *
     * @param pointY
     */
    private void checkIsClickHead(int pointY, int headHeight, int scrollY) {
        // Header content spans y 0 to headHeight. Example: scroll 200 and touch 150 give 350,
        // which is inside a 600 px header.
        isClickHead = (pointY + scrollY) <= headHeight;
    }

    private void checkIsClickHeadExpand(int pointY, int headHeight, int scrollY) {
        if (mExpandHeight <= 0) {
            isClickHeadExpand = false;
        }
        // The expand zone reaches mExpandHeight past the header. Example: header 600 and expand 80
        // accept any content y up to 680.
        isClickHeadExpand = (pointY + scrollY) <= mExpandHeight + headHeight;
    }

    /**
     * Milliseconds left in the current Scroller animation.
     */
    private int calcDuration(int duration, int passed) {
        return duration - passed;
    }

    /**
     * Measures the header first to learn its height, then measures this layout maxY taller than
     * given (EXACTLY), so scrolling by maxY reveals content below. Example: height 1000, header
     * 600 and subtraction 100 give maxY 500 and a measured height of 1500. Child 0 must exist.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mHeadView = getChildAt(0);
        measureChildWithMargins(mHeadView, widthMeasureSpec, 0, 0, 0);
        mHeadHeight = maxY = mHeadView.getMeasuredHeight();
        maxY = maxY - subtractionY;
        //记录动画View的高度
        if (animationId != -1) {
            View childView = getViewById(animationId);
            if (childView != null) {
                animationViewHeight = childView.getMeasuredHeight();
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!isHasList) {
            // Visible height comes from the header's on-screen rect. Example: header 600 with 400
            // visible gives maxY 200, raised to animationViewHeight if that is larger; a fully
            // visible header gives 0.
            mHeadView.getGlobalVisibleRect(rect);
            int showHeight = rect.bottom - rect.top;
            if (showHeight < mHeadHeight) {
                maxY = mHeadHeight - showHeight;
                //最大滑动距离不小于动画View的高度
                if (maxY < animationViewHeight) {
                    maxY = animationViewHeight;
                }
            } else if (showHeight >= mHeadHeight) {
                maxY = 0;
            } else if (showHeight <= 0) {
                maxY = maxY / 5;
            }
        }
    }

    /**
     * Making the header clickable lets it take the touches that start on it. If several direct
     * children are ViewPagers, the last one is kept.
     */
    @Override
    protected void onFinishInflate() {
        mHeadView = getChildAt(0);
        if (mHeadView != null && !mHeadView.isClickable()) {
            mHeadView.setClickable(true);
        }
        int count = this.getChildCount();

        for (int i = 0; i < count; i++) {
            View childView = this.getChildAt(i);
            if (childView != null && childView instanceof ViewPager) {
                childViewPager = (ViewPager) childView;
            }
        }
        super.onFinishInflate();
    }

    /**
     * UP means the content moves up, so scrollY grows.
     */
    enum DIRECTION {
        UP,
        DOWN
    }

    /**
     * Receives the clamped y and the maxY in effect at that moment.
     */
    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    public interface OnScrollChangeListener {
        void onScroll(boolean hasDownEvent, int currentY);

        void callActionUp();
    }
}
