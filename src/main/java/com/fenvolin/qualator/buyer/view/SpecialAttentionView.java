/*
 * A full-width row with a switch that turns special attention for one shop on or off. bindShop
 * stores the shop and its initial state and installs a click handler that toggles attentionOn.
 * With system notifications enabled, the new state goes to setSwitchBtnState, which reports the
 * change, disables the switch and sends the matching request. With notifications off, turning on
 * only opens a push tip dialog. Each request callback re-enables the switch and, on a false result
 * or an error, calls revertSwitchState to restore the state held before the click.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.push.PushTipDialogActivity;
import com.fenvolin.qualator.buyer.request.SpecialAttentionRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.vap.android.Status;

import java.util.HashMap;
import java.util.Map;

public class SpecialAttentionView extends RelativeLayout {
    private View switchButton;
    private String shopId;
    /**
     * Set true only when the push tip dialog opens and reset by setSwitchBtnState; callers read it
     * through isPushTipShown.
     */
    private volatile boolean pushTipShown = false;
    private Context context;
    /**
     * 是否特别关注
     */
    private volatile boolean attentionOn = false;

    public SpecialAttentionView(Context context) {
        super(context);
        init(context);
    }


    public SpecialAttentionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpecialAttentionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Fixes the row at 46dp high and the full screen width, e.g. 92px high at density 2.0.
        int height = AppUtil.DensityUtil.dip2px(this.context, 46);
        this.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.getScreenWidth(this.context), height));
        this.setBackgroundColor(this.getResources().getColor(R.color.wdb_top_bg));
        View.inflate(this.context, R.layout.special_attention_viewstud, this);
        // This white background replaces the colour set just before, because the later call wins.
        setBackgroundColor(getContext().getResources().getColor(R.color.wdb_white));

        switchButton = findViewById(R.id.switch_btn);
        HashMap<String, String> paramsMap = new HashMap<>(1);
        paramsMap.put("type", "2");
        // Reports a notification_up event with type 2 each time a view is constructed.
        WDUT.commitClickEvent("notification_up", paramsMap);
    }

    /**
     * Must run before any click, since it installs the click handler and sets the shop id that
     * every request and report uses.
     */
    public void bindShop(boolean isAttention, final String shopId) {
        this.shopId = shopId;
        this.attentionOn = isAttention;
        switchButton.setSelected(isAttention);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, so the branches below receive the state the user asked
                // for.
                attentionOn = !attentionOn;
                if (!TransactionUtil.isNotificationEnabled(context)) {//未开启通知
                    // Only turning on opens the dialog. The switch stays as it was and no request
                    // is sent here, while attentionOn keeps the flipped value.
                    showPushTip(attentionOn);
                } else {
                    setSwitchBtnState(attentionOn);
                }
            }
        });
    }

    public boolean isAttentionOn() {
        return this.attentionOn;
    }

    public boolean isPushTipShown() {
        return pushTipShown;
    }

    /**
     * attention 为true 则变为激活切换按钮 并 请求特别关注 API
     * attention 为false 则变为不激活切换按钮 并 请求取消特别关注 API
     */
    public void setSwitchBtnState(boolean attention) {
        // Clears the push tip mark, since the state now goes to the server directly.
        pushTipShown = false;
        reportFocusChange(attention);
        this.attentionOn = attention;
        switchButton.setSelected(attention);
        // The switch stays disabled until a callback of the request re-enables it, which blocks a
        // second toggle while one is in flight.
        this.switchButton.setEnabled(false);
        if (attention) {
            requestSpecialAttention();
        } else {
            requestCancelAttention();
        }
    }


    private void showPushTip(boolean isAllow) {
        if (isAllow) {
            HashMap<String, String> paramsMap = new HashMap<>(1);
            paramsMap.put("type", "2");
            WDUT.commitClickEvent("notification_open", paramsMap);
            pushTipShown = true;
            PushTipDialogActivity.showNow(
                    "店铺上新，第一时间通知我",
                    context,
                    "2"
            );
        }
    }

    private void reportFocusChange(boolean attention) {
        Map<String, String> map = new HashMap<>(2);
        map.put("shopId", shopId);
        // Type 0 reports turning attention on, and type 1 reports turning it off.
        map.put("type", attention ? "0" : "1");
        WDUT.commitClickEvent("act_shop_focus", map);
    }

    public void requestSpecialAttention() {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;
        BaseVapCallback callback = new BaseVapCallback() {
            @Override
            public void onResponse(Object response) {
                // Treats the response as a Boolean success flag; false counts as failure.
                onAttentionResult((Boolean) response);
            }

            public void onAttentionResult(Boolean result) {
                switchButton.setEnabled(true);
                if (!result) {
                    // Sets true so that revertSwitchState flips it to false. For example, a failed
                    // request from off to on ends with attentionOn false and the switch
                    // unselected.
                    attentionOn = true;
                    revertSwitchState();
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "特别关注失败");
                }
            }

            @Override
            public void onError(Status status) {
                // Same rollback as for a false result, with the error description shown as the
                // toast.
                attentionOn = true;
                revertSwitchState();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), status.getDescription());
            }
        };
        VapClient.getInstance().specialAttention(request, callback);
    }

    public void requestCancelAttention() {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;
        BaseVapCallback callback = new BaseVapCallback() {
            @Override
            public void onResponse(Object response) {
                onAttentionResult((Boolean) response);
            }

            public void onAttentionResult(Boolean result) {
                switchButton.setEnabled(true);
                if (!result) {
                    // Sets false so that the flip in revertSwitchState restores true, the state
                    // before the cancel.
                    attentionOn = false;
                    revertSwitchState();
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消特别关注失败");
                }

            }

            @Override
            public void onError(Status status) {
                attentionOn = false;
                revertSwitchState();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), status.getDescription());
            }
        };
        VapClient.getInstance().cancelSpecialAttention(request, callback);
    }

    /**
     * 关注失败时候 恢复
     */
    private void revertSwitchState() {
        this.switchButton.setEnabled(true);
        // Flips rather than assigns, so callers first set the value that failed; the switch then
        // shows the restored state.
        this.attentionOn = !attentionOn;
        this.switchButton.setSelected(attentionOn);
    }

}
