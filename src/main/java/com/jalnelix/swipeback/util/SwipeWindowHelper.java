/*
 * Detects a swipe that starts near the left edge of an activity's window and shows a
 * SlideBackIconView on the decor view that follows the finger. On release it either calls
 * onBackPressed or only animates the icon away. processTouchEvent drives a small state machine. A
 * down within EDGE_WIDTH sets CanDrag. A move that is mostly horizontal and beyond MIN_DIS
 * switches to DragStart, feeds a synthetic down to the GestureDetector and cancels the views'
 * touch. After that, events go to the detector, whose onScroll moves the icon. Release plays a
 * ValueAnimator from the current offset to 0, and the state returns to IDEL when it gets there.
 */
package com.jalnelix.swipeback.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.view.SlideBackIconView;

/**
 * 侧滑事件帮组类，已经控制整个窗口滑动事件
 */
public class SwipeWindowHelper {
    /**
     * Length of the release animation, in milliseconds.
     */
    static final long ANIM_TIME = 400;
    /**
     * Starts in dp and is converted to pixels in the constructor; 8 dp at density 2 becomes 16 px.
     */
    private int MIN_DIS = 8;
    /**
     * Also in dp until the constructor converts it. Only a touch that goes down left of this x may
     * begin a drag.
     */
    private int EDGE_WIDTH = 50;
    /**
     * Scroll distance is divided by this before it reaches the icon; a 100 px scroll gives 20.
     */
    private float DRAG_RATE = 5;
    /**
     * Replaced in the constructor by screenWidth / 15, e.g. 72 on a 1080 px wide screen.
     */
    private int MAX_SLIDE_LENGTH = EDGE_WIDTH * 2;
    private ViewGroup mDecorView;
    private ViewGroup mContentView;
    private float mFirstPointDownX;
    private float mFirstPointDownY;
    private ISwipeBack mSwipeBack;
    private GestureDetector mGestureDetector;
    private SlideBackIconView slideBackIconView;
    private float screenWidth;
    private float screenHeight;
    private Activity mActivity;

    /**
     * IDEL and CanDrag let events pass through to the activity, while DragStart, PlayAnim and
     * DragBackEnd make processTouchEvent consume them.
     */
    enum DragState {
        IDEL,
        CanDrag,
        DragStart,
        PlayAnim,
        DragBackEnd
    }

    private DragState mDragState = DragState.IDEL;
    private int mCurScrollX = 0;
    /**
     * One animator is reused across drags and configured once in the constructor.
     */
    private ValueAnimator valueAnimator = new ValueAnimator();

    public SwipeWindowHelper(Activity activity, ISwipeBack swipeBack) {
        this.mDecorView = getDecorView(activity.getWindow());
        this.mActivity = activity;
        // If the decor or content view is missing, the helper stays uninitialized and
        // processTouchEvent always returns false. A null swipeBack is only rejected after both
        // views are found.
        if (mDecorView == null) {
            return;
        }
        mContentView = getContentDecorSubView(activity.getWindow());
        if (mContentView == null) {
            return;
        }
        if (swipeBack == null) {
            throw new IllegalArgumentException("ISwipeBack should not be null");
        }
        mSwipeBack = swipeBack;
        Context context = activity.getApplicationContext();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        MIN_DIS = dp2px(activity, MIN_DIS);
        EDGE_WIDTH = dp2px(activity, EDGE_WIDTH);
        MAX_SLIDE_LENGTH = (int) (screenWidth / 15);

        valueAnimator.setDuration(ANIM_TIME);
        valueAnimator.setInterpolator(new DecelerateInterpolator(2));
        valueAnimator.addUpdateListener(animatorUpdateListener);
    }

    public boolean processTouchEvent(MotionEvent ev) {
        // Returning false lets the activity dispatch normally when the helper is not initialized
        // or the activity opts out.
        if (!isInit() || !mSwipeBack.supportSlideBack()) {
            return false;
        }
        // All events are swallowed while the release animation runs, so a new gesture cannot start
        // partway through it.
        if (mDragState == DragState.PlayAnim || mDragState == DragState.DragBackEnd) {
            return true;
        }
        // The mask strips the pointer-index bits. Down and move are then only acted on for index
        // 0.
        int pointAction = ev.getAction() & MotionEvent.ACTION_MASK;
        int actionIndex = ev.getActionIndex();
        switch (pointAction) {
            case MotionEvent.ACTION_MOVE:
                if (mDragState == DragState.CanDrag) {
                    if (actionIndex == 0) {
                        float dx = ev.getX(actionIndex) - mFirstPointDownX;
                        float dy = ev.getY(actionIndex) - mFirstPointDownY;
                        if (dx < 0) {
                            dx = -dx;
                        }
                        if (dy < 0) {
                            dy = -dy;
                        }
                        // Once either axis passes MIN_DIS, the drag starts only if horizontal
                        // travel is more than twice the vertical; otherwise the gesture stays
                        // IDEL. With MIN_DIS 16, dx 30 and dy 10 start a drag (30 > 20), while dx
                        // 30 and dy 20 do not (30 < 40). dx is absolute, so leftward travel counts
                        // too.
                        if (dx > MIN_DIS || dy > MIN_DIS) {
                            if (dx > 2 * dy) {
                                mDragState = DragState.DragStart;
                                // The detector must see a down before any moves to compute scroll
                                // distances. The cancel tells the view hierarchy to drop its
                                // current touch, since every later event is consumed here.
                                sendDownEventToGesture(ev);
                                sendCancelEvent(ev);

                                createPreView();
                            } else {
                                mDragState = DragState.IDEL;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragState == DragState.DragStart) {
                    // The back action only happens past the icon's ready threshold, but the icon
                    // animates back either way.
                    if (slideBackIconView.isReadyToBack()) {
                        backPage();
                    }
                    playEndAnim();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (actionIndex == 0) {
                    mFirstPointDownX = ev.getX(actionIndex);
                    mFirstPointDownY = ev.getY(actionIndex);
                    if (mFirstPointDownX < EDGE_WIDTH) {
                        mDragState = DragState.CanDrag;
                    } else if (mDragState == DragState.CanDrag) {
                        mDragState = DragState.IDEL;
                    }
                }
                break;
        }
        // In DragStart every event, including the move that started the drag and the final up,
        // also goes to the detector.
        if (mDragState == DragState.DragStart) {
            mGestureDetector.onTouchEvent(ev);
        }
        // Only DragStart can reach here as consumed, because PlayAnim and DragBackEnd already
        // returned true above.
        return (mDragState == DragState.CanDrag || mDragState == DragState.IDEL) ? false : true;
    }

    public boolean isInit() {
        return mDecorView != null && mContentView != null;
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private float scrollOffset = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            // The offset is reset for each gesture; the synthetic down from sendDownEventToGesture
            // triggers this.
            scrollOffset = 0;
            return super.onDown(e);
        }

        /**
         * 累计水平滑动距离，只保留向右滑动的偏移，并限制在窗口宽度以内
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (!isInit()) {
                return false;
            }
            // distanceX is the previous x minus the current x, so rightward motion is negative.
            // The offset is clamped to between minus the decor width and 0. Example: a finger
            // moving 30 px right gives an offset of -30 and a scroll of 30, and moving back left
            // past the start clamps the offset to 0.
            scrollOffset += distanceX;
            scrollOffset = scrollOffset > 0 ? 0 : scrollOffset;
            scrollOffset = scrollOffset < -mDecorView.getWidth() ? -mDecorView.getWidth() : scrollOffset;
            updateScrollFromGesture();
            return true;
        }

        private void updateScrollFromGesture() {
            int curScrollX = (int) -scrollOffset;
            updateCurScrollX(curScrollX);
        }
    };

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Updates are only applied while the release animation owns the state.
            if (mDragState != DragState.PlayAnim) {
                return;
            }
            float curX = (Float) animation.getAnimatedValue();
            updateCurScrollX((int) curX);
            // Reaching the end value 0 removes the icon and returns to IDEL, which allows a new
            // drag.
            if (curX == 0) {
                mDragState = DragState.IDEL;
                if (mDecorView != null) {
                    mDecorView.removeView(slideBackIconView);
                }
            }
        }
    };

    public void destroy() {
        if (!isInit()) {
            return;
        }
        // Nulling both views makes isInit false, so later touches, scroll updates and animation
        // updates do nothing.
        mDecorView = null;
        mContentView = null;
    }

    /**
     * 每次滑动事件回调，更新总的滑动距离
     *
     * @param scrollX
     */
    private void updateCurScrollX(int scrollX) {
        if (!isInit()) {
            return;
        }
        mCurScrollX = scrollX;
        // The icon receives the scroll divided by DRAG_RATE.
        slideBackIconView.updateSlideDistance(mCurScrollX / DRAG_RATE);
    }

    /**
     * 侧滑开始时创建预览页，在decor上方
     */
    private void createPreView() {
        if (!isInit()) {
            return;
        }
        // The icon is created on the first drag and reused after that.
        if (slideBackIconView == null) {
            slideBackIconView = new SlideBackIconView(mActivity);
            slideBackIconView.setBackViewHeight(screenHeight / 4);
            slideBackIconView.setArrowSize(dp2px(mActivity, 5));
            slideBackIconView.setMaxSlideLength(MAX_SLIDE_LENGTH);
        }
        // Centres the icon vertically on the first down y; a down at 800 with an icon height of
        // 480 gives a top margin of 560.
        int topMargin = (int) (mFirstPointDownY - slideBackIconView.getBackViewHeight() / 2);
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.topMargin = topMargin;
        // The icon is removed before being added again, because addView throws if the child
        // already has a parent.
        mDecorView.removeView(slideBackIconView);
        mDecorView.addView(slideBackIconView, lps);
    }

    /**
     * 当用户放开手指，播放动画，类似弹性滑动如果滑动长度超过预览状态的长度，预览动画以最大预览状态还原
     */
    private void playEndAnim() {
        if (mDragState != DragState.DragStart) {
            return;
        }
        // Any running animation is cancelled first, so the shared animator restarts from the new
        // values.
        valueAnimator.cancel();
        int start = mCurScrollX;
        // The start is capped at the scroll value that maps to MAX_SLIDE_LENGTH after division by
        // DRAG_RATE. Example: a scroll of 500 with a maximum of 72 animates from 360.
        float maxSlideLength = MAX_SLIDE_LENGTH * DRAG_RATE;
        if (start >= maxSlideLength) {
            start = (int) maxSlideLength;
        }
        mDragState = DragState.PlayAnim;
        valueAnimator.setFloatValues(start, 0);
        valueAnimator.start();
    }

    private void backPage() {
        mActivity.onBackPressed();
    }

    /**
     * 侧滑动拦截事件，状态重置
     *
     * @param downEvent
     */
    private void sendCancelEvent(MotionEvent downEvent) {
        if (downEvent == null) {
            return;
        }
        // The cancel is timestamped one long-press timeout after the triggering event, at the same
        // position.
        long when = downEvent.getEventTime() + ViewConfiguration.getLongPressTimeout();
        MotionEvent cancelEvent = MotionEvent.obtain(downEvent.getDownTime(), //
                when, MotionEvent.ACTION_CANCEL, downEvent.getX(), downEvent.getY(), downEvent.getMetaState());
        // Dispatching through the activity's super implementation delivers the cancel to the views
        // without running it through processTouchEvent.
        mSwipeBack.superEventDispatch(cancelEvent);
    }

    /**
     * down事件由gesture处理播放后续动画
     *
     * @param downEvent
     */
    private void sendDownEventToGesture(MotionEvent downEvent) {
        if (downEvent == null) {
            return;
        }
        // Copies the move's times, position and meta state into a down event.
        MotionEvent newDownEvent = MotionEvent.obtain(downEvent.getDownTime(),
                downEvent.getEventTime(), MotionEvent.ACTION_DOWN, downEvent.getX(), downEvent.getY(), downEvent.getMetaState());
        mGestureDetector.onTouchEvent(newDownEvent);
    }

    /**
     * 获取Activity根布局
     *
     * @param window
     * @return
     */
    private ViewGroup getDecorView(Window window) {
        if (window == null) {
            return null;
        }
        return (ViewGroup) window.getDecorView();
    }

    /**
     * Walks up from android.R.id.content and returns the decor view's direct child. That child is
     * the content view itself if it already sits directly under the decor.
     */
    private ViewGroup getContentDecorSubView(Window window) {
        if (window == null) {
            return null;
        }
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (decorView == null) {
            return null;
        }
        View content = decorView.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        //从content往上寻找decor的直接子View
        while (content.getParent() != null && content.getParent() != decorView) {
            content = (View) (content.getParent());
        }
        return (ViewGroup) content;
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 50 dp at density 2.625 gives 131.25 + 0.5, truncated to
        // 131.
        return (int) (dpValue * scale + 0.5f);
    }

}
