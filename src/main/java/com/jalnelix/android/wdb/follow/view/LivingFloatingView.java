/*
 * Shows a floating card for a shop's live broadcast: bind fills the logo, state text and action
 * label from the first item of the response and picks a click action by the living state. Living
 * values 1 and 3 open the item's live URL through HybridClient, value 2 opens
 * LivingSubscribeDialog after a login check, and any other value sets no new click listener. After
 * binding, a timer asks the TweetFloatAnimator to start its animation every 500 ms. Detaching from
 * the window stops the timer, and reattaching restarts it if bind has run. The frame takes all
 * touches itself, so only its own click listener reacts.
 */
package com.jalnelix.android.wdb.follow.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.jalnelix.android.lib.instrument.thread.ShadowTimer;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FluoroscopyShopLivesResp;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播状态浮动框
 *
 */
public class LivingFloatingView extends FrameLayout {

    private WdImageView logoImage;
    private TextView livingStateText;
    private TextView descriptionText;
    private ImageView ovalView;
    private ImageView oval2View;


    /**
     * Built in bind and anchored to the logo; a non-null value also tells onAttachedToWindow that
     * bind has run.
     */
    private TweetFloatAnimator imageLoader;
    /**
     * Null whenever no schedule is running; startTimer and onDetachedFromWindow keep it that way
     * so a reattach knows whether to restart.
     */
    private Timer timer;
    private final Interpolator[] interpolators = new Interpolator[6];
    private final Random random = new Random();

    public LivingFloatingView(Context context) {
        super(context);
        init();
    }

    public LivingFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LivingFloatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout into this frame, so the views looked up below are children of this view;
     * every constructor calls it.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_living_float_layout, this);
        logoImage = findViewById(R.id.logo_img);
        livingStateText = findViewById(R.id.tv_living_state);
        descriptionText = findViewById(R.id.tv_living_description);
        ovalView = findViewById(R.id.oval);
        oval2View = findViewById(R.id.oval2);

        interpolators[0] = new AccelerateDecelerateInterpolator();
        interpolators[1] = new LinearInterpolator();
        interpolators[2] = new AccelerateInterpolator();
        interpolators[3] = new DecelerateInterpolator();
        interpolators[4] = new LinearOutSlowInInterpolator();
        interpolators[5] = new FastOutLinearInInterpolator();

    }

    /**
     * Requires this view to sit in a RelativeLayout, because the cast on its layout params fails
     * otherwise. It also requires shopLives.liveList to hold at least one item, and the context to
     * be an Activity, because both the state 2 click handler and the animator creation cast it.
     */
    public void bind(FluoroscopyShopLivesResp shopLives, String shopLogoUrl) {

        //设置顶部距离
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // Sets the top margin to the status bar height plus 109 dp, converted to pixels through
        // dip2px.
        params.topMargin = AppUtil.getStatusHeight(AppUtil.getAppContext()) + AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 109);
        this.setLayoutParams(params);

        final FluoroscopyShopLivesResp.LiveItem liveItem = shopLives.liveList.get(0);

        // Cases 1, 2 and 3 load the shop logo over this; for any other living value the image
        // keeps this load.
        logoImage.load(liveItem.liveUrl);
        switch (shopLives.living) {
            case 1:
            case 3:
                logoImage.load(shopLogoUrl);
                livingStateText.setText("直播中");
                descriptionText.setText("去看看");
                descriptionText.setBackground(getResources().getDrawable(R.drawable.wdb_follow_bg_living_description));

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing live URL makes the tap do nothing, not even send the click
                        // event.
                        if (TextUtils.isEmpty(liveItem.liveUrl)) return;
                        WDUT.commitClickEvent("live_broadcast");
                        HybridClient.request(getContext(), liveItem.liveUrl);
                    }
                });
                break;
            case 2:
                logoImage.load(shopLogoUrl);
                // Only the upcoming state draws a 1 dp grey ring around the logo and hides both
                // oval views.
                logoImage.setRoundAsCircle(Color.parseColor("#C0C0C0"), AppUtil
                        .DensityUtil.dip2px(getContext(), 1));
                ovalView.setVisibility(View.GONE);
                oval2View.setVisibility(GONE);
                livingStateText.setText("即将直播");
                // A subscribed value other than 0 or 1 leaves the description text and background
                // as they were.
                if (liveItem.subscribed == 1) {
                    descriptionText.setText("已预约");
                    Drawable subscribedBg = getResources().getDrawable(R.drawable.wdb_follow_bg_subscribed);
                    descriptionText.setBackground(subscribedBg);
                } else if (liveItem.subscribed == 0) {
                    descriptionText.setText("预约");
                    Drawable subscribeBg = getResources().getDrawable(R.drawable.wdb_follow_bg_subscribe);
                    descriptionText.setBackground(subscribeBg);
                }

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a login the tap only opens the login page, and the dialog is not
                        // started.
                        if (!WdLogin.getInstance().isLogin()) {
                            WdLogin.getInstance().jumpToLoginPage(v.getContext());
                            return;
                        }
                        // These extra keys must match what LivingSubscribeDialog.readIntent reads;
                        // the dialog closes at once if liveId is absent.
                        Intent intent = new Intent(getContext(), LivingSubscribeDialog.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("liveId", liveItem.id);
                        bundle.putLong("startTime", liveItem.startTime);
                        bundle.putString("shopperLogo", shopLogoUrl);
                        bundle.putBoolean("isSubscribe", liveItem.subscribed == 1 ? true : false);

                        intent.putExtras(bundle);

                        ((Activity) getContext()).startActivityForResult(intent, 100);
                    }
                });
                break;
            default:
                break;
        }

        // Created on every bind, so a later bind replaces the animator that the timer drives; the
        // size is 17 dp on each side.
        imageLoader = TweetFloatAnimator.create((Activity) getContext())
                .setAnchor(logoImage)
                .setSize(AppUtil.DensityUtil.dip2px(getContext(),17), AppUtil.DensityUtil.dip2px
                        (getContext(),17));

        startTimer();
    }

    private void startTimer() {
        // Fires at once and then every 500 ms on a timer thread, so the start is posted to the
        // main looper for the view work. Each call replaces the previous timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = ShadowTimer.newTimer("\u200bcom.jalnelix.android.wdb.follow.view.LivingFloatingView");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new
                        Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread and reads imageLoader at each tick, so it uses
                        // the animator from the latest bind.
                        imageLoader.startAnimation();
                    }
                });

            }
        }, 0, 500);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when bind has run and a detach has cleared the timer; a timer that is
        // still running is left alone.
        if (imageLoader != null && timer == null) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startPulseAnimation() {
        ovalView.setVisibility(VISIBLE);
        oval2View.setVisibility(VISIBLE);

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f);
        ObjectAnimator alphaPulseAnim = ObjectAnimator.ofPropertyValuesHolder(ovalView, alpha,
                scaleX, scaleY);
        alphaPulseAnim.setDuration(800);
        alphaPulseAnim.setRepeatCount(-1);
        alphaPulseAnim.setInterpolator(interpolators[random.nextInt(6)]);
        alphaPulseAnim.start();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because the frame takes every touch, children never handle taps, and the click listener
        // set in bind receives them.
        return true;
    }
}
