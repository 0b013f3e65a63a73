/*
 * Pull-to-refresh header that grows a static logo as the user drags and switches to a looping
 * Lottie animation once the pull is deep enough or a refresh begins. showState takes one of four
 * values, dismissed, showing, shown and dismissing, and every change goes through newShowState,
 * which starts the Lottie animation on entering SHOWING and stops and hides it on entering
 * DISMISSING. The PtrFrameLayout callbacks drive these states, and hasRefresh freezes the
 * drag-based resizing between refresh begin and completion or reset.
 */
package com.jalnelix.lib.pulltorefresh.base.loadview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalnelix.lib.pulltorefresh.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class DefaultHeaderLoadingView extends BaseHeadLoadingView {
    /**
     * Compared with the indicator's current Y position: once a position at or beyond it is seen,
     * the Lottie animation starts.
     */
    private final static int POSITION_SHOW_ANIMATION = 216;//动画显现的下拉距离
    /**
     * Static and overwritten with 60dp in pixels by every initView call, so all instances share
     * the last computed value; 180 equals 60dp at density 3.
     */
    private static int HEADER_VIEW_HEIGHT = 180;

    private static final int STATE_DISMISS = 0;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_SHOW = 2;
    private static final int STATE_DISMISSING = 3;

    private LottieAnimationView lottieAnimationView;
    private ImageView loadingView;
    private View header;

    /**
     * Starts at 0, STATE_DISMISS, so the first deep pull or refresh begin enters SHOWING.
     */
    private int showState;
    /**
     * True from refresh begin until completion, reset or the next prepare; while set, position
     * changes are ignored.
     */
    private boolean hasRefresh = false;
    private Animator.AnimatorListener lottieListener;

    public DefaultHeaderLoadingView(Context context) {
        super(context);
    }

    public DefaultHeaderLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultHeaderLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        HEADER_VIEW_HEIGHT = dip2px(context, 60);

        // Inflating with this as root attaches the layout to this view and returns this view, so
        // header is the header view itself.
        header = LayoutInflater.from(getContext()).inflate(R.layout.wdb_loading_header, this);
        loadingView = header.findViewById(R.id.loading_view);

        lottieAnimationView = header.findViewById(R.id.lottie_loading_view);
        return header;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        Log.i("DefaultView", "onUIReset");
        // Clearing the flag lets the next pull resize the logo again; dismissAnim moves to
        // DISMISSING only if not already on the way out.
        hasRefresh = false;
        dismissAnim();

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        Log.i("DefaultView", "onUIRefreshPrepare");
        hasRefresh = false;
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Log.i("DefaultView", "onUIRefreshBegin");
        // A refresh that starts while the header is dismissed or dismissing brings the loading
        // animation back.
        if (showState == STATE_DISMISSING || showState == STATE_DISMISS) {
            newShowState(STATE_SHOWING);
        }
        hasRefresh = true;
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        Log.i("DefaultView", "onUIRefreshComplete");
        dismissAnim();
        hasRefresh = false;

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // During a refresh the logo keeps its size.
        if (hasRefresh) return;
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        if (currentPos > 0 || currentPos < POSITION_SHOW_ANIMATION) {
            if (showState != STATE_SHOWING) {
                // Scale runs linearly from 0.25 at position 0 to 1.0 at POSITION_SHOW_ANIMATION;
                // position 108 gives 0.75*0.5+0.25 = 0.625, so a 180 px header height yields a 112
                // px square.
                double rate = 0.75 * currentPos / POSITION_SHOW_ANIMATION + 0.25;//按LOGO拉伸
                ViewGroup.LayoutParams params = loadingView.getLayoutParams();
                params.height = (int) (HEADER_VIEW_HEIGHT * rate);
                params.width = (int) (HEADER_VIEW_HEIGHT * rate);
                loadingView.setVisibility(VISIBLE);
                loadingView.setLayoutParams(params);
            }
        }
        // newShowState ignores repeats, so further drags past the threshold do not restart the
        // Lottie animation, and the SHOWING check above stops the resizing.
        if (currentPos >= POSITION_SHOW_ANIMATION) {
            newShowState(STATE_SHOWING);
        }

    }

    private void showAnim() {
        Log.i("DefaultView", "show");
        // Acts only when the header is neither shown nor on its way in.
        if (showState != STATE_SHOW && showState != STATE_SHOWING) {
            loadingView.setVisibility(VISIBLE);
            newShowState(STATE_SHOWING);
        }
    }

    private void loadingAnim() {
        Log.i("DefaultView", "loading");
        // Starts the Lottie animation directly, without changing showState.
        startLottieAnimation();
    }

    private void dismissAnim() {
        Log.i("DefaultView", "dismiss");
        if (showState != STATE_DISMISSING && showState != STATE_DISMISS) {
            newShowState(STATE_DISMISSING);
        }
    }

    private Animator.AnimatorListener dismissAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Completes a slide-out only if nothing changed the state meanwhile, such as a refresh
            // begin that switched back to SHOWING.
            if (showState == STATE_DISMISSING) {
                newShowState(STATE_DISMISS);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private Animator.AnimatorListener showAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // SHOWING becomes SHOW only if the state is still SHOWING when the animation ends.
            if (showState == STATE_SHOWING) {
                newShowState(STATE_SHOW);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private void stopLottieAnimation() {
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(GONE);
    }

    private void startLottieAnimation() {
        lottieAnimationView.setVisibility(VISIBLE);
        // Loads the animation from the app's assets by file name.
        lottieAnimationView.setAnimation("loading.json");
        lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        // Dropping the listener from the previous start keeps listeners from piling up when the
        // animation is started repeatedly.
        if (lottieListener != null) {
            lottieAnimationView.removeAnimatorListener(lottieListener);
        }
        lottieListener = new Animator.AnimatorListener() {//Lottie动画监听
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the static logo as the Lottie animation starts so the two never show
                // together.
                loadingView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieAnimationView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        lottieAnimationView.addAnimatorListener(lottieListener);
        lottieAnimationView.playAnimation();
    }

    private void cancelAnim() {
        Log.i("DefaultView", "cancel");
        if (showState != STATE_DISMISSING && showState != STATE_DISMISS) {
            newShowState(STATE_DISMISSING);
            // Clearing the previous listener first keeps an earlier header animation's listener
            // from firing for this one.
            header.animate().setListener(null);
            // Slides the header up by its own height while fading it out; dismissAnimListener then
            // moves DISMISSING to DISMISS.
            header.animate().translationY(-header.getHeight()).alpha(0).setListener(dismissAnimListener).start();
        }

    }

    private void newShowState(int state) {
        // Same-state calls return here, so entering SHOWING twice does not restart the Lottie
        // animation; SHOW and DISMISS have no side effect.
        if (showState == state) return;
        showState = state;
        if (state == STATE_SHOWING) {
            startLottieAnimation();
        } else if (state == STATE_DISMISSING) {
            stopLottieAnimation();
        }
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 60dp at density 2.625 gives 157.5 + 0.5 = 158.
        return (int) (dipValue * scale + 0.5f);
    }


}
