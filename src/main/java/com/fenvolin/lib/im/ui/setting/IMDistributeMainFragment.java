/*
 * Shows and edits the customer-message distribution settings: one message distribution mode, a
 * recent-customer-first switch, the primary-account mode and an offline message pool switch.
 * Opening the view starts a network load through SettingManager, and each resume redraws from the
 * strategy beans SettingManager holds, so the screen reflects the last loaded or last changed
 * state. The two switches send a full configuration built from the current beans with one value
 * flipped, then write the new value into the cached bean and redraw on success. The two mode rows
 * open another inner screen instead of changing anything here.
 */
package com.fenvolin.lib.im.ui.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.http.bean.setting.DistributeConfigBean;
import com.fenvolin.lib.im.ui.IMInnerActivityManager;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

/**
 * 分流首页
 */
public class IMDistributeMainFragment extends IMInnerBussinessFragment {

    /**
     * The message distribution row shows the current strategy's desc as the selected label and a
     * combined desc/detail text below it.
     */
    private TextView mMessageDistributeSelectedView;
    private TextView mMessageDistributeDescView;
    
    private TextView mPrimaryAccountDistributeSelectedView;
    private TextView mPrimaryAccountDistributeDescView;

    /**
     * The title views here and below are looked up in initView, but refresh only updates the icon
     * and description of each switch row.
     */
    private ImageView mRecentCustomerSwitchIV;
    private TextView mRecentCustomerTitleTV;
    private TextView mRecentCustomerDescTV;

    private ImageView mSubAccountOfflineSwitchIV;
    private TextView mSubAccountOfflineTitleTV;
    private TextView mSubAccountOfflineDescTV;

    /**
     * Filled on every refresh from SettingManager; a field can be null if no configuration has
     * loaded yet.
     */
    private DistributeConfigBean.StrategyBean mDistributeStrategy;
    private DistributeConfigBean.StrategyBean mRecentCustomerStrategy;
    private DistributeConfigBean.StrategyBean mPrimaryAccountStrategy;
    private DistributeConfigBean.StrategyBean mOfflinePoolStrategy;

    @Override
    public void createContentView(ViewGroup parent) {
        // Inflates straight into the parent supplied by the base fragment, so the layout root is
        // attached there instead of returned.
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_distribute_main_layout, parent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the cached configuration each time the screen returns to the foreground,
        // for example after the mode screen opened from this one has finished and changed the
        // cache.
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the click handlers and callbacks, which show toasts and open screens through
        // mActivity.
        mActivity = getActivity();
        initView(view);
    }

    private void initView(final View view) {
        mMessageDistributeSelectedView = view.findViewById(R.id.im_id_text_message_distribute_selected);
        mMessageDistributeDescView = view.findViewById(R.id.im_id_text_message_distribute_desc);

        mRecentCustomerSwitchIV = view.findViewById(R.id.imDistributeRecentCustomerSwitchIV);
        mRecentCustomerTitleTV = view.findViewById(R.id.imDistributeRecentCustomerTV);
        mRecentCustomerDescTV = view.findViewById(R.id.imDistributeRecentCustomerDescTV);

        mPrimaryAccountDistributeSelectedView = view.findViewById(R.id.im_id_text_primary_account_distribute_selected);
        mPrimaryAccountDistributeDescView = view.findViewById(R.id.im_id_text_primary_account_distribute_desc);

        mSubAccountOfflineSwitchIV = view.findViewById(R.id.im_id_offline_pool_switch);
        mSubAccountOfflineTitleTV = view.findViewById(R.id.im_id_offline_pool_title_tv);
        mSubAccountOfflineDescTV = view.findViewById(R.id.im_id_offline_pool_desc_tv);

        // Rows, not the small switch images, take the taps, so the whole row area toggles or opens
        // its target.
        view.findViewById(R.id.im_id_layout_message_distribute).setOnClickListener(v -> onMessageDistribute());
        view.findViewById(R.id.imDistributeRecentCustomerRL).setOnClickListener(v -> onRecentCustomerSwitch());
        view.findViewById(R.id.im_id_layout_primary_account_distribute).setOnClickListener(v -> onPrimaryAccountDistribute());
        view.findViewById(R.id.im_id_offline_pool_rl).setOnClickListener(v -> onSwitchOffline());
        view.findViewById(R.id.im_id_layout_diversion_rl).setOnClickListener(v -> onDiversionGuide());

        // Runs once per view creation; refresh is called when the load succeeds, and onResume also
        // redraws from whatever is already cached.
        loadDistributeConfig();
    }

    // 客户消息分流
    public void onMessageDistribute() {
        // The same target screen, 263, is opened from the primary-account row; only the
        // key_im_distribute_type value, 0 here and 1 there, differs.
        Bundle bundle = new Bundle();
        bundle.putInt("key_im_distribute_type", 0);
        IMInnerActivityManager.startActivity(mActivity, 263, bundle);
    }

    public void onDiversionGuide() {
        // The negative button has a null listener, so it only closes the dialog; the positive
        // button hands the fixed link to IMUtils.processUrlInMsg.
        CustomDialog customDialog = new CustomDialog(this.getActivity());
        customDialog.setMessage("客服分流系统持续升级！现已支持售前售后分流、商品分流。未来还将支持更多模式。商城版商家可前往【网页版商家消息-分流设置-高级设置】进行操作。");
        customDialog.setNegativeButton("知道了", null);
        customDialog.setPositiveButton("立即升级使用", (dialog, which) -> {
            IMUtils.processUrlInMsg(getContext(), "https://shop.example/shop-h5/h5-micromall/#/index?wfr=msg_distribution_appim&leadSign=YOUR_LEAD_SIGN");
        });
        customDialog.show();

    }

    // 最近客服优先接待
    public void onRecentCustomerSwitch() {
        // All four beans are read because the save call always sends the whole configuration, not
        // just the changed switch.
        final DistributeConfigBean.StrategyBean distributeStrategy = SettingManager.getInstance().getDistributeStrategy();
        final DistributeConfigBean.StrategyBean recentCustomerStrategy = SettingManager.getInstance().getRecentCustomerStrategy();
        final DistributeConfigBean.StrategyBean primaryAccountStrategy = SettingManager.getInstance().getPrimaryAccountStrategy();
        final DistributeConfigBean.StrategyBean offlinePoolStrategy = SettingManager.getInstance().getOfflinePoolStrategy();
        // With any bean missing the tap is ignored silently, since nothing has loaded yet to build
        // a request from.
        if (distributeStrategy == null
                || recentCustomerStrategy == null
                || primaryAccountStrategy == null
                || offlinePoolStrategy == null) {
            return;
        }
        // Beans present but without a current strategy are treated as bad data: the user is told
        // and a reload is started, and the tap is dropped.
        if (distributeStrategy.currStrategy == null || recentCustomerStrategy.currStrategy == null
                || primaryAccountStrategy.currStrategy == null || offlinePoolStrategy.currStrategy == null) {
            ToastUtil2.showToast(getActivity(), "分流数据错误，请稍后重试");
            loadDistributeConfig();
            return;
        }
        // The message distribution mode is resent unchanged.
        final int distributeType = distributeStrategy.currStrategy.type;

        final DistributeConfigBean.Strategy strategySelect;

        final int subAccountOfflineType;

        // Flips the switch: a selected value of 0 becomes 1, and any other value, including 1,
        // becomes 0.
        final int recentCustomerSwitch = recentCustomerStrategy.currStrategy.selected == 0 ? 1 : 0;

        // The third argument carries the type of whichever sub-account strategy is active: the
        // offline pool's when its switch is on (sending 1 as the offline flag), otherwise the
        // primary account's (sending 0), so the other settings stay as they are.
        if (offlinePoolStrategy.currStrategy.selected == 1) {
            strategySelect = offlinePoolStrategy.currStrategy;
            subAccountOfflineType = 1;
        } else {
            strategySelect = primaryAccountStrategy.currStrategy;
            subAccountOfflineType = 0;
        }

        SettingManager.getInstance().setDistributeConfig(distributeType, recentCustomerSwitch, strategySelect.type,
                subAccountOfflineType, new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        ImLog.info("设置最近客服优先接待开关成功");
                        // The cached bean is updated only after the server accepts, and before the
                        // redraw is posted, so refresh sees the new value.
                        recentCustomerStrategy.currStrategy.selected = recentCustomerSwitch;
                        SystemUtils.runInUIThread(() -> {
                            refresh();
                        });
                    }

                    @Override
                    public void onError(int resultCode, String resultMsg) {
                        ImLog.info("最近客服优先接待开关失败 " + resultCode + ", " + resultMsg);

                        SystemUtils.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // For result codes 4008 and 4009 the server's own message is
                                // shown; every other failure gets a fixed text, and the cached
                                // switch is left unchanged.
                                if (resultCode == 4008 || resultCode == 4009) {
                                    ToastUtil2.showToast(mActivity, resultMsg);
                                } else {
                                    ToastUtil2.showToast(mActivity, "最近客服优先接待开关失败，请稍后重试");
                                }
                            }
                        });
                    }
                });

    }

    // 主账户分流
    public void onPrimaryAccountDistribute() {
        // Reads only the offline pool bean; if it or its current strategy is missing the check is
        // skipped and the mode screen opens anyway.
        final DistributeConfigBean.StrategyBean offlineStrategy = SettingManager.getInstance().getOfflinePoolStrategy();

        if (offlineStrategy != null && offlineStrategy.currStrategy != null) {
            // The two settings are exclusive here: while the offline pool is on, the
            // primary-account mode cannot be changed and a dialog explains why.
            if (offlineStrategy.currStrategy.selected == 1) {
                CustomDialog customDialog = new CustomDialog(this.getActivity());
                customDialog.setMessage("若要修改主账户分流方式，请先关闭离线消息池功能");
                customDialog.setPositiveButton("我知道了", null);
                // Passing an empty label to the negative button leaves the dialog with only the
                // acknowledge button.
                customDialog.setNegativeButton("", null);
                customDialog.show();
                return;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("key_im_distribute_type", 1);
        IMInnerActivityManager.startActivity(mActivity, 263, bundle);

    }

    // 离线消息池开关
    public void onSwitchOffline() {
        // Uses the same guards as onRecentCustomerSwitch: missing beans ignore the tap, missing
        // current strategies show a toast and reload.
        final DistributeConfigBean.StrategyBean distributeStrategy = SettingManager.getInstance().getDistributeStrategy();
        final DistributeConfigBean.StrategyBean recentCustomerStrategy = SettingManager.getInstance().getRecentCustomerStrategy();
        final DistributeConfigBean.StrategyBean primaryAccountStrategy = SettingManager.getInstance().getPrimaryAccountStrategy();
        final DistributeConfigBean.StrategyBean offlinePoolStrategy = SettingManager.getInstance().getOfflinePoolStrategy();

        if (distributeStrategy == null
                || recentCustomerStrategy == null
                || primaryAccountStrategy == null
                || offlinePoolStrategy == null) {
            return;
        }

        if (primaryAccountStrategy.currStrategy == null || offlinePoolStrategy.currStrategy == null
                || distributeStrategy.currStrategy == null || recentCustomerStrategy.currStrategy == null) {
            ToastUtil2.showToast(getActivity(), "分流数据错误，请稍后重试");
            loadDistributeConfig();
            return;
        }

        final int distributeType = distributeStrategy.currStrategy.type;

        final DistributeConfigBean.Strategy strategySelect;

        final int subAccountOfflineType;

        // The new switch value: 0 becomes 1, anything else becomes 0; it is sent as the offline
        // flag and stored on success.
        int subAccountOfflineSwitch = offlinePoolStrategy.currStrategy.selected == 0 ? 1 : 0;

        // Turning the pool on is allowed only when the primary account's current type is 0; then
        // the offline pool strategy's type is sent. Example: selected 0 and primary type 0 sends
        // the offline pool's type with flag 1, and on success the cached selected becomes 1.
        if (offlinePoolStrategy.currStrategy.selected == 0) {
            if (primaryAccountStrategy.currStrategy.type == 0) {
                strategySelect = offlinePoolStrategy.currStrategy;
                subAccountOfflineType = subAccountOfflineSwitch;
            } else {
                CustomDialog customDialog = new CustomDialog(this.getActivity());
                customDialog.setMessage("离线消息池仅在主账户不参与分流的情况下才能开启");
                customDialog.setPositiveButton("我知道了", null);
                customDialog.setNegativeButton("", null);
                customDialog.show();
                return;
            }
        } else {
            // Turning the pool off sends the primary account's current type with flag 0, restoring
            // that mode.
            strategySelect = primaryAccountStrategy.currStrategy;
            subAccountOfflineType = subAccountOfflineSwitch;
        }

        // The recent-customer switch is passed through unchanged from its cached selected value.
        SettingManager.getInstance().setDistributeConfig(distributeType, recentCustomerStrategy.currStrategy.selected,
                strategySelect.type,
                subAccountOfflineType, new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        ImLog.info("设置离线消息池开关成功");
                        offlinePoolStrategy.currStrategy.selected = subAccountOfflineType;
                        SystemUtils.runInUIThread(() -> {
                            refresh();
                        });
                    }

                    @Override
                    public void onError(int resultCode, String resultMsg) {
                        ImLog.info("设置分流策略失败 " + resultCode + ", " + resultMsg);

                        SystemUtils.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same handling as the recent-customer failure: codes 4008 and
                                // 4009 show the server text, others a fixed message; the cached
                                // switch is not touched.
                                if (resultCode == 4008 || resultCode == 4009) {
                                    ToastUtil2.showToast(mActivity, resultMsg);
                                } else {
                                    ToastUtil2.showToast(mActivity, "离线消息池开关失败，请稍后重试");
                                }
                            }
                        });

                    }
                });

    }

    /**
     * Must run on the UI thread after initView has bound the views; each callback posts it through
     * SystemUtils.runInUIThread for that reason.
     */
    private void refresh() {
        mDistributeStrategy = SettingManager.getInstance().getDistributeStrategy();
        // A section whose bean or current strategy is missing is skipped, so its views keep
        // whatever text they had before.
        if (mDistributeStrategy != null && mDistributeStrategy.currStrategy != null) {
            DistributeConfigBean.Strategy distributeStrategySelect = mDistributeStrategy.currStrategy;
            mMessageDistributeSelectedView.setText(distributeStrategySelect.desc);
            mMessageDistributeDescView.setText(handleString(getContext(), distributeStrategySelect));
        }

        mRecentCustomerStrategy = SettingManager.getInstance().getRecentCustomerStrategy();
        if (mRecentCustomerStrategy != null && mRecentCustomerStrategy.currStrategy != null) {
            DistributeConfigBean.Strategy recentCustomer = mRecentCustomerStrategy.currStrategy;

            // The switch icon shows on only for selected == 1; every other value draws it off.
            if (recentCustomer.selected == 1) {
                mRecentCustomerSwitchIV.setImageResource(R.drawable.lib_im_ic_switch_on);
            } else {
                mRecentCustomerSwitchIV.setImageResource(R.drawable.lib_im_ic_switch_off);
            }
            // Only the detail text is shown here, set as plain text without the desc prefix or
            // link handling that handleString adds.
            mRecentCustomerDescTV.setText(((recentCustomer.detail)));
        }

        mPrimaryAccountStrategy = SettingManager.getInstance().getPrimaryAccountStrategy();
        if (mPrimaryAccountStrategy != null && mPrimaryAccountStrategy.currStrategy != null) {
            DistributeConfigBean.Strategy primaryAccountStrategySelect = mPrimaryAccountStrategy.currStrategy;
            mPrimaryAccountDistributeSelectedView.setText(primaryAccountStrategySelect.desc);
            mPrimaryAccountDistributeDescView.setText(handleString(getContext(), primaryAccountStrategySelect));
        }

        mOfflinePoolStrategy = SettingManager.getInstance().getOfflinePoolStrategy();
        if (mOfflinePoolStrategy != null && mOfflinePoolStrategy.currStrategy != null) {
            DistributeConfigBean.Strategy subAccountOffline = mOfflinePoolStrategy.currStrategy;
            if (subAccountOffline.selected == 1) {
                mSubAccountOfflineSwitchIV.setImageResource(R.drawable.lib_im_ic_switch_on);
            } else {
                mSubAccountOfflineSwitchIV.setImageResource(R.drawable.lib_im_ic_switch_off);
            }
            mSubAccountOfflineDescTV.setText(handleString(getContext(), subAccountOffline));
            // Without LinkMovementMethod the ClickableSpan added by handleString would be drawn
            // but would not receive taps.
            mSubAccountOfflineDescTV.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    private void loadDistributeConfig() {
        // The callback may arrive off the UI thread, so both outcomes post their UI work through
        // SystemUtils.runInUIThread.
        SettingManager.getInstance().loadDistributeConfig(new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object object) {
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });

            }

            @Override
            public void onError(int resultCode, String resultMsg) {
                SystemUtils.runInUIThread(() -> {
                    // The fragment may have been detached by the time the error arrives; without
                    // an activity there is nothing to toast or finish.
                    if (getActivity() == null) {
                        return;
                    }
                    // Result code 19 closes the hosting activity after a toast, using the server
                    // message when it is non-empty and a fixed text otherwise; any other error
                    // only shows a toast and leaves the screen open.
                    if (resultCode == 19) {
                        if (TextUtils.isEmpty(resultMsg)) {
                            ToastUtil2.showToast(getActivity(), "尚无操作权限,请联系店主开通");
                        } else {
                            ToastUtil2.showToast(getActivity(), resultMsg);
                        }

                        getActivity().finish();
                    } else {
                        ToastUtil2.showToast(getActivity(), "拉取分流配置失败，请稍后重试");
                    }
                });
            }
        });
    }

    /**
     * Builds "desc: detail", or "desc: detail msg" when the strategy has a url, renders it as
     * HTML, and marks the trailing msg as a link. Example: desc "A", detail "B", msg "Go" gives
     * "A: B Go" of length 7, and the span covers positions 5 to 7.
     */
    private SpannableString handleString(Context context, DistributeConfigBean.Strategy strategy) {
        StringBuilder sb = new StringBuilder();
        final String descStr;
        if (strategy.url == null) {
            sb.append(strategy.desc).append(": ");
            sb.append(strategy.detail);
            descStr = sb.toString();
        } else {
            sb.append(strategy.desc).append(": ");
            sb.append(strategy.detail).append(" ");
            sb.append(strategy.url.msg);
            descStr = sb.toString();
        }

        // Html.fromHtml turns any markup in desc or detail into styled text, so the span offsets
        // are taken from the rendered length, not from descStr.
        SpannableString descSpan = new SpannableString(Html.fromHtml(descStr));
        if (strategy.url != null) {
            // the link text sits at the end of the rendered text, which may be shorter than the HTML source
            descSpan.setSpan(new NoLineClickSpan(context, strategy.url.url), descSpan.length() - strategy.url.msg.length(), descSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return descSpan;
    }

    @Override
    public String getTitle() {
        // Fixed toolbar title for this screen.
        return "客户消息分流";
    }

    @Override
    public void setToolbarMenu(Menu menu) {

    }

    @Override
    public boolean showToolbar() {
        // The base fragment is asked to show its toolbar for this screen.
        return true;
    }

    /**
     * Link span for the strategy url: drawn in a fixed blue without an underline, and on tap the
     * stored url is handed to IMUtils.processUrlInMsg with the context given at creation.
     */
    private class NoLineClickSpan extends ClickableSpan {
        private String jumpUrl;
        private Context context;

        public NoLineClickSpan(Context context, String url) {
            this.context = context;
            jumpUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides the default link look entirely; only the color and underline are set on
            // the paint.
            ds.setColor(Color.parseColor("#4384D8"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            IMUtils.processUrlInMsg(context, jumpUrl);
        }
    }
}
