/*
 * Runs one-click phone-number login through the JVerification SDK and falls back to the SMS
 * registration screen when that path can't be used. loginAuth first checks two shared ACCoreConfig
 * flags. It then builds the SDK's authorization page: colors, logo, agreement links and a custom
 * link to the normal register page. Next it asks the SDK for a login token, which is sent as an
 * ACOneClickRequest, and the server result goes to the calling ACBaseActivity. Several failure
 * paths route to gotoOriginPage instead. Loading indicators are shown and dismissed only when the
 * context is an ACBaseActivity.
 */
package com.jalnelix.android.lib.wdaccount.jverify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.fenvolin.lib.design.utils.DensityUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACOneClickRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.FeatureFlagUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACRegisterActivity;
import com.jalnelix.android.lib.wdaccount.utils.ACErrorUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A single-constant enum gives one shared instance; it declares no fields, so the state it reads
 * lives in ACCoreConfig, ACConfig and the SDK.
 */
public enum JVerifyManager {

    INSTANCE;

    /**
     * extra is passed on to the register page only if it is Serializable; requestCode -1 starts
     * that page plainly, and any other value starts it for a result (see gotoOriginPage).
     */
    public void loginAuth(final Context context, final Object extra, final int requestCode) {
        ACMonitorManager.INSTANCE.getMonitor().trace(new String[]{"REGISTER", "login-register"});
        if (context != null && context instanceof ACBaseActivity) {
            ((ACBaseActivity) context).showLoading();
        }
        boolean isJVerifyInited = ACCoreConfig.getInstance().isJVerifyInit();
        boolean isNeedQuickLogin = ACCoreConfig.getInstance().isNeedQuickLogin();
        // Both the SDK-initialized flag and the quick-login switch must be true; if either is
        // false the SDK page is never built, and the user goes straight to the register page with
        // the just-shown loading indicator dismissed again.
        if (!isJVerifyInited || !isNeedQuickLogin) {
            ACMonitorManager.INSTANCE.getMonitor().log("oneClickLogin", "init failed", "-1");
            gotoOriginPage(context, extra, requestCode);
            if (context != null && context instanceof ACBaseActivity) {
                ((ACBaseActivity) context).dismissLoading();
            }
            return;
        }

        // Custom text placed on the SDK page, top-aligned and horizontally centered with a 290dp
        // top margin; tapping it is handled by the click callback passed to addCustomView below.
        TextView registTipsView = new TextView(context);
        registTipsView.setText("短信验证码注册");
        registTipsView.setTextColor(-9211021);
        registTipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int margin = DensityUtils.dip2px(context, 290);
        params.setMargins(0, margin, 0, 0);
        registTipsView.setLayoutParams(params);
        final List<ACAgreement> agreementList = ACConfig.getInstance().getAgreement();
        String btnImgPath;
        int color;
        // The nav bar, the privacy page nav bar and the login button drawable depend on which app
        // FeatureFlagUtils reports; the one color value is reused for both bars.
        if (FeatureFlagUtils.isWdApp()) {
            color = 0xffc60a1e;
            btnImgPath = "ac_red_btn_selector";
        } else {
            color = 0xfffe5a4c;
            btnImgPath = "ac_wdb_red_btn_selector";
        }

        // The privacy box starts visible and unchecked, and enableHintToast shows the toast from
        // getJverifyToast when login is pressed before the user agrees.
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder()
                .setNavColor(color)
                .setNavText("注册")
                .setNavTextColor(Color.WHITE)
                .setNavReturnImgPath("abc_ic_ab_back_material")
                .setLogoImgPath("ac_ic_register_logo")
                .setLogoHeight(45)
                .setLogoWidth(80)
                .setLogoOffsetY(DensityUtils.dip2px(context, 30))
                .setNumFieldOffsetY(DensityUtils.dip2px(context, 50))
                .setSloganOffsetY(DensityUtils.dip2px(context, 70))
                .setLogBtnOffsetY(DensityUtils.dip2px(context, 80))
                .setNumberColor(0xff222222)
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(btnImgPath)
                .setCheckedImgPath("ac_ic_register_checked_agreement")
                .setUncheckedImgPath("ac_ic_register_unchecked_agreement")
                .setPrivacyCheckboxHidden(false)
                .setPrivacyState(false)
                .setPrivacyTextSize(13)
                .setPrivacyCheckboxSize(13)
                .setPrivacyNavColor(color)
                .enableHintToast(true, getJverifyToast())
                .addCustomView(registTipsView, true, new JVerifyUIClickCallback() {
                    // Runs from the SDK's authorization page; the context parameter here shadows
                    // the outer one, and it is this context that gotoOriginPage receives.
                    @Override
                    public void onClicked(Context context, View view) {
                        ACMonitorManager.INSTANCE.getMonitor().log("oneClickLogin", "normal register");
                        gotoOriginPage(context, extra, requestCode);
                    }
                });
        // Only the first two agreements are used and null entries are skipped; a null or empty
        // list adds no app agreements. Link colors are set only when the first agreement is
        // non-null.
        if (agreementList != null && agreementList.size() > 0) {
            ACAgreement agreement1 = agreementList.get(0);
            if (agreement1 != null) {
                builder.setAppPrivacyOne(agreement1.getName(), agreement1.getUrl());
                builder.setAppPrivacyColor(0xff8c8c8c, 0xff4384d8);
            }
            if (agreementList.size() > 1) {
                ACAgreement agreement2 = agreementList.get(1);
                if (agreement2 != null) {
                    builder.setAppPrivacyTwo(agreement2.getName(), agreement2.getUrl());
                }
            }
        }
        // The custom UI is set before loginAuth so that the page the SDK opens uses this config.
        JVerificationInterface.setCustomUIWithConfig(builder.build());
        JVerificationInterface.loginAuth(context, new VerifyListener() {
            @Override
            public void onResult(int i, final String s, String s1) {
                // Code 6000 carries the login token in s. Code 6002 leads to no action here. Any
                // other code is logged and falls back to the register page.
                if (i == 6000) {
                    ACMonitorManager.INSTANCE.getMonitor().log("oneClickLogin", "init success");

                    // The SDK token becomes the request's loginToken, and ACThorClient delivers
                    // the raw response string to onSuccess.
                    ACOneClickRequest oneClickRequest = new ACOneClickRequest();
                    oneClickRequest.loginToken = s;
                    if (context != null && context instanceof ACBaseActivity) {
                        ((ACBaseActivity) context).showLoading();
                    }
                    ACThorClient.INSTANCE.execute(oneClickRequest, new ACINetworkRawCallback() {
                        @Override
                        public void onSuccess(String s1) {
                            // Nothing happens when the context isn't an ACBaseActivity. If
                            // postSuccessDelay returns true, the activity handles the success and
                            // the page event callback is skipped. Otherwise the host's
                            // onLoginSuccess runs first, and loginSuccess is called only when it
                            // reports onTaskFinish.
                            if (context != null && context instanceof ACBaseActivity) {
                                ((ACBaseActivity) context).dismissLoading();
                                // 登录成功处理
                                if (((ACBaseActivity) context).postSuccessDelay(s1, "oneclick")) {
                                    return;
                                }
                                ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                                    @Override
                                    public void onTaskFinish() {
                                        WDUT.trackClickEvent("onClickLoginRegister");
                                        ((ACBaseActivity) context).loginSuccess();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(ACException e) {
                            // The base callback's onError runs before the local handling. Codes
                            // 420067 and 500000 send the user to the register page. Errors that
                            // isRiskyError accepts are left to the activity. Anything else is
                            // shown as a toast with the text from ACErrorUtils.
                            ACMonitorManager.INSTANCE.getMonitor().log("oneClickLogin", "request failed", String.valueOf(e.getCode()));
                            super.onError(e);
                            if(context != null && context instanceof ACBaseActivity){
                                ((ACBaseActivity)context).dismissLoading();
                            }
                            if(e != null && (e.getCode() == 420067 || e.getCode() == 500000)){
                                gotoOriginPage(context, extra, requestCode);
                            }else if (context != null && context instanceof ACBaseActivity && ((ACBaseActivity) context).isRiskyError(e)) {
                                return;
                            } else {
                                ACToastUtils.show(context, ACErrorUtils.getErrorDesc(context, e));
                            }
                        }
                    });
                } else if (i != 6002) {
                    ACMonitorManager.INSTANCE.getMonitor().log("oneClickLogin", "init failed", String.valueOf(i));
                    // With a null context there is nothing to dismiss or start, so the failure is
                    // only logged.
                    if (context != null) {
                        if (context instanceof ACBaseActivity) {
                            ((ACBaseActivity) context).dismissLoading();
                        }
                        gotoOriginPage(context, extra, requestCode);
                    }
                }
            }
        });
    }

    /**
     * Builds the toast from the application context rather than the caller's, inflating a custom
     * layout centered on screen. If inflation or the view lookup throws, a plain short toast with
     * the same text is returned, so the builder always receives a Toast.
     */
    private Toast getJverifyToast() {
        try {
            Toast toast = new Toast(FeatureFlagUtils.getAppContext());
            View view = LayoutInflater.from(FeatureFlagUtils.getAppContext()).inflate(R.layout.ac_jverify_toast, null);
            TextView wording = view.findViewById(R.id.wording);
            wording.setText("请先同意协议");
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            return toast;
        } catch (Exception e) {
            e.printStackTrace();
            return Toast.makeText(FeatureFlagUtils.getAppContext(), "请先同意协议", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens ACRegisterActivity. With requestCode -1 it starts normally: a non-Activity context
     * needs FLAG_ACTIVITY_NEW_TASK, while from an Activity SINGLE_TOP plus CLEAR_TOP bring an
     * existing register page in the task to the top instead of stacking a new one. With any other
     * requestCode it starts for a result, and a non-Activity context starts nothing.
     */
    public void gotoOriginPage(Context context, Object extra, int requestCode) {
        Intent intent = new Intent(context, ACRegisterActivity.class);
        // Non-Serializable extras are dropped without notice, so the register page then gets no
        // acRouteParamKey.
        if (extra != null && extra instanceof Serializable)
            intent.putExtra("acRouteParamKey", (Serializable) extra);
        if (requestCode == -1) {
            if (!(context instanceof Activity)) {
                // 传递的context有可能不为activity，需要增加flag
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            context.startActivity(intent);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }
    }
}
