/*
 * Pull-to-refresh header that shows a looping Lottie loading animation whose size and opacity
 * follow the pull distance. handChangeUi sets the dp-based sizes and finds the views, and it must
 * run before position updates because both scale functions divide by shoLottieAnimationHeight.
 * PtrFrameLayout callbacks drive a small state machine: pulling or starting a refresh requests
 * STATE_SHOWING, which starts the animation, and a reset requests STATE_DISMISSING, which cancels
 * and hides it. hasRefresh stops pull movement from re-requesting the showing state once a refresh
 * has begun.
 */
package com.fenvolin.qualator.buyer.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.lib.pulltorefresh.base.loadview.BaseHeadLoadingView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class VDHeaderLoadingView extends BaseHeadLoadingView {
    
    /**
     * newShowState acts only on STATE_SHOWING and STATE_DISMISSING; any other value is just
     * stored.
     */
    private static final int STATE_DISMISS = 0;
    private static final int STATE_SHOWING = STATE_DISMISS + 1;
    private static final int STATE_SHOW = STATE_DISMISS + 2;
    private static final int STATE_DISMISSING = STATE_DISMISS + 3;

    private LottieAnimationView lottieAnimationView;

    /**
     * These size fields are static and shared by every instance; each handChangeUi call overwrites
     * them with the current density's values.
     */
    private static int lottieHeight;
    private static int lottieWidth;
    /**
     * The pull distance at which the animation reaches full opacity and its 72×60 dp size.
     */
    private static float shoLottieAnimationHeight; // height=63dp

    private View startBarHolder;
    
    /**
     * Set once a refresh begins and cleared on reset or on refresh prepare.
     */
    private boolean hasRefresh = false;
    
    /**
     * Starts at 0, STATE_DISMISS, so a reset before any pull changes nothing.
     */
    private int showState;

    /**
     * Kept so the previous listener can be removed before a new one is added.
     */
    private Animator.AnimatorListener lottieListener;

    public VDHeaderLoadingView(Context context) {
        super(context);
    }

    public VDHeaderLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VDHeaderLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adding 0.5 rounds to the nearest pixel; for example 72 dp at density 3 gives 216.5, which
     * truncates to 216.
     */
    public int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        return LayoutInflater.from(getContext()).inflate(R.layout.wdb_loading_header_new, this);
    }

    @Override
    protected void handChangeUi(View rootView) {
        lottieWidth = dip2px(getContext(), 72);
        lottieHeight = dip2px(getContext(), 60);
        // At density 3 this is 189 px, the divisor used by both scale functions.
        shoLottieAnimationHeight = dip2px(getContext(), 63);

        lottieAnimationView = findViewById(R.id.lottie_loading_view);
        startBarHolder = findViewById(R.id.state_bar_hold);
        lottieAnimationView.setAnimation("loading_0705.json");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        hasRefresh = false;
        dismissAnim();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        hasRefresh = false;
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // The state is requested before the flag is set, so it is already SHOWING when later
        // position updates return early.
        newShowState(STATE_SHOWING);
        hasRefresh = true;
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        int currentPos = ptrIndicator.getCurrentPosY();
        // Alpha and size are updated on every move, even after a refresh has begun.
        lottieAnimationView.setAlpha(getUIPositionAlpha(currentPos));
        lottieAnimationView.setLayoutParams(getUIPositionLayoutParams(lottieAnimationView, currentPos));
        if (hasRefresh) {
            return;
        }
        newShowState(STATE_SHOWING);
    }

    private float getUIPositionAlpha(int currentPos) {
        // For example, at density 3 a position of 95 gives 95/189 ≈ 0.50; negative positions clamp
        // to 0 and anything from 189 up clamps to 1.
        float ratio = currentPos * 1.0f / shoLottieAnimationHeight;
        if (ratio < 0) {
            ratio = 0;
        }
        return ratio >= 1 ? 1.0f : ratio;
    }

    private RelativeLayout.LayoutParams getUIPositionLayoutParams(View imageView, int currentPos) {
        // The ratio is not clamped here, so size keeps growing past full pull; at density 3 a
        // position of 378 gives a ratio of 2 and a width of 432 px.
        float ratio = currentPos * 1.0f / shoLottieAnimationHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Fresh params are used before the view has been given any.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(0, 0);
        }
        params.width = (int) (lottieWidth * ratio);
        params.height = (int) (lottieHeight * ratio);
        return params;
    }

    private void dismissAnim() {
        // Skips the request when already dismissing or dismissed, so stopLottieAnimation does not
        // run twice.
        if(showState!=STATE_DISMISSING&&showState!=STATE_DISMISS) {
            newShowState(STATE_DISMISSING);
        }
    }

    /**
     * 显示沉浸式模式状态栏
     */
    protected void showStateBarHolder() {
        // The holder's height matches the status bar so content below it clears the bar in
        // immersive mode.
        int statusBarHeight = WDBStatusBarUtils.getStatusBarHeight(getContext());
        startBarHolder.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) startBarHolder.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(0, 0);
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = statusBarHeight;
        startBarHolder.setLayoutParams(params);
    }

    /**
     * 隐藏沉浸式模式状态栏
     */
    protected void dismissStateBarHolder() {
        startBarHolder.setVisibility(View.GONE);
    }

    private void stopLottieAnimation() {
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.GONE);
    }

    private void startLottieAnimation() {
        Log.d("PtrRefreshDebug", "startLottieAnimation: composition=" + (lottieAnimationView.getComposition() != null)
                + ", isAnimating=" + lottieAnimationView.isAnimating() + ", visibility=" + lottieAnimationView.getVisibility()
                + ", width=" + lottieAnimationView.getWidth() + ", height=" + lottieAnimationView.getHeight());
        lottieAnimationView.setVisibility(View.VISIBLE);
        // -1 repeats forever, so the end callback below follows a cancel rather than a natural
        // finish.
        lottieAnimationView.setRepeatCount(-1);
        // Removal keeps listeners from piling up across repeated pulls.
        if (lottieListener != null) {
            lottieAnimationView.removeAnimatorListener(lottieListener);
        }
        lottieListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("PtrRefreshDebug", "lottie onAnimationStart");
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("PtrRefreshDebug", "lottie onAnimationEnd");
                lottieAnimationView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("PtrRefreshDebug", "lottie onAnimationCancel");
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        lottieAnimationView.addAnimatorListener(lottieListener);
        // playAnimation is called right away only when a composition is already loaded; otherwise
        // the asset is set again and play waits for loading.
        if (lottieAnimationView.getComposition() != null) {
            Log.d("PtrRefreshDebug", "startLottieAnimation: composition ready, playAnimation");
            lottieAnimationView.playAnimation();
            Log.d("PtrRefreshDebug", "startLottieAnimation: after play, isAnimating=" + lottieAnimationView.isAnimating());
        } else {
            Log.d("PtrRefreshDebug", "startLottieAnimation: composition NOT ready, adding listener");
            lottieAnimationView.setAnimation("loading_0705.json");
            lottieAnimationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    Log.d("PtrRefreshDebug", "onCompositionLoaded, showState=" + showState);
                    // The listener removes itself so it fires once per load.
                    lottieAnimationView.removeLottieOnCompositionLoadedListener(this);
                    // Plays only if the header is still showing when loading finishes, so a reset
                    // during loading leaves the animation idle.
                    if (showState == STATE_SHOWING) {
                        lottieAnimationView.playAnimation();
                        Log.d("PtrRefreshDebug", "onCompositionLoaded: played, isAnimating=" + lottieAnimationView.isAnimating());
                    }
                }
            });
        }
    }
    
    private void newShowState(int state) {
        // Repeated requests for the current state, such as one per pull movement, return here
        // without restarting the animation.
        if(showState==state) {
            return;
        }
        showState = state;
        if(showState==STATE_SHOWING) {
            startLottieAnimation();
        } else if(showState==STATE_DISMISSING) {
            stopLottieAnimation();
        }
    }
}
