/*
 * Shows a floating live-stream entry, pushed below the status bar, for the first live item in a
 * shop's live list. bind() picks one of two modes from the response's living status: cases 1 and 3
 * show a row that opens the live page, and case 2 shows a reserve row with the shop logo. In
 * reserve mode it also builds a TweetIconAnimator on the logo and starts a timer that calls
 * playAnimation() every 200 ms on the main thread. Every mode reports an exposure event, and the
 * window attach and detach callbacks stop and restart the timer.
 */
package com.jalnelix.android.wdb.goods.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.instrument.thread.ShadowTimer;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.FluoroscopyShopLivesResp;
import com.jalnelix.android.wdb.goods.dialog.LivingSubscribeDialog;
import com.jalnelix.android.wdb.goods.util.GoodsUtTracker;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 浮动直播入口的 view
 */
public class LivingFloatingView extends FrameLayout {

    /**
     * Shows the live cover first; reserve mode then loads the shop logo into it instead.
     */
    private WdImageView logoImage;
    /**
     * Set only in reserve mode. onAttachedToWindow uses a non-null value to decide whether the
     * timer should run again.
     */
    private TweetIconAnimator floatHelper;
    /**
     * Null whenever no timer is running, so the attach callback can tell that it must start a new
     * one.
     */
    private Timer timer;
    private TextView descriptionText;
    private LinearLayout subscribeView;
    private LinearLayout livingView;
    private WdImageView liveIcon;
    /**
     * Stored by bind() and read later by the reserve click handler when it builds the dialog
     * extras.
     */
    private String shopId;
    private String itemId;

    public LivingFloatingView(Context context) {
        super(context);
        initView();
    }

    public LivingFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LivingFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by every constructor, so all child views are found before bind() can run.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_living_float_layout, this);
        logoImage = findViewById(R.id.logo_img);
        descriptionText = findViewById(R.id.tv_living_description);
        subscribeView = findViewById(R.id.subscribe_view_ll);
        livingView = findViewById(R.id.living_view_ll);
        liveIcon = findViewById(R.id.living_logo);
    }

    /**
     * Preconditions: the parent must give RelativeLayout.LayoutParams or the cast throws, liveList
     * must hold at least one item or get(0) throws, and reserve mode needs an Activity context for
     * its casts.
     */
    public void bind(final FluoroscopyShopLivesResp livesResp, final String shopperLogo, final GoodsUtTracker
            goodsUt, final String newItemId, final String newShopId) {
        shopId = newShopId;
        itemId = newItemId;

        HashMap<String, String> params = new HashMap<>();
        params.put("shopId", shopId);
        params.put("itemId", itemId);
        params.put("arg1", "live_reserve");

        // The top margin is the status bar height plus 109 dp converted to pixels, so the entry
        // sits the same distance below the status bar on any screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin = AppUtil.getStatusHeight(AppUtil.getAppContext()) + AppUtil.DensityUtil.dip2px
                (AppUtil.getAppContext(), 109);
        setLayoutParams(layoutParams);
        // Final so the click listeners can capture it. Only the first live item is ever used.
        final FluoroscopyShopLivesResp.LiveItem liveItem = livesResp.liveList.get(0);
        //使用直播列表的直播封面
        logoImage.load(livesResp.liveList.get(0).liveUrl);

        //living 1、3 显示直播入口，2 显示直播预约
        switch (livesResp.living) {
            // Statuses 1 and 3 fall through to the same live-entry branch.
            case 1:
            case 3:
                subscribeView.setVisibility(GONE);
                livingView.setVisibility(VISIBLE);
                liveIcon.load(R.drawable.wdb_goods_living_icon);
                livingView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps while liveUrl is empty do nothing and report no click.
                        if (!TextUtils.isEmpty(liveItem.liveUrl)) {
                            WDUT.commitClickEvent("live_broadcast");
                            HybridClient.request(getContext(), liveItem.liveUrl);
                        }
                    }
                });

                // The exposure type is "3" for a live entry, while reserve mode uses "2" or "1"
                // for already reserved and not yet reserved.
                params.put("type", "3");
                UTUtil.commitItemExposure(2201, params);
                break;
            case 2:
                subscribeView.setVisibility(VISIBLE);
                livingView.setVisibility(GONE);
                //使用店铺logo
                logoImage.load(shopperLogo);
                // A subscribed value other than 0 or 1 keeps the layout's own text and background
                // and sends the exposure without a type key.
                if (liveItem.subscribed == 1) {
                    descriptionText.setText("已预约");
                    Drawable backgroundSubscribed = getResources().getDrawable(R.drawable.wdb_goods_bg_subscribed);
                    descriptionText.setBackground(backgroundSubscribed);
                    // 直播预约
                    params.put("type", "2");
                } else if (liveItem.subscribed == 0) {
                    descriptionText.setText("预约");
                    Drawable backgroundSubscribe = getResources().getDrawable(R.drawable.wdb_goods_bg_subscribe);
                    descriptionText.setBackground(backgroundSubscribe);
                    // 直播预约
                    params.put("type", "1");
                }
                subscribeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new map that hides the outer params, holding only the item and shop
                        // ids passed into bind().
                        HashMap<String, String> params = new HashMap<>();
                        params.put("itemId", newItemId);
                        params.put("shopId", newShopId);
                        WDUT.commitClickEvent("live_reserve", params);

                        // The click event and the tracker call run before the login check, so taps
                        // from logged-out users are counted but open nothing.
                        goodsUt.clickLiveReserve(0);

                        if (!WdLogin.getInstance().isLogin()) {
                            return;
                        }
                        Intent intent = new Intent(getContext(), LivingSubscribeDialog.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("liveId", liveItem.id);
                        bundle.putLong("startTime", liveItem.startTime);
                        bundle.putString("shopperLogo", shopperLogo);
                        // Tells the dialog whether the live is already reserved, using the same
                        // subscribed == 1 test as the label.
                        bundle.putBoolean("isSubscribe", liveItem.subscribed == 1);
                        // These read the fields when the tap happens, so a later bind() changes
                        // what is sent.
                        bundle.putString("itemId", itemId);
                        bundle.putString("shopId", shopId);
                        intent.putExtras(bundle);
                        ((Activity) getContext()).startActivityForResult(intent, 100);
                    }
                });
                // Anchors a 17 dp square animator to the logo. It must exist before startTimer,
                // because every tick calls it.
                floatHelper = TweetIconAnimator.create((Activity) getContext()).setAnchor(logoImage)
                        .setSize(AppUtil.DensityUtil.dip2px(getContext(), 17),
                                AppUtil.DensityUtil.dip2px(getContext(), 17));
                startTimer();
                // 直播预约
                UTUtil.commitItemExposure(2201, params);
                break;
            // Any other status shows no entry row, but still reports an exposure with no type.
            default:
                UTUtil.commitItemExposure(2201, params);
                break;
        }
    }

    private void startTimer() {
        // The task runs at once and then every 200ms on the timer thread. Each tick posts
        // playAnimation to the main looper, because view work must happen there. Each call
        // replaces the previous timer.
        if (timer != null) {
            timer.cancel();
        }
        // A fresh named timer each time; the cancelled one cannot be scheduled again.
        timer = ShadowTimer.newTimer("\u200bcom" + ".jalnelix.android.wdb.goods.widget.LivingFloatingView");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads floatHelper when the post runs, not when the tick was queued.
                        floatHelper.playAnimation();
                    }
                });
            }
        }, 0, 200);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only in reserve mode, and only if detach stopped the timer, so a view that is
        // still running never gets a second timer.
        if (floatHelper != null && timer == null) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further posts to the main thread, and clearing the field lets a later
        // attach restart the timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
