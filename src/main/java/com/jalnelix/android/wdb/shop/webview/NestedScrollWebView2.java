/*
 * Makes a Tencent X5 based WebView act as a nested-scrolling child, so that a parent layout can
 * share vertical drags and flings with the page. Touch and scroll callbacks from the X5 engine
 * reach the inner CallbackClient, either directly or through the client extension that forwards to
 * it. Touch events go to handleTouchEvent and frame callbacks go to computeScroll. During a drag,
 * each move is offered to nested parents first, then to the page, and the rest is reported back to
 * them. On release, a fast enough gesture starts an OverScroller fling that computeScroll steps
 * through frame by frame as non-touch nested scrolls, using the helper, scroller, tracker and
 * last-Y fields shared by all these calls.
 */
package com.jalnelix.android.wdb.shop.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.sdk.WebViewCallbackClient;
import com.qualator.lib.webview.WDWebView;

import java.util.Map;

public class NestedScrollWebView2 extends WDWebView implements NestedScrollingChild2 {

    private final String tag = "NestedScrollWebView2";
    /**
     * Created in initNestedScroll against getView(), so every nested-scroll call below is made on
     * behalf of the inner view rather than this wrapper.
     */
    private NestedScrollingChildHelper mChildHelper;
    /**
     * Raw screen Y of the previous touch event. Using raw coordinates keeps the delta right even
     * when a parent moves this view under the finger.
     */
    private int mLastTouchY;
    /**
     * Reused by every dispatch call so that no array is allocated per move event. Index 1 holds
     * the Y value.
     */
    private final int[] mScrollOffset = new int[2];
    /**
     * Filled by dispatchNestedPreScroll with how much of the offered delta the parents took.
     */
    private final int[] mScrollConsumed = new int[2];
    /**
     * Created lazily and released on ACTION_UP or ACTION_CANCEL, so it is null between gestures.
     */
    private VelocityTracker mVelocityTracker;

    private OverScroller mScroller;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /**
     * Scroller Y from the previous animation frame. computeScroll subtracts it from the current Y
     * to get the per-frame delta.
     */
    private int mFlingLastY;

    public NestedScrollWebView2(Context context) {
        super(context);
        initNestedScroll();
    }

    public NestedScrollWebView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedScroll();
    }

    public NestedScrollWebView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNestedScroll();
    }

    public NestedScrollWebView2(Context context, AttributeSet attrs, int defStyleAttr,
                                boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initNestedScroll();
    }

    public NestedScrollWebView2(Context context, AttributeSet attrs, int defStyleAttr,
                                Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, javaScriptInterfaces, privateBrowsing);
        initNestedScroll();
    }

    /**
     * Every constructor calls this right after super(...). Field initializers run before it, so
     * callbackClient and clientExtension are already set when they are registered here.
     */
    private void initNestedScroll() {
        setWebViewCallbackClient(callbackClient);
        // The extension is registered only when the X5 extension object exists. Without it,
        // callbacks arrive solely through the callback client set on the line above.
        if (getX5WebViewExtension() != null) {
            getX5WebViewExtension().setWebViewClientExtension(clientExtension);
        }
        mChildHelper = new NestedScrollingChildHelper(getView());
        mChildHelper.setNestedScrollingEnabled(true);
        mScroller = new OverScroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Fling thresholds come from the platform's scaled values, so they follow the screen
        // density.
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Returns the page's own touch result. ACTION_MOVE returns early with the result for the
     * adjusted copy, and every other action falls through to hand the unmodified event to the page
     * at the end.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        int deltaY = 0;
        int consumedY = 0;
        ensureVelocityTracker();
        // Copy of the event that may be offset before it is passed on
        MotionEvent vtev = MotionEvent.obtain(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLastTouchY = (int) event.getRawY();
                mChildHelper.startNestedScroll(SCROLL_AXIS_VERTICAL);
                mVelocityTracker.addMovement(vtev);
                // Updates the scroller's state so that isFinished reflects a fling still running
                // from a previous gesture. A touch-down stops it, so the finger takes over at
                // once.
                mScroller.computeScrollOffset();
                // If we are in fling mode then stop
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int y = (int) event.getRawY();
                // Positive when the finger moves up, which matches a positive scroll direction.
                // For example, from Y 500 to Y 470 the delta is 30.
                deltaY = mLastTouchY - y;
                // Dispatch the delta to any nested scrolling parents
                if (mChildHelper.dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    Log.d(tag, "onTouchEvent: deltaY : " + deltaY + " , mScrollConsumedY : " + mScrollConsumed[1] + " , mScrollOffset : " + mScrollOffset[1]);
                    // Shifts the copy by what the parents consumed, so that neither the page nor
                    // the velocity tracker sees the part of the movement the parents already used.
                    vtev.offsetLocation(0, mScrollConsumed[1]);
                    deltaY -= mScrollConsumed[1];
                }
                // Keep our own track of lastY for the parent scrolling we did above
                mLastTouchY = y;
                int oldY = getView().getScrollY();
                Log.d(tag, "scrollY:" + oldY);
                // At the top of the page, the whole remaining delta is marked as left over for the
                // parents. Below the top, only the part that would go past the top is left over.
                // For example, at scrollY 50 a delta of -80 gives newScrollY -30, so -30 is left
                // over and the copy is moved back by 30.
                if (oldY == 0) {
                    consumedY = deltaY;
                } else {
                    int newScrollY = oldY + deltaY;
                    if (newScrollY < 0) {
                        consumedY = newScrollY;
                        vtev.offsetLocation(0, -consumedY);
                    }
                }
                mVelocityTracker.addMovement(vtev);
                boolean result = super_onTouchEvent(vtev);
                // The arguments are the part kept by the page (deltaY - consumedY) and the
                // left-over part (consumedY). In the example above, that is -50 kept and -30 left
                // over for the parents.
                dispatchNestedScroll(0, deltaY - consumedY, 0, consumedY, mScrollOffset);
                return result;
            }
            case MotionEvent.ACTION_UP: {
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is measured in pixels per second and capped at the platform maximum. It
                // is negated for the fling because a finger moving down (positive velocity) means
                // scrolling toward the top.
                velocityTracker.computeCurrentVelocity(1000, (float) mMaximumVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity();
                if ((Math.abs(initialVelocity) > mMinimumVelocity)) {
                    fling(-initialVelocity);
                }
                mChildHelper.stopNestedScroll();
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mChildHelper.stopNestedScroll();
                recycleVelocityTracker();
                break;
            }
        }
        return super_onTouchEvent(event);
    }

    private void ensureVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Recycles the velocity tracker
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public void fling(int velocityY) {
        mChildHelper.startNestedScroll(SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH);
        // The Y bounds are set to the full int range, so the scroller runs by velocity alone and
        // is not clamped to the page length. The X velocity and bounds are zero, so only vertical
        // motion is produced.
        mScroller.fling(getView().getScrollX(), getView().getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        // Starting point for the per-frame deltas that computeScroll reports.
        mFlingLastY = getView().getScrollY();
        // Schedule computeScroll on the next animation frame
        ViewCompat.postInvalidateOnAnimation(this.getView());
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return mChildHelper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    @Override
    public void stopNestedScroll(int type) {
        mChildHelper.stopNestedScroll(type);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return mChildHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    private CallbackClient callbackClient = new CallbackClient();
    /**
     * Forwards each extension callback to callbackClient, so events arriving through the extension
     * get the same handling as those from the callback client.
     */
    private IX5WebViewClientExtension clientExtension = new ProxyWebViewClientExtension() {
        private final String tag = "IX5WebViewClientExtension";

        @Override
        public void invalidate() {
            Log.e(NestedScrollWebView2.this.tag, tag + "invalidate");
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, View webView) {
            Log.e(NestedScrollWebView2.this.tag, tag + "onTouchEvent");
            return callbackClient.onTouchEvent(event, webView);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event, View view) {
            Log.e(NestedScrollWebView2.this.tag, tag + "onInterceptTouchEvent");
            return callbackClient.onInterceptTouchEvent(event, view);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev, View insideWebview) {
            Log.e(NestedScrollWebView2.this.tag, tag + "dispatchTouchEvent");
            return callbackClient.dispatchTouchEvent(ev, insideWebview);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                    int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                    boolean isTouchEvent, View insideWebview) {
            Log.e(NestedScrollWebView2.this.tag, tag + "overScrollBy");
            return callbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, insideWebview);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View insideWebview) {
            Log.e(NestedScrollWebView2.this.tag, tag + "onScrollChanged");
            callbackClient.onScrollChanged(l, t, oldl, oldt, insideWebview);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View insideWebview) {
            Log.e(NestedScrollWebView2.this.tag, tag + "onOverScrolled");
            callbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, insideWebview);
        }

        @Override
        public void computeScroll(View insideWebview) {
            Log.e(NestedScrollWebView2.this.tag, tag + "computeScroll");
            callbackClient.computeScroll(insideWebview);
        }

        @Override
        public void onReceivedViewSource(String source) {

        }
    };

    /**
     * Maps each engine callback onto the matching super_ call on this view. The exceptions are
     * touch events, which go through handleTouchEvent, and computeScroll, which also steps the
     * fling.
     */
    class CallbackClient implements WebViewCallbackClient {
        private final String tag = "CallbackClient";

        @Override
        public void invalidate() {
            Log.e(NestedScrollWebView2.this.tag, tag + "invalidate");
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, View webView) {
            Log.e(NestedScrollWebView2.this.tag, tag + "onTouchEvent");
            return handleTouchEvent(event);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event, View view) {
            Log.e(NestedScrollWebView2.this.tag, tag + "onInterceptTouchEvent");
            return super_onInterceptTouchEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev, View insideWebview) {
            Log.e(NestedScrollWebView2.this.tag, tag + "dispatchTouchEvent");
            return super_dispatchTouchEvent(ev);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                    int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                    boolean isTouchEvent, View insideWebview) {
            Log.e(NestedScrollWebView2.this.tag, tag + "overScrollBy");
            return super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View insideWebview) {
            Log.e(NestedScrollWebView2.this.tag, tag + "onScrollChanged");
            super_onScrollChanged(l, t, oldl, oldt);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View insideWebview) {
            Log.e(NestedScrollWebView2.this.tag, tag + "onOverScrolled");
            super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public void computeScroll(View insideWebview) {
            Log.e(NestedScrollWebView2.this.tag, tag + "computeScroll");
            // The page's own scroll step runs first. The fling below then only reports its
            // per-frame movement to nested parents.
            super_computeScroll();
            if (mScroller.computeScrollOffset()) {
                mScroller.getCurrX();
                int y = mScroller.getCurrY();
                Log.d(NestedScrollWebView2.this.tag, "computeScroll: y : " + y);
                // For example, if the scroller moved from Y 200 to Y 230 this frame, the delta is
                // 30.
                int deltaY = y - mFlingLastY;
                if (deltaY != 0) {
                    int scrollY = getView().getScrollY();
                    int consumedY = 0;
                    // At the top of the page, consumedY stays 0 and the whole delta goes to the
                    // parents. Below the top, the page keeps at most what is needed to reach the
                    // top. For example, at scrollY 40 a delta of -60 is split into -40 kept and
                    // -20 left over, while a delta of 10 is kept entirely.
                    if (scrollY == 0) {

                    } else {
                        int newScrollY = scrollY + deltaY;
                        if (newScrollY < 0) {
                            consumedY = -scrollY;
                            deltaY = newScrollY;
                        } else {
                            consumedY = deltaY;
                            deltaY = 0;
                        }
                    }
                    // The offset array is null because a non-touch fling has no touch event to
                    // adjust.
                    dispatchNestedScroll(0, consumedY, 0, deltaY, null, ViewCompat.TYPE_NON_TOUCH);
                }
                mFlingLastY = y;
                // Keep on drawing until the animation has finished.
                ViewCompat.postInvalidateOnAnimation(getView());
            } else {
                // Ends the non-touch nested scroll that fling started, once the scroller reports
                // that it has finished.
                if (hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH)) {
                    stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
                }
                // End any cached fling
                mFlingLastY = 0;
            }
        }
    }
}
