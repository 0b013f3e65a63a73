/*
 * Settings screen for two order-check switches: the main check-order switch, and a
 * seller-visibility switch whose row and tip are shown only while the main one is on. onCreate
 * inflates the layout, wires clicks and tip links, then fetches both flags from the server and
 * redraws. A toggle sends the opposite of the local flag and changes the flag only when the server
 * accepts. Because of that, isOpenCheckOrder and isOpenShopShow follow the last state the server
 * returned or confirmed, and refresh() redraws from them alone. Turning the main switch on first
 * checks the shop's mall status and may show a purchase or renewal dialog instead.
 */
package com.fenvolin.lib.im.ui.setting.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.CommonRequestManager;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.http.bean.common.MallShopBean;
import com.fenvolin.lib.im.request.http.bean.setting.CheckOrderBean;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

/**
 * 核对订单开关页面
 *
 */

public class IMCheckOrderActivity extends IMActivity {

    /**
     * Kept so toasts raised inside anonymous callbacks can name the activity directly.
     */
    private IMCheckOrderActivity mActivity;
    private View imCheckOrderSwitchRL1;
    private ImageView imCheckOrderSwitchIV1;
    private TextView imCheckOrderTipsTV1;
    private View imCheckOrderSwitchRL2;
    private ImageView imCheckOrderSwitchIV2;
    private TextView imCheckOrderTipsTV2;
    /**
     * Both flags stay false until loadDataFromServer succeeds. refresh() is not called before
     * then, so the switches first show the layout's own defaults.
     */
    private boolean isOpenCheckOrder = false;
    private boolean isOpenShopShow = false;
    /**
     * Mask shown by PreviewClickSpan over the preview views and hidden again by a tap on itself.
     */
    private View imCheckOrderMaskRL;
    private View imCheckOrderPreviewRL1;
    private View imCheckOrderPreviewRL2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because Window.requestFeature throws once content has
        // been added to the window.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Views are looked up before the request starts, so the callbacks can call refresh() on
        // bound fields.
        initView();
        loadDataFromServer();
    }

    @Override
    public void createContentView(ViewGroup parent) {
        // IMActivity supplies the parent container, and the layout is attached to it directly.
        LayoutInflater.from(this).inflate(R.layout.lib_im_order_check_activity, parent);
    }

    private void initView(){
        getToolBar().setTitle("核对订单");
        imCheckOrderSwitchRL1 = findViewById(R.id.imCheckOrderSwitchRL1);
        imCheckOrderSwitchIV1 = findViewById(R.id.imCheckOrderSwitchIV1);
        imCheckOrderTipsTV1 = findViewById(R.id.imCheckOrderTipsTV1);
        imCheckOrderSwitchRL2 = findViewById(R.id.imCheckOrderSwitchRL2);
        imCheckOrderSwitchIV2 = findViewById(R.id.imCheckOrderSwitchIV2);
        imCheckOrderTipsTV2 = findViewById(R.id.imCheckOrderTipsTV2);
        imCheckOrderMaskRL = findViewById(R.id.imCheckOrderMaskRL);
        imCheckOrderPreviewRL1 = findViewById(R.id.imCheckOrderPreviewRL1);
        imCheckOrderPreviewRL2 = findViewById(R.id.imCheckOrderPreviewRL2);

        // The main switch goes through checkShopStatus instead of toggling directly, because
        // turning it on depends on the shop's mall status.
        imCheckOrderSwitchRL1.setOnClickListener(v -> checkShopStatus());
        imCheckOrderSwitchRL2.setOnClickListener(v -> {onSwitchShopShow();});
        imCheckOrderMaskRL.setOnClickListener(v -> imCheckOrderMaskRL.setVisibility(View.GONE));

        // 设置提示语
        bindTips();
    }

    private void bindTips(){
        String tips1 = getString(R.string.im_order_check_hint);
        // The span covers only the appended link text. If tips1 has 10 characters, the span runs
        // from index 10 to 16, the six characters of the link.
        SpannableString ss1 = new SpannableString(tips1 + "查看效果预览");
        ss1.setSpan(new PreviewClickSpan(0), tips1.length(), ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops LinkMovementMethod from painting a colored block over the
        // link when it is pressed.
        imCheckOrderTipsTV1.setHighlightColor(Color.parseColor("#00000000"));
        imCheckOrderTipsTV1.setText(ss1);
        // Without LinkMovementMethod, the TextView never delivers taps to the ClickableSpan.
        imCheckOrderTipsTV1.setMovementMethod(LinkMovementMethod.getInstance());

        String tips2 = getString(R.string.im_order_check_shop_switch_hint);
        SpannableString ss2 = new SpannableString(tips2 + "查看效果预览");
        ss2.setSpan(new PreviewClickSpan(1), tips2.length(), ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        imCheckOrderTipsTV2.setHighlightColor(Color.parseColor("#00000000"));
        imCheckOrderTipsTV2.setText(ss2);
        imCheckOrderTipsTV2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hiding the second row when the main switch is off still leaves its image updated, so it
     * shows the right state when the row reappears.
     */
    private void refresh(){
        if (isOpenCheckOrder){
            imCheckOrderSwitchIV1.setBackgroundResource(R.drawable.lib_im_ic_switch_on);
            imCheckOrderSwitchRL2.setVisibility(View.VISIBLE);
            imCheckOrderTipsTV2.setVisibility(View.VISIBLE);
        }else{
            imCheckOrderSwitchIV1.setBackgroundResource(R.drawable.lib_im_ic_switch_off);
            imCheckOrderSwitchRL2.setVisibility(View.GONE);
            imCheckOrderTipsTV2.setVisibility(View.GONE);
        }
        if (isOpenShopShow){
            imCheckOrderSwitchIV2.setBackgroundResource(R.drawable.lib_im_ic_switch_on);
        }else{
            imCheckOrderSwitchIV2.setBackgroundResource(R.drawable.lib_im_ic_switch_off);
        }
    }

    private void loadDataFromServer(){
        CheckOrderManager.getInstance().getCheckOrderSwitchStatus(new NetworkCallbackFactory.AbsCommonCallback<CheckOrderBean>() {
            @Override
            public void onSuccess(CheckOrderBean data) {
                // Only the value 1 counts as on; any other number is treated as off.
                isOpenCheckOrder = data.checkOrderSwitch == 1;
                isOpenShopShow = data.sellerVisibleSwitch == 1;
                // Views are touched only on the UI thread, whatever thread the reply arrives on.
                SystemUtils.runInUIThread(() -> refresh());
            }

            @Override
            public void onError(int code, String msg) {
                SystemUtils.runInUIThread(() -> {
                    // 19：无操作权限
                    if (code == 19) {
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtil2.showToast(mActivity, "尚无操作权限,请联系店主开通");
                        } else {
                            ToastUtil2.showToast(mActivity, msg);
                        }
                        finish();
                    } else {
                        ToastUtil2.showToast(mActivity, "拉取自动回复数据失败，请稍后重试");
                    }
                });
            }
        });
    }

    private void checkShopStatus(){
        // Turning the switch off skips the shop check entirely.
        if(isOpenCheckOrder){
            onSwitchCheckOrder();
            return;
        }
        CommonRequestManager.INSTANCE.checkShopStatus(new NetworkCallbackFactory.AbsCommonCallback<MallShopBean>() {
            @Override
            public void onSuccess(MallShopBean data) {
                SystemUtils.runInUIThread(() -> checkShopStatusResult(data.openStatus));
            }

            @Override
            public void onError(int code, String msg) {
                SystemUtils.runInUIThread(() -> {
                    if (code == 19) {
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtil2.showToast(mActivity, "尚无操作权限,请联系店主开通");
                        } else {
                            ToastUtil2.showToast(mActivity, msg);
                        }
                        finish();
                    } else {
                        ToastUtil2.showToast(mActivity, "拉取自动回复数据失败，请稍后重试");
                    }
                });
            }
        });
    }

    private void checkShopStatusResult(int openStatus){
        // openStatus 1 toggles at once. 0 shows the start-using text and button, and any other
        // value shows the expired text and renewal button.
        if (openStatus == 1){
            onSwitchCheckOrder();
            return;
        }
        // 弹窗提示商城版
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(openStatus == 0 ? "买家如果购买了需要物流的商品，会向买家发送核对订单卡片。如果店铺交易设置和订单状态允许，买家可自行修改收货信息。该功能需开通商城版使用。" : "您的商城版已过期，续费后可正常使用该功能。");
        dialog.setPositiveButton(openStatus == 0 ? "立即使用" : "去续费", (d, v) -> {
            // The positive button opens the mall page through IMUtils.processUrlInMsg.
            IMUtils.processUrlInMsg(IMCheckOrderActivity.this, "https://mall.example/h5/h5-micromall/#/index?wfr=imhddd_app&leadSign=3703028279");
        });
        dialog.setNegativeButton("取消", (d, v) -> {
            d.dismiss();
        });
        dialog.show();
    }

    private void onSwitchCheckOrder(){
        // The requested value is the opposite of the current local flag. The flag itself is set
        // to the requested value only on success.
        int newStatus = isOpenCheckOrder ? 0 : 1;
        CheckOrderManager.getInstance().setCheckOrderSwitchStatus("checkOrderSwitch", newStatus, new NetworkCallbackFactory.AbsCommonCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                SystemUtils.runInUIThread(() -> {
                    // newStatus was fixed when the request was sent. Two taps before the first
                    // reply therefore both send 1 while the flag is still false.
                    isOpenCheckOrder = newStatus == 1;
                    refresh();
                });
            }

            @Override
            public void onError(int code, String msg) {
                SystemUtils.runInUIThread(() -> ToastUtil2.showToast(IMCheckOrderActivity.this, "网络存在问题，请稍后重试"));
            }
        });
    }

    /**
     * Same confirm-then-update pattern as onSwitchCheckOrder. Its key matches the
     * sellerVisibleSwitch field read in loadDataFromServer.
     */
    private void onSwitchShopShow(){
        int newStatus = isOpenShopShow ? 0 : 1;
        CheckOrderManager.getInstance().setCheckOrderSwitchStatus("sellerVisibleSwitch", newStatus, new NetworkCallbackFactory.AbsCommonCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                SystemUtils.runInUIThread(() -> {
                    isOpenShopShow = newStatus == 1;
                    refresh();
                });
            }

            @Override
            public void onError(int code, String msg) {
                SystemUtils.runInUIThread(() -> ToastUtil2.showToast(IMCheckOrderActivity.this, "网络存在问题，请稍后重试"));
            }
        });
    }

    /**
     * 点击事件
     */
    private class PreviewClickSpan extends ClickableSpan {
        /**
         * 0：第一个tips；1：第二个tips
         */
        private int type;

        public PreviewClickSpan (int type) {
            super();
            this.type = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding updateDrawState replaces the default link look with a fixed blue color
            // and no underline.
            ds.setColor(Color.parseColor("#297CE6"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Only the preview matching type is shown; any type other than 0 behaves like 1.
            imCheckOrderMaskRL.setVisibility(View.VISIBLE);
            if (type == 0) {
                imCheckOrderPreviewRL1.setVisibility(View.VISIBLE);
                imCheckOrderPreviewRL2.setVisibility(View.GONE);
            } else {
                imCheckOrderPreviewRL1.setVisibility(View.GONE);
                imCheckOrderPreviewRL2.setVisibility(View.VISIBLE);
            }
        }
    }
}
