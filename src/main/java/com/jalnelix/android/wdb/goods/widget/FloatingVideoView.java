/*
 * Shows a small floating live-video window whose size follows the screen's aspect ratio, and lets
 * the user drag it inside its parent. showLive starts playback in the inflated LiveSmallView and
 * installs a listener that hides the window, and the optional badge view, when the stream
 * finishes, errors or is closed. Each touch event seen in onInterceptTouchEvent goes to a private
 * drag handler, which moves the view with translations and pulls it back inside the horizontal
 * bounds when the finger lifts. The view registers itself with WDMessager when built and hides
 * itself when a play-state message from its own activity reports that a video is playing.
 */
package com.jalnelix.android.wdb.goods.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.message.GoodsVideoMessage;
import com.jalnelix.android.wdb.melrelor.widget.LiveSmallView;

public class FloatingVideoView extends FrameLayout{

    /**
     * Set in initView; showLive, hide and stopLive all call it, so it must be in place before any
     * of them.
     */
    private LiveSmallView liveSmallView;
    /**
     * Last stream id given to the three-argument showLive and reused by showLive(boolean); null
     * until that first call.
     */
    private String liveId;
    private LiveSmallView.SmallViewListener smallViewListener;
    /**
     * Optional badge view set from outside; the stream listener hides it on finish or error close,
     * and a null value just skips that step.
     */
    private LivingFloatingView livingFloatingView;

    private static final String TAG = "FloatingVideoView";

    /**
     * The finally block registers with WDMessager even if inflation throws, so the subscriber
     * method is wired in either case.
     */
    public FloatingVideoView(Context context) {
        super(context);
        try{
            initView(context);
        }finally {
            WDMessager.getInstance().register(this);
        }
    }

    public FloatingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try{
            // Both constructors inflate the layout, so liveSmallView is set however the view is
            // built.
            initView(context);
        }finally {
            WDMessager.getInstance().register(this);
        }
    }

    private void initView(Context context) {
        // Inflates with this view as the parent, so the layout's children are attached directly to
        // it.
        LayoutInflater.from(context).inflate(R.layout.wdb_goods_floating_video_layout, this);
        liveSmallView = findViewById(R.id.live_small_view);

        // The rounded clip uses the outline API from Lollipop on; older versions skip it and keep
        // square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            liveSmallView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The 6f radius is in pixels, as setRoundRect takes pixels, not dp.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 6f);
                }
            });
            liveSmallView.setClipToOutline(true);
        }

        ViewGroup.LayoutParams layoutParams = liveSmallView.getLayoutParams();
        //计算合适的宽高比
        float ratio = 1f * AppUtil.getScreenWidth(getContext()) / AppUtil.getScreenHeight(getContext());
        //以此决定悬浮框的宽高
        if (ratio > 1024f / 768f) {
            ratio = 1024f / 768f;
        }
        if (ratio < 9 / 16f) {
            ratio = 9 / 16f;
        }

        layoutParams.width = AppUtil.DensityUtil.dip2px(getContext(), 93f);
        // Height is the width divided by the ratio; if 93dp comes to 279 px, a 9:16 ratio gives
        // 279 / 0.5625 = 496 px.
        layoutParams.height = (int) (layoutParams.width / ratio);

        // The same params instance is set on this container, so it takes the child's computed
        // width and height.
        this.setLayoutParams(layoutParams);
    }

    public void showLive(String streamId, String mpId, boolean muteMode) {
        //保存liveId，供showLive(muteMode)使用
        this.liveId = streamId;

        // A new listener is built on each call and passed to the player with the stream; close,
        // finish and error close hide the window, while a stream break or pause only logs.
        smallViewListener = new LiveSmallView.SmallViewListener() {

            @Override
            public void onLiveViewClose() {
                Log.d(TAG, "直播窗口被关闭");
                hide();
            }

            @Override
            public void onStreamBreak() {
                //流中断
                Log.d(TAG, "直播拉流失败");
            }

            @Override
            public void onStreamFinish() {
                //流结束
                Log.d(TAG, "直播结束");
                if (livingFloatingView != null) {
                    livingFloatingView.setVisibility(View.GONE);
                }
                hide();
            }

            @Override
            public void onStreamPause() {
                Log.d(TAG, "直播暂时离开");
            }

            @Override
            public void onErrorClose() {
                if (livingFloatingView != null) {
                    livingFloatingView.setVisibility(View.GONE);
                }
                hide();
            }

            @Override
            public void onClickJump() {
                WDUT.commitClickEvent("live_pic");
            }
        };
        liveSmallView.startPlayLive(streamId, mpId, muteMode, smallViewListener);

    }

    /**
     * Drag handler called from onInterceptTouchEvent; its fields carry gesture state from one
     * event to the next.
     */
    private final OnTouchListener touchListener = new OnTouchListener() {
        private int touchSlop;
        private boolean dragged;
        private int downX;
        private int downY;
        private int parentHeight;
        private int parentWidth;

        private int marginLeft;
        private int marginTop;
        private int marginRight;
        private int marginBottom;

        private final Rect parentRect = new Rect();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A zero touchSlop marks the first event ever: parent size, the parent's on-screen
            // rect and the margins are read once here and reused for every later gesture.
            if (touchSlop == 0) {
                touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                parentHeight = ((View) v.getParent()).getHeight();
                parentWidth = ((View) v.getParent()).getWidth();
                ((View) v.getParent()).getGlobalVisibleRect(parentRect);

                ViewGroup.LayoutParams lp =  v.getLayoutParams();
                // Margins stay zero when the layout params carry none.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                    marginLeft = marginLayoutParams.leftMargin;
                    marginTop = marginLayoutParams.topMargin;
                    marginRight = marginLayoutParams.rightMargin;
                    marginBottom = marginLayoutParams.bottomMargin;
                }
            }
            int x, y, left, top;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = false;
                    // Stops the parent from intercepting, so a scrolling container does not take
                    // over the drag.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag starts once the finger moves more than the touch slop from the down
                    // point on either axis, and stays a drag for the rest of the gesture.
                    if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                        dragged = true;
                    }
                    if (dragged) {
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        // Raw screen coordinates are made relative to the parent's visible rect,
                        // then the view is centered under the finger.
                        x = x - parentRect.left;
                        y = y - parentRect.top;
                        left = x - v.getWidth() / 2;
                        top = y - v.getHeight() / 2;
                        // Horizontal translation is not clamped while moving; snapToEdge brings it
                        // back inside on release.
                        v.setTranslationX(left - v.getLeft() - marginLeft);
                        top = top - v.getTop();
                        // Keeps the view between marginTop and parentHeight minus marginBottom;
                        // with parentHeight 1000, getTop 800, height 200 and marginBottom 20 the
                        // largest translation is 1000 - 200 - 800 - 20 = -20.
                        if (top + v.getHeight() + v.getTop() + marginBottom > parentHeight) {
                            top = parentHeight - v.getHeight() - v.getTop() - marginBottom;
                        }
                        if (top + v.getTop() - marginTop < 0) {
                            top = -v.getTop() + marginTop;
                        }
                        v.setTranslationY(top);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release within 10 px of the down point on both axes counts as a tap: it
                    // sets pressed and skips snapping, the intercept reset and tracking.
                    if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                        v.setPressed(true);
                        break;
                    }
                    // fall through: a real drag ends like a cancel
                case MotionEvent.ACTION_CANCEL:
                    snapToEdge(v);
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    v.setPressed(false);
                    WDUT.trackClickEvent("dragFloatingWindow");
                    break;
            }
            return dragged;
        }

        // Only pulls back a view whose left edge is left of marginLeft or whose right edge passes
        // parentWidth minus marginRight, using a 200 ms translationX animation; a view already
        // inside stays where it is.
        private void snapToEdge(View v) {
            ObjectAnimator animator = null;
            if (v.getTranslationX() + v.getLeft() < marginLeft) {
                animator = ObjectAnimator.ofFloat(v, "translationX", v.getTranslationX(), -v.getLeft() + marginLeft);
            } else if (v.getTranslationX() + v.getLeft() + v.getWidth() > parentWidth - marginRight) {
                animator = ObjectAnimator.ofFloat(v, "translationX", v.getTranslationX(),
                        parentWidth - v.getWidth() - v.getLeft() - marginRight);
            }

            if (null != animator) {
                animator.setDuration(200);
                animator.start();
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every event passing through this container drives the drag handler with this view as
        // target, while the return value leaves interception to FrameLayout's default, so children
        // still get the events.
        touchListener.onTouch(this, event);
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 正在直播角标悬浮窗动画
     */
    public void setLivingFloatingView(LivingFloatingView livingFloatingView) {
        this.livingFloatingView = livingFloatingView;
    }

    @WDSubscribe(route = "wdb_goods_video_play_state_change")
    public void onPicInPicChange(WDMessage message) {
        GoodsVideoMessage goodsVideoMessage = (GoodsVideoMessage) message.getValue();
        // Messages carry the sending activity; any from another activity are dropped by an
        // identity check against this view's context.
        if (getContext() != goodsVideoMessage.sendMessageActivity) {
            return;
        }
        // A play message from the same activity hides the window; a message with play false
        // changes nothing.
        if (goodsVideoMessage.play) {
            hide();
        }
    }

    public void hide() {

        // Hiding also stops playback, and showLive does not set the view visible again, so callers
        // must do that themselves.
        this.setVisibility(View.GONE);

        liveSmallView.stopPlay();
    }

    /**
     * Stops playback but leaves the window visible, unlike hide.
     */
    public void stopLive() {
        liveSmallView.stopPlay();
    }

    public void showLive(boolean muteMode) {
        // Restarts the last stream with no mpId; if the three-argument form was never called, the
        // stream id passed is null.
        showLive(liveId, null, muteMode);
    }
}
