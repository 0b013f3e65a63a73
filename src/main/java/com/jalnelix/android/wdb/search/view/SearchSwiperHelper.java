/*
 * Drives a side panel that slides in from the right edge over a dimmed background, following
 * horizontal drags and finishing them with animations. The host feeds touches to
 * processTouchEvent, which decides whether a gesture is a horizontal swipe and, once it is, routes
 * each step through sendEmptyMessage; that method dispatches synchronously on an int code rather
 * than posting to a queue. mDistanceX carries the panel offset from dragging through the release
 * decision into startSlideAnim, while isShow records the resting state that only
 * MSG_SLIDE_FINISHED flips. While an animation runs, mIsSlideAnimPlaying makes touches be
 * swallowed and showFilterView return early.
 */
package com.jalnelix.android.wdb.search.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.fenvolin.lib.utils.DeviceUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class SearchSwiperHelper {

    /**
     * Action codes handled only by sendEmptyMessage: DOWN and MOVE come from touch handling,
     * PROCEED and CANCEL start animations, and CANCELED and FINISHED snap the views to a resting
     * state when an animation ends or a swipe is abandoned.
     */
    private static final int MSG_ACTION_DOWN = 1;
    private static final int MSG_ACTION_MOVE = 2;
    private static final int MSG_ACTION_UP = 3;
    private static final int MSG_SLIDE_CANCEL = 4;
    private static final int MSG_SLIDE_CANCELED = 5;
    private static final int MSG_SLIDE_PROCEED = 6;
    private static final int MSG_SLIDE_FINISHED = 7;

    /**
     * Fling threshold in pixels per second, because velocity is computed over 1000 ms on release.
     */
    private static int TRIGGER_VELOCITY = 100;

    private Context mContext;
    private SearchFilterView mSearchFilterView;
    private ISwipeBack mISwipeBackBack;

    /**
     * True while the current gesture may still become a swipe; cleared when it turns vertical, on
     * release, or on an unhandled action.
     */
    private boolean mCanSliding;
    /**
     * True once a gesture has been recognised as a swipe, so later moves drag the panel instead of
     * being classified again.
     */
    private boolean mIsSliding;
    /**
     * Offset of the panel from its open position: the panel's X is mDistanceX plus leftWidth, so 0
     * means fully shown and screeWidth minus leftWidth means parked at the right edge.
     */
    private float mDistanceX;
    /**
     * Raw screen X of the DOWN point; onSliding advances it to each processed move, so drags apply
     * per-move deltas.
     */
    private float mLastPointX;
    private float mLastPointY;
    private VelocityTracker mTracker;
    /**
     * True from a tracked DOWN until the first sliding move, which then sends a synthetic CANCEL
     * to the views below.
     */
    private boolean mDownEventStart;
    private View mContentView;
    private View mBackgroundView;
    private boolean mIsSlideAnimPlaying;

    private int screeWidth;
    private int leftWidth;
    /**
     * Resting state of the panel; it changes only when a slide animation finishes.
     */
    private boolean isShow = false;
    /**
     * Latest raw X, handed from processTouchEvent to onSliding through MSG_ACTION_MOVE.
     */
    private float curPointX;

    private CloseTipListener closeTipListener;

    private ClearEditFocusListener clearEditFocusListener;

    private void logD(String msg) {
        Log.d("hzs", msg);
    }

    /**
     * Both the filter view and the callback must be non-null, while contentView and backgroundView
     * are used without checks. The panel is sized to the screen width minus a 55dp strip and given
     * an equal negative right margin, so it takes no width in its LinearLayout parent.
     */
    public SearchSwiperHelper(SearchFilterView searchFilterView, ISwipeBack iSwipeBackBack, View contentView,
            View backgroundView) {

        if (searchFilterView == null) {
            throw new IllegalArgumentException("searchFilterView cannot be null");
        }
        mContext = searchFilterView.getContext();
        if (iSwipeBackBack == null) {
            throw new IllegalArgumentException("iSwipeBackBack cannot be null");
        }

        mSearchFilterView = searchFilterView;
        mISwipeBackBack = iSwipeBackBack;
        mContentView = contentView;
        mBackgroundView = backgroundView;

        int width = DeviceUtils.getScreenWidth(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), 55);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, -width, 0);
        contentView.setLayoutParams(lp);

        isShow = false;
        screeWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        leftWidth = AppUtil.DensityUtil.dip2px(getContext(), 55);
        // The panel starts hidden: for example, on a 1080 px screen where 55dp is 165 px,
        // mDistanceX is 915, which puts the panel at X 1080.
        mDistanceX = screeWidth - leftWidth;

        // Tapping the dimmed background while the panel is open runs showFilterView, which
        // animates an open panel closed; the DOWN is consumed only in that case.
        mBackgroundView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isShow && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!mIsSlideAnimPlaying) {
                        showFilterView();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns true when the helper consumes the event. It returns false when the callback
     * disallows sliding and swallows everything while an animation plays. Otherwise a move counts
     * as a swipe once it is at least as horizontal as vertical and passes isTrueDir. If a
     * non-horizontal move drifts more than 15 px vertically before that happens, the attempt ends
     * and later moves go to lower layers.
     */
    public boolean processTouchEvent(MotionEvent event) {
        if (mISwipeBackBack != null && !mISwipeBackBack.supportSlideBack()) {
            return false;
        }

        if (mIsSlideAnimPlaying) {
            return true;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int index = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastPointX = event.getRawX();
                mLastPointY = event.getRawY();
                //小于0都不处理
                if (mLastPointX < 0) {
                    mCanSliding = false;
                    return false;
                }
                // A DOWN that arrives mid-swipe is consumed without resetting the tracker.
                if (mIsSliding) {
                    return true;
                }

                // A single VelocityTracker is reused across gestures and cleared on each new
                // tracked DOWN.
                if (mTracker == null) {
                    mTracker = VelocityTracker.obtain();
                } else {
                    mTracker.clear();
                }
                mTracker.addMovement(event);
                mCanSliding = true;
                mDownEventStart = true;
                sendEmptyMessage(MSG_ACTION_DOWN);
            }
            break;

            case MotionEvent.ACTION_MOVE: {

                if (!mCanSliding) {
                    return false;
                }

                //对于水平方向距离大于竖直方向的距离认为是水平移动,即横向滑动
                if (!mIsSliding && !isHorizontal(event.getRawX(), event.getRawY())) {
                    //如果初始的竖直距离大于15个像素,则认为当前不进行横向滑动处理,直接滑给下层去
                    if (Math.abs(event.getRawY() - mLastPointY) > 15.0F) {
                        mCanSliding = false;
                        sendEmptyMessage(MSG_SLIDE_CANCELED);
                        return false;
                    }
                }

                // The direction check also requires 15 px of travel, so small jitters do not start
                // a drag.
                if (!mIsSliding && isHorizontal(event.getRawX(), event.getRawY()) && isTrueDir(event)) {
                    mIsSliding = true;
                }

                // Only moves reported with action index 0 drag the panel; other indexes are
                // consumed without effect.
                if (mIsSliding && index == 0) {
                    mTracker.addMovement(event);
                    curPointX = event.getRawX();
                    sendEmptyMessage(MSG_ACTION_MOVE);

                    if (mDownEventStart) {
                        mDownEventStart = false;
                        //如果之前DOWN事件下传了,为了其他控制能停止,模拟cancel
                        if (mISwipeBackBack != null) {
                            // The same event object is rewritten to CANCEL and passed down, so
                            // lower views that saw the DOWN stop their own handling; the event is
                            // then returned as consumed.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            mISwipeBackBack.superEventDispatch(event);
                        }
                    }
                    return true;
                }

                if (mIsSliding && index != 0) {
                    return true;
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP: {
                mDownEventStart = false;
                // Lifting the primary pointer while sliding triggers the release decision in
                // MSG_ACTION_UP.
                if (mIsSliding && index == 0) {
                    mIsSliding = false;
                    mCanSliding = false;
                    sendEmptyMessage(MSG_ACTION_UP);
                    return true;
                }
                if (mIsSliding && index != 0) {
                    return true;
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                if (mIsSliding) {
                    return true;
                }
            }
            break;

            // Any other action drops all gesture state.
            default: {
                mIsSliding = false;
                mCanSliding = false;
                mDownEventStart = false;
            }
            break;

        }

        return false;
    }

    /**
     * Ties count as horizontal, so a move with equal offsets on both axes can still start a swipe.
     */
    private boolean isHorizontal(float rawX, float rawY) {
        float offsetX = mLastPointX - rawX;
        float offsetY = mLastPointY - rawY;

        return Math.abs(offsetX) >= Math.abs(offsetY);
    }

    /**
     * When the panel is open, a move of more than 15 px either way qualifies. When it is closed,
     * only a leftward move of more than 15 px can open it, for example a DOWN at 900 followed by a
     * move to 880.
     */
    private boolean isTrueDir(MotionEvent event) {
        if (isShow()) {
            return Math.abs(event.getRawX() - mLastPointX) > 15.0F;
        } else {
            return mLastPointX - event.getRawX() > 15.0F;
        }
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * Runs the requested action synchronously on the caller's thread; unknown codes do nothing.
     */
    public void sendEmptyMessage(int action) {
        switch (action) {
            case MSG_ACTION_DOWN:
                break;

            case MSG_ACTION_MOVE:
                onSliding(curPointX);
                break;

            case MSG_ACTION_UP:
                // screeWidth / 4 * 3 uses integer division, so 1080 gives 810. Past that point the
                // panel counts as mostly off screen: a leftward fling faster than 100 px/s opens a
                // closed panel or keeps an open one open, and anything else closes the panel or
                // keeps it closed. Short of it, a rightward fling closes the panel or keeps it
                // closed, and anything else opens it or keeps it open. For example, hidden at 915
                // and dragged 200 px left to 715 with no fling: 715 is under 810, so a closed
                // panel proceeds to open.
                if (mDistanceX > screeWidth / 4 * 3) {
                    if (mTracker != null) {
                        mTracker.computeCurrentVelocity(1000);
                        if (mTracker.getXVelocity() < -TRIGGER_VELOCITY) {
                            sendEmptyMessage(!isShow ? MSG_SLIDE_PROCEED : MSG_SLIDE_CANCEL);
                        } else {
                            sendEmptyMessage(isShow ? MSG_SLIDE_PROCEED : MSG_SLIDE_CANCEL);
                        }
                    } else {
                        sendEmptyMessage(isShow ? MSG_SLIDE_PROCEED : MSG_SLIDE_CANCEL);
                    }
                } else {
                    if (mTracker != null) {
                        mTracker.computeCurrentVelocity(1000);
                        if (mTracker.getXVelocity() > TRIGGER_VELOCITY) {
                            sendEmptyMessage(isShow ? MSG_SLIDE_PROCEED : MSG_SLIDE_CANCEL);
                        } else {
                            sendEmptyMessage(!isShow ? MSG_SLIDE_PROCEED : MSG_SLIDE_CANCEL);
                        }
                    } else {
                        try {
                            sendEmptyMessage(!isShow ? MSG_SLIDE_PROCEED : MSG_SLIDE_CANCEL);
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                }
                break;

            case MSG_SLIDE_PROCEED:
                // Only swipe releases reach this case and record the click event; showFilterView
                // calls startSlideAnim directly and records nothing.
                Map<String, String> args = new HashMap<>();
                args.put("triggerType", "0");
                WDUT.commitClickEvent("SS_filter", args );
                startSlideAnim(false);
                break;

            case MSG_SLIDE_CANCEL:
                startSlideAnim(true);
                break;

            case MSG_SLIDE_CANCELED:
                // Snaps the views to the current resting state and resets the offset; used both
                // after a cancel animation and when a gesture turns out to be vertical.
                if (!isShow()) {
                    mDistanceX = screeWidth - leftWidth;
                    mBackgroundView.setAlpha(0);
                    mContentView.setX(screeWidth);
                } else {
                    mDistanceX = 0;
                    mBackgroundView.setAlpha(1);
                    mContentView.setX(leftWidth);
                }
                mIsSliding = false;
                break;
            case MSG_SLIDE_FINISHED:
                // Flips isShow and snaps to the new state; a closing panel also asks the listener
                // to clear edit focus.
                if (isShow()) {
                    mBackgroundView.setAlpha(0);
                    mContentView.setX(screeWidth);
                    isShow = false;
                    mDistanceX = 0;
                    mDistanceX = screeWidth - leftWidth;
                    clearEditFocus();
                } else {
                    mBackgroundView.setAlpha(1);
                    mContentView.setX(leftWidth);
                    isShow = true;
                    mDistanceX = 0;
                }
                break;
        }
    }

    private void clearEditFocus() {
        if(clearEditFocusListener!=null){
            clearEditFocusListener.clearEditFocus();
        }
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Adds the finger's horizontal delta since the last point to the offset and clamps it at 0, so
     * the panel never passes its open position. It then places the panel and sets the background
     * alpha, which falls linearly from 1 at offset 0 to 0 at the hidden offset; for example, 457.5
     * of 915 gives 0.5. While the panel is closed, each move first asks the listener to close its
     * tip.
     */
    private synchronized void onSliding(float pointX) {
        if(!isShow){
            if(closeTipListener!=null){
                closeTipListener.closeTip();
            }
        }
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        float currentPointX = pointX;
        float deltaX = currentPointX - mLastPointX;
        mLastPointX = currentPointX;

        mDistanceX = mDistanceX + deltaX;
        if(mDistanceX < 0){
            mDistanceX = 0;
        }

        mContentView.setX(mDistanceX + AppUtil.DensityUtil.dip2px(getContext(), 55));
        float alpha = (1 - mDistanceX / (width - AppUtil.DensityUtil.dip2px(getContext(), 55)));
        mBackgroundView.setAlpha(alpha);

    }

    /**
     * Animates the panel's X and the background alpha together from the current offset. It takes
     * 300 ms to reach the opposite state or 150 ms to return to the current one, then hands off to
     * CANCELED or FINISHED, which set exact values and update isShow.
     */
    private void startSlideAnim(final boolean isCancel) {
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2.0f);

        ObjectAnimator contentViewAnimator = new ObjectAnimator();
        contentViewAnimator.setInterpolator(decelerateInterpolator);
        contentViewAnimator.setProperty(View.X);
        float startX;
        int endX;
        if (isShow) {
            startX = mDistanceX + leftWidth;
            if (!isCancel) {
                endX = screeWidth;
            } else {
                endX = leftWidth;
            }
        } else {
            startX = mDistanceX + leftWidth;
            if (!isCancel) {
                endX = leftWidth;
            } else {
                endX = (screeWidth);
            }
        }
        contentViewAnimator.setFloatValues(startX, endX);
        contentViewAnimator.setTarget(mContentView);

        ObjectAnimator backgroundAnimator = new ObjectAnimator();
        backgroundAnimator.setInterpolator(decelerateInterpolator);
        backgroundAnimator.setProperty(View.ALPHA);
        float startAlpha, endAlpha;
        if (isShow) {
            startAlpha = 1 - mDistanceX / (screeWidth - leftWidth);
            if (!isCancel) {
                endAlpha = 0;
            } else {
                endAlpha = 1;
            }
        } else {
            startAlpha = 1 - mDistanceX / (screeWidth - leftWidth);
            if (!isCancel) {
                endAlpha = 1;
            } else {
                endAlpha = 0;
            }
        }
        backgroundAnimator.setFloatValues(startAlpha, endAlpha);
        backgroundAnimator.setTarget(mBackgroundView);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(isCancel ? 150 : 300);
        animatorSet.playTogether(contentViewAnimator, backgroundAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsSlideAnimPlaying = false;
                if (isCancel) {
                    sendEmptyMessage(MSG_SLIDE_CANCELED);
                } else {
                    sendEmptyMessage(MSG_SLIDE_FINISHED);
                }
            }
        });
        // Set before start() and cleared in onAnimationEnd before the state is finalized.
        mIsSlideAnimPlaying = true;
        animatorSet.start();
    }

    /**
     * Toggles the panel without a gesture: the offset is reset to the resting value for the
     * current state, so the animation starts from rest and runs as a proceed.
     */
    public void showFilterView() {
        if(mIsSlideAnimPlaying){
            return;
        }
        if (isShow) {
            mDistanceX = 0;
            startSlideAnim(false);
        } else {
            mDistanceX = screeWidth - leftWidth;
            startSlideAnim(false);
        }
    }

    public void setCloseTipListener(CloseTipListener closeTipListener) {
        this.closeTipListener = closeTipListener;
    }

    public void setClearEditFocusListener(ClearEditFocusListener clearEditFocusListener) {
        this.clearEditFocusListener = clearEditFocusListener;
    }

    /**
     * Host hooks: whether swiping is allowed at all, and how to pass the synthetic CANCEL to the
     * views below.
     */
    public interface ISwipeBack {

        /**
         * 滑动部分是否支持滑动
         *
         * @return false 不支持手势滑动
         */
        public boolean supportSlideBack();

        /**
         * 将滑动事件下传
         *
         * @param event
         */
        public void superEventDispatch(MotionEvent event);
    }

    /**
     * Called on every drag step while the panel is closed.
     */
    public interface CloseTipListener{
        public void closeTip();
    }

    /**
     * Called when the panel finishes closing.
     */
    public interface ClearEditFocusListener{
        public void clearEditFocus();
    }
}
