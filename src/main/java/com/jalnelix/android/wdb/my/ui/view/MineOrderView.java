/*
 * Shows a row of order-status panels plus an all-orders link, fills their badge counts from a
 * MyInfoResponse, and floats an unpaid-order tip over the surrounding layout. Each panel tap opens
 * the order list at a tab index, or a configured web page for the last panel. updateBadges sets
 * the badges and, when there are counts, calls loadOrderTip; that fetches tip data and passes it
 * to showTip only if its remaining time is positive. showTip inflates the tip and posts
 * attachTipToLayout, which adds it to the FrameLayout two levels up, pops it in and starts a
 * once-a-second countdown. The fields tipView, elapsedSeconds and countdownTask carry that one
 * tip's state between these steps until the countdown, a RecyclerView drag or hiding this view
 * removes it.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.core.manager.UTPageManager;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.thor.model.my.MyInfoResponse;
import com.jalnelix.android.wdb.my.thor.model.my.OrderTipInfo;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.configcenter.ConfigCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MineOrderView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Tab indices for openOrderList; onClick passes the same values 0 to 5 as literals for the
     * all-orders link and the five status panels, in this order.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_PENDING_PAYMENT = 1;
    public static final int TAB_PENDING_SHIPPED = 2;
    public static final int TAB_PENDING_RECEIVING = 3;
    public static final int TAB_EVALUATE = 4;
    public static final int TAB_REFUND = 5;
    /**
     * Number of countdown ticks the tip stays up: updateCountdown animates it out once
     * elapsedSeconds exceeds this value, so with ticks one second apart the tip shows for about
     * six seconds.
     */
    private static final int COUNTDOWN_LIMIT = 5;
    /**
     * The tip currently shown, or null; it lives in an ancestor FrameLayout rather than in this
     * view, so it has to be removed from that parent explicitly.
     */
    private View tipView = null;
    private TextView timeTipText = null;
    private TextView allOrderText;
    /**
     * Debounce flag for tip taps: cleared on a tap and set again 200 ms later, so repeated taps
     * inside that window open only one page.
     */
    private boolean tipClickEnabled = true;
    /**
     * Seconds counted since the current tip appeared; showTip resets it, and updateCountdown
     * subtracts it from the tip's remaining time and increments it each tick.
     */
    private int elapsedSeconds = 0;
    /**
     * Tick task for the current tip, set in animateTipIn; kept so removeCallbacks can cancel a
     * pending tick when the tip is replaced, dragged away or hidden.
     */
    private Runnable countdownTask;
    /**
     * RecyclerView found above the tip's FrameLayout; remembered so the scroll listener can be
     * taken off and put back when this view is detached and reattached.
     */
    private RecyclerView scrollRecyclerView;
    private final RecyclerView.OnScrollListener tipScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Only the start of a user drag reacts; settling and idle states leave the tip alone.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (tipView != null) {
                    // Cancel the pending tick first so updateCountdown cannot schedule another
                    // dismissal while the exit animation runs.
                    removeCallbacks(countdownTask);
                    tipView.clearAnimation();
                    if (tipView.getParent() != null) {
                        animateTipOut(tipView);
                    }
                }
            }
        }
    };

    public MineOrderView(Context context) {
        this(context, null);
    }

    public MineOrderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineOrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with this view as parent, so the panels looked up below are children of this
        // ConstraintLayout.
        inflate(getContext(), R.layout.wdb_my_order_view, this);
        allOrderText = findViewById(R.id.tv_all_order);
        allOrderText.setOnClickListener(this);
        bindClickListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRecyclerView != null) {
            // Removing before adding keeps a single registration even if the listener was still
            // attached from an earlier window.
            scrollRecyclerView.removeOnScrollListener(tipScrollListener);
            scrollRecyclerView.addOnScrollListener(tipScrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRecyclerView != null) {
            // Detach the listener so the RecyclerView stops calling into a view that is off the
            // window; onAttachedToWindow adds it back.
            scrollRecyclerView.removeOnScrollListener(tipScrollListener);
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.order_pending_payment_pannel).setOnClickListener(this);
        findViewById(R.id.order_pending_receiving_pannel).setOnClickListener(this);
        findViewById(R.id.order_pending_shipped_pannel).setOnClickListener(this);
        findViewById(R.id.order_evaluate).setOnClickListener(this);
        findViewById(R.id.order_refund).setOnClickListener(this);
        findViewById(R.id.order_recycle).setOnClickListener(this);
        // Styling runs every time bindClickListeners does, including from updateBadges, and sets
        // each panel's icon and label from its id.
        styleOrderItem(findViewById(R.id.order_pending_payment_pannel));
        styleOrderItem(findViewById(R.id.order_pending_receiving_pannel));
        styleOrderItem(findViewById(R.id.order_pending_shipped_pannel));
        styleOrderItem(findViewById(R.id.order_evaluate));
        styleOrderItem(findViewById(R.id.order_refund));
        styleOrderItem(findViewById(R.id.order_recycle));
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only react when this view itself is hidden, not when an ancestor's visibility changes; a
        // hidden row drops the tip and its countdown.
        if (changedView == this && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            removeCallbacks(countdownTask);
            removeTipView();
        }
    }

    public void loadOrderTip() {
        Map<String, String> param = new HashMap<>();
        param.put("from", "native");
        // The callback is built with this view; a failed request is ignored and no tip appears.
        ThorManager.getInstance().getService(AresService.class).getOrderTipInfo(param, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                // The response body arrives as a raw JSON string and is parsed with fastjson into
                // OrderTipInfo.
                String body = (String) o;
                parseTipInfo(thorStatus, body);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {

            }

            public void parseTipInfo(ThorStatus thorStatus, String body) {
                if (!TextUtils.isEmpty(body)) {
                    OrderTipInfo tipInfo = JSON.parseObject(body, OrderTipInfo.class);
                    // A tip is shown only for positive remaining time; a null parse result or zero
                    // or negative time leaves the current state untouched.
                    if (tipInfo != null && tipInfo.getLeftTime() > 0) {
                        showTip(tipInfo);
                    }
                }
            }
        });
    }

    private void removeTipView() {
        // A tip that is not attached is left alone and tipView keeps its reference.
        if (tipView != null && tipView.getParent() != null) {
            tipView.clearAnimation();
            ((ViewGroup) tipView.getParent()).removeView(tipView);
            tipView = null;
        }
    }

    private void showTip(OrderTipInfo tipInfo) {
        // Cancel the previous tick and remove the previous tip before building a new one, and
        // restart the counter from zero.
        removeCallbacks(countdownTask);
        removeTipView();
        elapsedSeconds = 0;
        // Reached only when an earlier tip view exists but has no parent, in which case no new tip
        // is built.
        if (tipView != null) {
            return;
        }
        // Inflated without a root, so it has no layout params until attachTipToLayout sets
        // FrameLayout params for the overlay.
        tipView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_my_order_tip, null, false);
        timeTipText = tipView.findViewById(R.id.order_time_tip_text);
        TextView contentText = tipView.findViewById(R.id.order_tip_text);
        AppUtil.setTypeface(0, timeTipText);
        // Middle and right parts are optional; null parts become empty strings before joining.
        contentText.setText(tipInfo.getLeftText() + (tipInfo.getMiddleText() == null ? "" : tipInfo.getMiddleText()) + (tipInfo.getRightText() != null ? tipInfo.getRightText() : ""));
        tipClickEnabled = true;
        tipView.setOnClickListener((view -> {
            onTipClicked(tipInfo, view);
        }));
        // Posting defers attachment to a later message on the UI thread, after this call has
        // returned.
        post(() -> attachTipToLayout(tipInfo));
    }

    private void onTipClicked(OrderTipInfo tipInfo, View view) {
        if (tipClickEnabled) {
            tipClickEnabled = false;
            // Opens the tip's jump URL, then records the click with the order id.
            Nav.from(getContext()).toUri(tipInfo.getJumpUrl());
            postDelayed(() -> enableTipClick(), 200);
            trackTipClick(tipInfo.getOrderId());
        }
    }

    private void enableTipClick() {
        tipClickEnabled = true;
    }

    private void attachTipToLayout(OrderTipInfo tipInfo) {
        // The tip goes into the grandparent FrameLayout so it can float over content outside this
        // view; with any other grandparent it is never attached and no countdown starts.
        if (getParent().getParent() instanceof FrameLayout) {
            FrameLayout parent = (FrameLayout) getParent().getParent();
            Rect resourceRect = new Rect();
            View resourceView = findViewById(R.id.order_pending_payment_pannel);
            resourceView.getHitRect(resourceRect);
            View supView = (View) resourceView.getParent();

            Rect supRect = new Rect();
            supView.getHitRect(supRect);

            Rect thisRect = new Rect();
            getHitRect(thisRect);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 60.5f));
            int margin = ScreenUtils.dp2px(getContext(), 16.5f);
            int top = thisRect.top;
            int supTop = supRect.top;
            int resourceHeight = resourceRect.height();
            // Top offset is this view's top within its parent, plus the top of the panel's parent
            // within its own parent, plus the panel's height, minus 3 dp, placing the tip just
            // under the pending-payment panel. Example at density 3: top 200, supTop 40, height
            // 150 gives 200 + 150 + 40 - 9 = 381 px.
            params.topMargin = top + resourceHeight + supTop - ScreenUtils.dp2px(getContext(), 3f);
            params.rightMargin = margin;
            params.leftMargin = margin;
            tipView.setLayoutParams(params);
            parent.addView(tipView);
            // Exposure is logged each time a tip is attached.
            animateTipIn(tipView, tipInfo);
            trackTipExposure(tipInfo.getOrderId());

            // When the user starts dragging the RecyclerView four levels up, the countdown stops
            // and the tip animates out. A single listener is kept registered.
            if (parent.getParent().getParent().getParent() instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent.getParent().getParent().getParent();
                if (scrollRecyclerView != null) {
                    scrollRecyclerView.removeOnScrollListener(tipScrollListener);
                }
                scrollRecyclerView = recyclerView;
                recyclerView.addOnScrollListener(tipScrollListener);
            }
        }
    }

    private void animateTipIn(View tipView, OrderTipInfo data) {
        // Entry pops from half size to 5% over full size in 250 ms, then onAnimationEnd settles it
        // back to 1.0 in 170 ms.
        ObjectAnimator animX = ObjectAnimator.ofFloat(tipView, "scaleX", 0.5f, 1.05f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(tipView, "scaleY", 0.5f, 1.05f);
        AnimatorSet animatorSet = new AnimatorSet();
        int ANIM_DURATION = 250;
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.play(animX).with(animY);
        animatorSet.start();
        // Pivot at the top-left corner so the tip grows out of that corner rather than its center.
        tipView.setPivotX(0);
        tipView.setPivotY(0);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                ObjectAnimator animX = ObjectAnimator.ofFloat(tipView, "scaleX", 1.05f, 1.0f);
                ObjectAnimator animY = ObjectAnimator.ofFloat(tipView, "scaleY", 1.05f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                int ANIM_DURATION = 170;
                animatorSet.setDuration(ANIM_DURATION);
                animatorSet.play(animX).with(animY);
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        VIcon icon = this.tipView.findViewById(R.id.indicator);
        icon.setIconData("&#xe739;");
        icon.setSize(12f);
        icon.setColor(Color.parseColor("#999999"));
        // The countdown starts right away: the first tick runs synchronously, and later ones
        // re-post this same task every second.
        countdownTask = () -> updateCountdown(data);
        countdownTask.run();
    }

    private void updateCountdown(OrderTipInfo tipInfo) {
        // Remaining milliseconds minus one second per elapsed tick; once this is negative, or the
        // tip is gone, no text is drawn.
        long leftTime = tipInfo.getLeftTime() - elapsedSeconds * 1000;
        if (leftTime < 0 || tipView == null) {
            // Dismissal is scheduled for when the tip would have reached its display limit anyway,
            // e.g. at elapsedSeconds 2 it is dismissed 3 s later; at or past the limit nothing is
            // scheduled.
            if (elapsedSeconds < COUNTDOWN_LIMIT) {
                postDelayed(() -> dismissTip(),
                        (COUNTDOWN_LIMIT - elapsedSeconds) * 1000);
            }
            return;
        }
        // Example: 3,725,000 ms becomes 3725 s, hour 1, min 2, second 5, shown as 01:02:05; under
        // an hour the hour part is dropped, as in 02:05.
        leftTime = leftTime / 1000;
        int hour = (int) (leftTime / 3600);
        int min = (int) (leftTime / 60 % 60);
        int second = (int) (leftTime - hour * 3600 - min * 60);

        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour >= 10 ? hour : ("0" + hour)).append(":");
        }
        if (min >= 0) {
            sb.append(min >= 10 ? min : ("0" + min)).append(":");
        }
        sb.append(second >= 10 ? second : ("0" + second));
        SpannableString ss = new SpannableString(sb);
        // The whole time string gets one foreground colour span.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#F53939")), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (tipInfo.getEndText() != null) {
            TextView endText = tipView.findViewById(R.id.order_end_tip_text);
            endText.setText(tipInfo.getEndText());
        }
        timeTipText.setText(ss);

        // Trace: ticks at elapsed 0 to 5 re-post and increment; the tick at 6 exceeds the limit,
        // animates the tip out and resets the counter, so no further tick is posted.
        if (elapsedSeconds > COUNTDOWN_LIMIT) {
            animateTipOut(tipView);
            elapsedSeconds = 0;
        } else {
            postDelayed(countdownTask, 1000);
            elapsedSeconds++;
        }
    }

    private void dismissTip() {
        animateTipOut(tipView);
    }

    private void animateTipOut(View tipView) {
        // Nothing to animate for a missing or already removed tip, so repeated dismiss calls do
        // nothing.
        if (tipView == null || tipView.getParent() == null) {
            return;
        }
        ObjectAnimator animX = ObjectAnimator.ofFloat(tipView, "scaleX", 1.f, 0.5f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(tipView, "scaleY", 1.f, 0.5f);
        // Exit shrinks the tip back to half size while fading it out over 250 ms.
        ObjectAnimator fade = ObjectAnimator.ofFloat(tipView, "alpha", 1.f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        int ANIM_DURATION = 250;
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.play(animX).with(animY).with(fade);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal happens only after the animation ends; the field is cleared here so a
                // later showTip builds a fresh tip.
                if (tipView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tipView.getParent()).removeView(tipView);
                    MineOrderView.this.tipView = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void trackTipExposure(long orderId) {
        JSONObject debugMsg = new JSONObject();
        try {
            // JSONObject.put declares JSONException; it is caught and printed, and the event is
            // still sent with whatever the object holds.
            debugMsg.put("orderId", orderId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        WDUT.trackExposure(debugMsg, UTPageManager.getInstance().getCurrentPageName(), "unpaidOrderTip");
    }

    private void trackTipClick(long orderId) {
        JSONObject debugMsg = new JSONObject();
        try {
            debugMsg.put("orderId", orderId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The click event uses the same name as the exposure event, with the order id as payload.
        WDUT.trackClickEvent("unpaidOrderTip", debugMsg, null);
    }

    private void styleOrderItem(View rl) {
        VIcon vIcon = rl.findViewById(R.id.order_img);
        TextView textView = rl.findViewById(R.id.order_name_txt);
        // Icon glyph and label are chosen by the panel's id; an id matching none of these keeps
        // the layout's own text and icon but still gets the shared size and colour.
        if (rl.getId() == R.id.order_pending_payment_pannel) {
            vIcon.setIconData("&#xe7a7;");
            textView.setText("待付款");
        }
        if (rl.getId() == R.id.order_pending_shipped_pannel) {
            vIcon.setIconData("&#xe7a5;");
            textView.setText("待发货");
        }
        if (rl.getId() == R.id.order_pending_receiving_pannel) {
            vIcon.setIconData("&#xe7a9;");
            textView.setText("待收货");
        }
        if (rl.getId() == R.id.order_evaluate) {
            vIcon.setIconData("&#xe7df;");
            textView.setText("待评价");
        }
        if (rl.getId() == R.id.order_refund) {
            vIcon.setIconData("&#xe7b7;");
            textView.setText("退款中");
        }

        if (rl.getId() == R.id.order_recycle) {
            vIcon.setIconData("&#xe777;");
            textView.setText("我卖出的");
        }
        vIcon.setSize(27f);
        vIcon.setColor(Color.parseColor("#FF333333"));
    }

    @Override
    public void onClick(View v) {
        // Every tap logs a click event named for the panel, then opens the order list at that
        // panel's tab index or, for the last panel, a web page.
        int id = v.getId();
        if (id == R.id.tv_all_order) {
            WDUT.trackClickEvent("me_order_all");
            openOrderList(0);
        } else if (id == R.id.order_pending_payment_pannel) {
            WDUT.trackClickEvent("me_order_dfk");
            openOrderList(1);
        } else if (id == R.id.order_pending_shipped_pannel) {
            WDUT.trackClickEvent("me_order_dfh");
            openOrderList(2);
        } else if (id == R.id.order_pending_receiving_pannel) {
            WDUT.trackClickEvent("me_order_dsh");
            openOrderList(3);
        } else if (id == R.id.order_evaluate) {
            WDUT.trackClickEvent("me_order_dpj");
            openOrderList(4);
        } else if (id == R.id.order_refund) {
            WDUT.trackClickEvent("me_order_dtk");
            openOrderList(5);
        } else if (id == R.id.order_recycle) {
            WDUT.trackClickEvent("mySell");
            openRecycleOrders();
        }
    }

    public void openOrderList(int index) {
        // The tab index is passed to the route as a string, e.g. 3 becomes "3".
        WDBRoute.orderList(getContext(), index + "");
    }

    private void openRecycleOrders() {
        // A configured URL wins; an empty or missing config value falls back to the built-in page.
        String url = ConfigCenter.getInstance().getConfigSync(getContext(), "MyRecycleOrderUrl", String.class);
        if (TextUtils.isEmpty(url)) {
            url = "https://h5.shop.example/m/item2/order.html?showTitle=0&transparentStatusBar=1#/unused";
        }
        Nav.from(getContext()).toUri(url);
    }

    public void updateBadges(MyInfoResponse tag) {
        // Re-binding also re-applies icons and labels to every panel before the badges change.
        bindClickListeners();
        String num99 = "99+";
        // A non-empty list also triggers a fresh tip request. Each entry's type picks a panel,
        // counts over 99 show as 99+ (120 becomes "99+", 7 stays "7"), and unknown types are
        // skipped; panels missing from the list keep whatever badge they had.
        if (tag.orderNum.size() > 0) {
            loadOrderTip();
            for (int i = 0; i < tag.orderNum.size(); i++) {
                String type = tag.orderNum.get(i).type;
                int num = tag.orderNum.get(i).num;
                switch (type) {
                    case "1":
                        View rl1 = findViewById(R.id.order_pending_payment_pannel);
                        setBadgeCount(rl1, num <= 99 ? String.valueOf(num) : num99);
                        break;
                    case "2":
                        View rl2 = findViewById(R.id.order_pending_shipped_pannel);
                        setBadgeCount(rl2, num <= 99 ? String.valueOf(num) : num99);
                        break;
                    case "3":
                        View rl3 = findViewById(R.id.order_pending_receiving_pannel);
                        setBadgeCount(rl3, num <= 99 ? String.valueOf(num) : num99);
                        break;
                    case "4":
                        View rlE = findViewById(R.id.order_evaluate);
                        setBadgeCount(rlE, num <= 99 ? String.valueOf(num) : num99);
                        break;
                    case "5":
                        View rl5 = findViewById(R.id.order_refund);
                        setBadgeCount(rl5, num <= 99 ? String.valueOf(num) : num99);
                        break;
                }
            }
        } else {
            // With no counts at all, every badge is cleared and hidden.
            View rl1 = findViewById(R.id.order_pending_payment_pannel);
            setBadgeCount(rl1, null);
            View rl3 = findViewById(R.id.order_pending_receiving_pannel);
            setBadgeCount(rl3, null);
            View rl2 = findViewById(R.id.order_pending_shipped_pannel);
            setBadgeCount(rl2, null);
            View rlE = findViewById(R.id.order_evaluate);
            setBadgeCount(rlE, null);
            View rl5 = findViewById(R.id.order_refund);
            setBadgeCount(rl5, null);
        }
        // The row becomes visible after any update, whether or not there were counts.
        setVisibility(VISIBLE);
    }

    private void setBadgeCount(View rl, String numStr) {
        TextView textView = rl.findViewById(R.id.order_count_txt);
        textView.setText(numStr);
        // Hidden for null, empty or "0", so a zero count shows no badge.
        textView.setVisibility(!TextUtils.isEmpty(numStr) && !"0".equals(numStr) ? VISIBLE : GONE);
        if (textView.getVisibility() == VISIBLE) {
            // Badges of two or more characters, such as "12" or "99+", lose their left constraint
            // (-1 unsets it) and are pinned to the parent's right edge, which needs the badge's
            // direct parent to be a ConstraintLayout; one-character badges keep their layout
            // constraints.
            if (numStr.length() >= 2) {
                ConstraintLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
                params.leftToLeft = -1;
                textView.setLayoutParams(params);
                ConstraintSet cs = new ConstraintSet();
                cs.clone((ConstraintLayout) textView.getParent());
                cs.connect(textView.getId(), ConstraintSet.RIGHT,
                        ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.applyTo((ConstraintLayout) textView.getParent());
            }
        }
    }
}
