/*
 * Runs a one-click phone-number login page through JVerificationInterface and falls back to
 * ordinary login pages when that path is off or fails. loginAuth builds custom views
 * (logo-relative buttons, third-party icons, feedback link, optional collision view, slogan) and
 * registers them with the page config. It then starts the auth page, listens to page events, and
 * on a 6000 result sends the returned token through ACThorClient. State lives on the single enum
 * constant and is shared across calls. Set forceLogin and newUser before loginAuth, because both
 * are read while the page and fallback intent are built. closeLogin resets the flags afterwards.
 */
package com.jalnelix.android.lib.wdaccount.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.fenvolin.lib.design.utils.DensityUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.collision.CollisionView;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACLoginHelperCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACPhoneLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.dialog.CommunityAlertHelperActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.dialog.PrivacyCheckDialog;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACOneClickRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACLogUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.PrefUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.qq.QQLoginManager;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWebViewActivity;
import com.jalnelix.android.lib.wdaccount.weibo.WeiboAuthManager;
import com.yl.lib.privacy_proxy.PrivacySensorProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Enum singleton, so every field below is one shared copy that persists from one login flow to the
 * next until closeLogin or loginAuth resets it.
 */
public enum JVerifyManager {

    INSTANCE;

    /**
     * Set true when the auth page reports event code 2, and set false on event code 1 or in
     * closeLogin.
     */
    public boolean isShowing = false;
    /**
     * Cleared at the start of each loginAuth. Set true only when the verify result is neither 6000
     * nor 6002, just before the fallback page opens.
     */
    public boolean hasProblem = false;

    // 当前流程是否强制登录
    public boolean forceLogin = false;

    /**
     * Rebuilt on each loginAuth call. It stays null unless ACConfig supplies a non-empty collision
     * bean list, and the accelerometer listener returns early while it is null.
     */
    public CollisionView collisionView;

    // 新人标识
    public boolean newUser = false;

    // 当前页面是否已经确认隐私
    private boolean privacyAgree = false;

    /**
     * Same as the four-argument form with no page callback, so shown and closed events go
     * unreported.
     */
    public void loginAuth(final Context context, final Object routeParam, final int requestCode) {
        loginAuth(context, routeParam, requestCode, null);
    }

    /**
     * Returns as soon as the page is requested; results arrive later through the page-event
     * listener and VerifyListener. A requestCode of -1 makes the fallback pages start without a
     * result; any other value uses startActivityForResult when the context is an Activity. A
     * loading state is shown on an ACBaseActivity context here and dismissed in each exit branch.
     */
    public void loginAuth(final Context context, final Object routeParam, final int requestCode, final AuthPageCallback callback) {
        // Captured before any view work, so the "init success" time reported on event code 2
        // covers view building, config setup and SDK start.
        long begin = System.currentTimeMillis();
        ACMonitorManager.INSTANCE.getMonitor().track("oneClickLogin", "start page");
        int loginType = PrefUtils.getInt("community_login_type", -1);
        // The second argument is true only when the stored community_login_type equals 32774; an
        // unset preference reads as -1 and gives false.
        LoginTracker.trackLoginClick("jg", loginType == 32774);
        // Cleared so a failure from an earlier attempt does not carry into this one.
        hasProblem = false;
        if (context instanceof ACBaseActivity) {
            ((ACBaseActivity) context).showLoading();
        }
        // When quick login is off, none of the page is built. The fallback page opens, and a
        // hosting ACBaseActivity is finished so only the fallback remains.
        boolean needQuickLogin = ACCoreConfig.getInstance().isNeedQuickLogin();
        if (!needQuickLogin) {
            ACMonitorManager.INSTANCE.getMonitor().track("oneClickLogin", "init failed", "-1");
            gotoOriginPage(context, routeParam, requestCode);
            if (context instanceof ACBaseActivity) {
                ((ACBaseActivity) context).dismissLoading();
                ((ACBaseActivity) context).finish();
            }
            return;
        }
        // Screen size in pixels is turned into dp for the logo. The same logoHeight is converted
        // back with dip2px for the custom-view margins, so everything under the logo moves
        // together.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        final int logoWidth = DensityUtils.px2dip(context, (float) width);
        // The logo height is the smaller of 97.8% of the width and half the height. Example at
        // density 3 with 1080x2340 px: about min(352, 390) = 352 dp. Short, wide screens get the
        // half-height cap.
        int logoHeight = Math.min(DensityUtils.px2dip(context, width * 0.978f), DensityUtils.px2dip(context, height) / 2);
        //其他登录
        ImageView imgBtn = new ImageView(context);
        // The modify icon opens the phone-number login page directly. Unlike the third-party
        // icons, it does not check privacyAgree.
        imgBtn.setImageResource(R.drawable.ac_icon_modify);
        imgBtn.setId(R.id.ac_modify_btn);
        imgBtn.setPadding(DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 15), DensityUtils.dip2px(context, 15));
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPhoneLoginPage(context, routeParam, requestCode);
            }
        });
        final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 45),
                DensityUtils.dip2px(context, 45));
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The top margin of logoHeight + 27 dp ties the icon to the logo height, as the number
        // field offset of logoHeight + 37 does below. With logoHeight 352, the icon sits 379 dp
        // from the top, 90 dp in from the right.
        param.setMargins(0, DensityUtils.dip2px(context, logoHeight + 5 + 22), DensityUtils.dip2px(context, 90), 0);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.addView(imgBtn, param);
        // rootView carries the feedback link pinned to its bottom and, when any third-party app is
        // present, the "other login" block pinned to its top. Its own top margin is set further
        // down.
        RelativeLayout rootView = new RelativeLayout(context);
        // 遇到登录问题
        TextView tv = new TextView(context);
        tv.setText("登录遇到问题");
        tv.setTextSize(13);
        tv.setTextColor(Color.parseColor("#FF4A90E2"));
        tv.setPadding(DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 12));
        RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootView.addView(tv, tvLp);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.trackClickEvent("feedBack");
                // The feedback URL comes from FeedbackUrlProvider. CLEAR_TOP with SINGLE_TOP
                // reuses an existing ACWebViewActivity on the stack instead of stacking another.
                Intent webviewIntent = new Intent(v.getContext(), ACWebViewActivity.class);
                webviewIntent.putExtra("url", FeedbackUrlProvider.getFeedbackUrl(v.getContext()));
                webviewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                v.getContext().startActivity(webviewIntent);
            }
        });
        // Each third-party icon appears only when its app or SDK is reported present. With none
        // present, the whole "other login" label and row are left out.
        boolean showWx = false;
        boolean showQQ = false;
        boolean showWb = false;
        boolean wxInstalled = ACWxAuthUtils.isWxInstalled();
        if (wxInstalled) {
            showWx = true;
        }
        boolean qqInstalled = new QQLoginManager(context).isQqInstalled(context);
        if (qqInstalled) {
            showQQ = true;
        }
        boolean wbInstalled = WeiboAuthManager.isWeiboSdkAvailable(context);
        if (wbInstalled) {
            showWb = true;
        }
        if (showWx || showQQ || showWb) {
            // 其他登录方式
            final TextView afterTv = new TextView(context);
            afterTv.setText("其他登录方式");
            afterTv.setTextColor(0xff999999);
            afterTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            afterTv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabLp.gravity = Gravity.CENTER;

            // Every icon gets weight 1 in the horizontal row, so one, two or three icons share the
            // row width equally.
            LinearLayout.LayoutParams layoutParams = null;
            LinearLayout llLayout = new LinearLayout(context);
            llLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (showWx) {
                ImageView ib = new ImageView(context);
                ib.setImageResource(R.drawable.ac_icon_wechat);
                ib.setId(R.id.ac_wechat_login_btn);
                layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 42), DensityUtils.dip2px(context, 42));
                layoutParams.weight = 1;
                llLayout.addView(ib, layoutParams);
                ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // privacyAgree follows the auth page checkbox through event codes 6 and 7.
                        // Before agreement, the click opens the privacy dialog, which continues
                        // with the same login type once the user agrees.
                        if (!privacyAgree) {
                            showJVerifyPrivacyCheckDialog(v, 32771);
                        } else {
                            if (v.getContext() instanceof Activity) {
                                LoginTracker.trackLoginClick("wx", false);
                            }
                            // The helper activity gets the login type and last_agree_privacy true,
                            // since agreement was already given on the auth page.
                            Intent wxLogin = new Intent(v.getContext(), ACLoginHelperCommunityActivity.class);
                            wxLogin.putExtra("community_login_type", 32771);
                            wxLogin.putExtra("last_agree_privacy", true);
                            v.getContext().startActivity(wxLogin);
                        }
                    }
                });
            }
            if (showQQ) {
                ImageView ib = new ImageView(context);
                ib.setImageResource(R.drawable.ac_icon_qq);
                ib.setId(R.id.ac_qq_login_btn);
                layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 42), DensityUtils.dip2px(context, 42));
                layoutParams.weight = 1;
                llLayout.addView(ib, layoutParams);
                ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!privacyAgree) {
                            // Same flow as WeChat with login type 32772, tracked as "qq".
                            showJVerifyPrivacyCheckDialog(v, 32772);
                        } else {
                            if (v.getContext() instanceof Activity) {
                                LoginTracker.trackLoginClick("qq", false);
                            }
                            Intent qqLogin = new Intent(v.getContext(), ACLoginHelperCommunityActivity.class);
                            qqLogin.putExtra("community_login_type", 32772);
                            qqLogin.putExtra("last_agree_privacy", true);
                            v.getContext().startActivity(qqLogin);
                        }
                    }
                });
            }
            if (showWb) {
                ImageView ib = new ImageView(context);
                ib.setImageResource(R.drawable.ac_icon_weibo);
                ib.setId(R.id.ac_weibo_login_btn);
                layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 42), DensityUtils.dip2px(context, 42));
                layoutParams.weight = 1;
                llLayout.addView(ib, layoutParams);
                ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!privacyAgree) {
                            // Same flow with login type 32773, tracked as "sina".
                            showJVerifyPrivacyCheckDialog(v, 32773);
                        } else {
                            if (v.getContext() instanceof Activity) {
                                LoginTracker.trackLoginClick("sina", false);
                            }
                            Intent wbLogin = new Intent(v.getContext(), ACLoginHelperCommunityActivity.class);
                            wbLogin.putExtra("community_login_type", 32773);
                            wbLogin.putExtra("last_agree_privacy", true);
                            v.getContext().startActivity(wbLogin);
                        }

                    }

                });
            }

            LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Icons sit 40 dp in from each side and 15 dp under the "other login" label.
            llLp.setMargins(DensityUtils.dip2px(context, 40), DensityUtils.dip2px(context, 15),
                    DensityUtils.dip2px(context, 40), 0);
            final LinearLayout innerContainerLayout = new LinearLayout(context);
            innerContainerLayout.setOrientation(LinearLayout.VERTICAL);
            innerContainerLayout.addView(afterTv, tabLp);
            innerContainerLayout.addView(llLayout, llLp);
            RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pinned 20 dp from rootView's top, opposite the feedback link at its bottom.
            containerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            containerLp.topMargin = DensityUtils.dip2px(context, 20);
            rootView.addView(innerContainerLayout, containerLp);
        }

        RelativeLayout.LayoutParams cusLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // rootView starts logoHeight + 192 dp from the top, below the privacy row at logoHeight +
        // 155. With logoHeight 352 that is 544 dp.
        cusLp.setMargins(0, DensityUtils.dip2px(context, logoHeight + 150 + 32 + 10), 0, 0);
        rootView.setLayoutParams(cusLp);

        // Reset first so a collision view built by an earlier call is not reused when the current
        // config has no beans.
        collisionView = null;
        if (ACConfig.getInstance().getCollisionBeanList() != null && ACConfig.getInstance().getCollisionBeanList().size() > 0) {
            collisionView = new CollisionView(context);
            collisionView.setCollisionBeanList(ACConfig.getInstance().getCollisionBeanList());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, logoHeight));
            cusLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            collisionView.setLayoutParams(lp);

            // The sensor manager and accelerometer are fetched only when a collision view exists.
            // The listener is registered on event code 2 and unregistered on event code 1.
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // The slogan image is a fixed 213x124 dp, 57 dp from its container's top and centred
        // horizontally.
        RelativeLayout rlSlogan = new RelativeLayout(context);
        ImageView sloganImgView = new ImageView(context);
        sloganImgView.setImageResource(R.drawable.ac_community_slogan_1);
        sloganImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams sloganParam = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 213), DensityUtils.dip2px(context, 124));
        sloganParam.topMargin = DensityUtils.dip2px(context, 57);
        // -1 equals RelativeLayout.TRUE, which turns the centring rule on.
        sloganParam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        rlSlogan.addView(sloganImgView, sloganParam);
        rlSlogan.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        List<ACAgreement> agreement = ACConfig.getInstance().getAgreement();

        // 设置授权页面
        JVerifyUIConfig.Builder builder;
        // Dark mode only swaps the nav colour and the login button background name.
        boolean darkMode = ACLogUtils.isDarkMode();
        int loginBtnColor = 0xff181147;
        String loginBtnImg = "ac_community_shape_button_red_round9";
        if (darkMode) {
            loginBtnColor = 0xffc60a1e;
            loginBtnImg = "ac_red_btn_selector";
        }
        // Offsets are all counted from the logo height: number at +37, slogan at +62, login button
        // at +90, privacy row at +155. A shorter logo shifts the whole stack up. The privacy box
        // starts unchecked, and the SDK's privacy check dialog is enabled with the title, button
        // and sizes set here.
        builder = new JVerifyUIConfig.Builder()
                .setNavColor(loginBtnColor)
                .setNavText("")
                .setNavHidden(true)
                .setStatusBarColorWithNav(true)
                .setNavTextColor(0xffffffff)
                .setNavReturnBtnHidden(forceLogin).setNavReturnImgPath("ac_community_ic_close")
                .setStatusBarColorWithNav(true)
                .setLogoWidth(logoWidth)
                .setLogoHeight(logoHeight)
                .setLogoImgPath("ac_community_bg5")
                .setLogoOffsetY(0)
                .setNumberTextBold(true)
                .setNumberSize(19)
                .setNumberColor(0xff333333)
                .setNumFieldOffsetY(logoHeight + 37)
                .setSloganOffsetY(logoHeight + 62)
                .setLogBtnOffsetY(logoHeight + 90)
                .setNumberColor(0xff333333)
                .setNumberSize(19)
                .setNumberTextBold(true)
                .setSloganTextSize(10)
                .setSloganTextColor(0xff999999)
                .setLogBtnText("本机号码一键登录").setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath(loginBtnImg)
                .setLogBtnHeight(45).setLogBtnTextBold(true)
                .setLogBtnTextSize(15)
                .setCheckedImgPath("ac_vector_icon_circle_checked")
                .setUncheckedImgPath("ac_vector_icon_circle_uncheck")
                .setPrivacyText("我已阅读并同意", ",未注册手机号将自动注册").setPrivacyWithBookTitleMark(true)
                .setPrivacyCheckboxHidden(false)
                .setPrivacyState(false)
                .setPrivacyTextSize(11)
                .setPrivacyTextCenterGravity(false)
                .setPrivacyCheckboxSize(15)
                .setPrivacyNavColor(0xffff2253)
                .setPrivacyTopOffsetY(logoHeight + 155).setPrivacyOffsetX(60).setPrivacyMarginL(28).setPrivacyMarginR(28).setPrivacyStatusBarColorWithNav(true)
                .enableHintToast(true, null)
                .enablePrivacyCheckDialog(true)
                .setPrivacyCheckDialogWidth(290).setPrivacyCheckDialogHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .setPrivacyCheckDialogBackgroundImgPath("ac_dialog_privacy_bg")
                .setprivacyCheckDialogGravity(Gravity.CENTER)
                .setPrivacyCheckDialogOffsetX(0).setPrivacyCheckDialogOffsetY(0)
                .setPrivacyCheckDialogTitleTextSize(17).setPrivacyCheckDialogTitleTextColor(0xff333333).setPrivacyCheckDialogTitleTextBold(true)
                .setPrivacyCheckDialogTitleText("请阅读并同意以下条款")
                .setPrivacyCheckDialogContentTextSize(15).setPrivacyCheckDialogContentTextGravity(Gravity.LEFT)
                .setPrivacyCheckDialogContentTextPaddingL(21).setPrivacyCheckDialogContentTextPaddingT(0).setPrivacyCheckDialogContentTextPaddingR(21).setPrivacyCheckDialogContentTextPaddingB(0)
                .setPrivacyCheckDialogLogBtnText("同意并继续").setPrivacyCheckDialogLogBtnWidth(248).setPrivacyCheckDialogLogBtnHeight(39)
                .setPrivacyCheckDialogLogBtnMarginT(15).setPrivacyCheckDialogLogBtnMarginB(10).setPrivacyCheckDialogLogBtnImgPath("ac_community_bg_red_round7_enable")
                .setPrivacyCheckDialoglogBtnTextColor(0xffffffff)
                .addCustomView(relativeLayout, false, null)
                .addCustomView(rootView, false, null);
        // Added after rootView and before the slogan, and only when collision beans were
        // configured.
        if (collisionView != null) {
            builder.addCustomView(collisionView, false, null);
        }
        builder.addCustomView(rlSlogan, false, null);
        // With forceLogin, neither this close icon nor the nav return button (hidden by
        // setNavReturnBtnHidden(forceLogin)) is offered.
        if (!forceLogin) {
            ImageView closeImg = new ImageView(context);
            closeImg.setImageResource(R.drawable.ac_community_ic_close);
            RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 30),
                    DensityUtils.dip2px(context, 30));
            closeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            closeParam.leftMargin = DensityUtils.dip2px(context, 10);
            closeImg.setLayoutParams(closeParam);
            builder.addCustomView(closeImg, false,
                    new JVerifyUIClickCallback() {
                        @Override
                        public void onClicked(Context context, View view) {
                            // The context here is the callback's own parameter, not the outer one.
                            // The auth page is dismissed first, then a hosting ACBaseActivity is
                            // finished.
                            JVerificationInterface.dismissLoginAuthActivity();
                            if (context instanceof ACBaseActivity) {
                                ((ACBaseActivity) context).dismissLoading();
                                ((ACBaseActivity) context).finish();
                            }
                        }
                    });
        }

        // The first colour is for the plain privacy text, the second for the agreement links.
        builder.setAppPrivacyColor(0xff8c8c8c, 0xff4a90e2);
        if (agreement != null && agreement.size() > 0) {
            List<PrivacyBean> privacyBeanList = new ArrayList<PrivacyBean>();
            for (int i = 0; i < agreement.size(); i++) {
                ACAgreement a = agreement.get(i);
                // Only the last of two or more agreements gets "以及"; every other one gets "和".
                // Three agreements give 和, 和, 以及; a single agreement gets 和. A null or empty list
                // leaves the agreement list unset.
                if (i == agreement.size() - 1 && i > 0) {
                    privacyBeanList.add(new PrivacyBean(a.getName(), a.getUrl(), "以及"));
                } else {
                    privacyBeanList.add(new PrivacyBean(a.getName(), a.getUrl(), "和"));
                }

            }
            builder.setPrivacyNameAndUrlBeanList(privacyBeanList);
        }
        //不同意
        TextView disbtn = new TextView(context);
        disbtn.setText("不同意");
        disbtn.setTextColor(0xff666666);
        disbtn.setTextSize(14);
        disbtn.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams disBtnParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        disBtnParam.addRule(RelativeLayout.BELOW, 2003);
        disBtnParam.bottomMargin = DensityUtils.dip2px(context, 18);
        disbtn.setLayoutParams(disBtnParam);

        // Adds the "不同意" text view to the SDK's privacy check dialog.
        builder.addCustomViewToCheckDialog(disbtn, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
            }
        });
        // Must run before JVerificationInterface.loginAuth below, so the page opens with these
        // views and settings.
        JVerificationInterface.setCustomUIWithConfig(builder.build());

        LoginSettings settings = new LoginSettings();
        // Auto finish is off, so on failure the result handler closes the page itself with
        // dismissLoginAuthActivity. The SDK timeout is 3000 ms.
        settings.setAutoFinish(false);
        settings.setTimeout(3 * 1000);
        final long loginStartTime = begin;
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int code, String message) {
                ACLogUtils.getLogger("JVerification").d("AuthPageEvent, code:" + code + "  message:" + message);
                // Event code 1 notifies the callback, clears isShowing and privacyAgree, and stops
                // the accelerometer listener. Code 2 reports the timing, marks the page shown and
                // starts the listener. Codes 6 and 7 set and clear privacyAgree for the
                // third-party icons.
                if (code == 1) {
                    if (callback != null) {
                        callback.onAuthClosed();
                    }
                    WDUT.trackClickEvent("close");
                    isShowing = false;
                    privacyAgree = false;
                    if (sensorManager != null) {
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                } else if (code == 2) {
                    // Example: begin at T and event code 2 at T + 850 ms reports "850".
                    long timeConsumed = System.currentTimeMillis() - loginStartTime;
                    ACLogUtils.getLogger("JVerification").d("[loginAuth], UI Start Success ,consists:" + timeConsumed);
                    ACMonitorManager.INSTANCE.getMonitor().track("oneClickLogin", "init success", "", String.valueOf(timeConsumed));
                    if (callback != null) {
                        callback.onAuthShown();
                    }
                    isShowing = true;

                    if (sensorManager != null) {
                        // Registration goes through PrivacySensorProxy at the UI delay rate, and
                        // only when a collision view caused the sensor manager to be fetched.
                        PrivacySensorProxy.SensorProxy.registerListener(sensorManager, sensorEventListener, defaultSensor, SensorManager.SENSOR_DELAY_UI);
                    }
                } else if (code == 6) {
                    privacyAgree = true;
                } else if (code == 7) {
                    privacyAgree = false;
                }
            }
        });
        JVerificationInterface.loginAuth(context, settings, new VerifyListener() {
            @Override
            public void onResult(final int code, String loginToken, String operator, JSONObject jsonObject) {
                // Tracked for every result code, not only for success.
                WDUT.trackClickEvent("agree");
                if (code == 6000) {
                    //登录成功
                    ACOneClickRequest request = new ACOneClickRequest();
                    request.loginToken = loginToken;
                    if (context instanceof ACBaseActivity) {
                        ((ACBaseActivity) context).showLoading();
                    }
                    // The token is exchanged through ACThorClient. The success and error handlers
                    // act on the UI only when the context is an ACBaseActivity, apart from the
                    // error-page launch.
                    ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
                        @Override
                        public void onSuccess(String data) {
                            ACMonitorManager.INSTANCE.getMonitor().track("oneClickLogin", "request success");
                            if (context instanceof ACBaseActivity) {
                                ((ACBaseActivity) context).dismissLoading();
                                // 返回登录结果成功信息
                                if (((ACBaseActivity) context).postSuccessDelay(data, "oneclick")) {
                                    return;
                                }
                                ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                                    @Override
                                    public void onTaskFinish() {
                                        ((ACBaseActivity) context).loginSuccess();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(ACException exception) {
                            ACMonitorManager.INSTANCE.getMonitor().track("oneClickLogin", "request failed", String.valueOf(exception.getCode()));
                            super.onError(exception);
                            if (context instanceof ACBaseActivity) {
                                ((ACBaseActivity) context).dismissLoading();
                            }
                            // These two error codes fall back to the ordinary login page. Any
                            // other code opens CommunityAlertHelperActivity with the exception as
                            // an extra, in a new task because the context need not be an Activity.
                            if (exception.getCode() == 420067 || exception.getCode() == 500000) {
                                gotoOriginPage(context, routeParam, requestCode);
                            } else {
                                Intent it = new Intent(context, CommunityAlertHelperActivity.class);
                                it.putExtra("exception", exception);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(it);
                                Log.e("CommunityAlertHelper", "open");
                            }
                        }
                    });
                } else if (code != 6002) {
                    //登录失败和其他状态码
                    ACLogUtils.getLogger("JVerification").e("JVerify error, code:" + code);
                    // Any code other than 6000 and 6002 tears the page down: loading off, page
                    // dismissed, callback told it closed, hasProblem set, fallback page opened.
                    // Code 6002 only dismisses loading and leaves the page as it is.
                    ACMonitorManager.INSTANCE.getMonitor().track("oneClickLogin", "init failed", String.valueOf(code));
                    if (context instanceof ACBaseActivity) {
                        ((ACBaseActivity) context).dismissLoading();
                    }
                    JVerificationInterface.dismissLoginAuthActivity();
                    if (callback != null) {
                        callback.onAuthClosed();
                    }
                    hasProblem = true;
                    gotoOriginPage(context, routeParam, requestCode);
                } else if (context instanceof ACBaseActivity) {
                    ((ACBaseActivity) context).dismissLoading();
                }
            }
        });
    }

    /**
     * Builds a centred short toast from the ac_jverify_toast layout with the app context. If
     * inflating or filling that layout throws, it falls back to a plain text toast with the same
     * message.
     */
    private Toast getJVerifyToast() {
        try {
            Toast result = new Toast(ACLogUtils.getAppContext());
            View toastView = LayoutInflater.from(ACLogUtils.getAppContext()).inflate(R.layout.ac_jverify_toast, null);
            TextView wordingTv = toastView.findViewById(R.id.wording);
            wordingTv.setText("请先同意协议");
            result.setDuration(Toast.LENGTH_SHORT);
            result.setView(toastView);
            result.setGravity(Gravity.CENTER, 0, 0);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Toast.makeText(ACLogUtils.getAppContext(), "请先同意协议", Toast.LENGTH_SHORT);
    }

    /**
     * forceLogin and newUser travel as "1"/"0" strings. routeParam is attached only when
     * Serializable, so null or other types are dropped. With requestCode -1, a non-Activity
     * context gets NEW_TASK and an Activity gets CLEAR_TOP|SINGLE_TOP. With any other requestCode,
     * a non-Activity context opens nothing.
     */
    public void gotoOriginPage(final Context context, final Object routeParam, final int requestCode) {
        Intent intent = new Intent(context, ACLoginCommunityActivity.class);
        intent.putExtra("userForceLogin", forceLogin ? "1" : "0");
        intent.putExtra("redPacket", newUser ? "1" : "0");
        if (routeParam instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) routeParam);
        }
        if (requestCode == -1) {
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Launches under the same requestCode and flag rules as gotoOriginPage, but without the
     * forceLogin and newUser extras.
     */
    public void gotoPhoneLoginPage(final Context context, final Object routeParam, final int requestCode) {
        Intent intent = new Intent(context, ACPhoneLoginCommunityActivity.class);
        if (routeParam instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) routeParam);
        }
        if (requestCode == -1) {
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    private void showJVerifyPrivacyCheckDialog(final View view, final int loginType) {
        // 拿到Activity，无法弹出Dialog的话，做一个toast
        final Context activity = PrivacyCheckDialog.findActivityContext(view);
        if (!(activity instanceof Activity)) {
            // 弹出toast
            getJVerifyToast().show();
            return;
        }
        PrivacyCheckDialog privacyCheckDialog = new PrivacyCheckDialog(activity);
        privacyCheckDialog.setAgreeCallback(new PrivacyCheckDialog.AgreeCallback() {
            @Override
            public void onAgree() {
                // Any type other than 32771 and 32772 is tracked as "sina".
                String loginWayName = loginType == 32771 ? "wx" : loginType == 32772 ? "qq" : "sina";
                LoginTracker.trackLoginClick(loginWayName, false);
                Intent wxLogin = new Intent(activity, ACLoginHelperCommunityActivity.class);
                wxLogin.putExtra("community_login_type", loginType);
                wxLogin.putExtra("last_agree_privacy", true);
                activity.startActivity(wxLogin);
            }
        });
        privacyCheckDialog.show();
    }

    /**
     * Depth-first search in child order. It returns v itself when v is a CheckBox, the first
     * CheckBox found otherwise, and null when there is none or v is null.
     */
    private CheckBox findCheckBoxInView(View v) {
        if (v instanceof CheckBox) {
            return (CheckBox) v;
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                CheckBox cb = findCheckBoxInView(vg.getChildAt(i));
                if (cb != null) {
                    return cb;
                }
            }
        }
        return null;
    }

    /**
     * 登录页关闭时候的释放
     */
    public void closeLogin() {
        // The page is dismissed before the flags are cleared. Because forceLogin and newUser are
        // reset here, a caller must set them again after closeLogin for the next flow.
        // collisionView and the sensor fields are left alone.
        JVerificationInterface.dismissLoginAuthActivity();
        isShowing = false;
        hasProblem = false;
        // 还原相关标识
        forceLogin = false;
        newUser = false;
        privacyAgree = false;
    }

    /**
     * Passed to the four-argument loginAuth. onAuthShown fires on event code 2; onAuthClosed fires
     * on event code 1 and when a failed verify result tears the page down.
     */
    public interface AuthPageCallback {
        void onAuthShown();

        void onAuthClosed();
    }

    /**
     * Only accelerometer events move the collision view. x is tripled and negated and y doubled:
     * values (1.0, 9.8) give an impulse of (-3.0, 19.6).
     */
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (collisionView == null) {
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0] * 3;
                float y = event.values[1] * 2;
                collisionView.applyImpulseToChildren(-x, y);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Assigned in loginAuth only when a collision view is built, and stays null until then. The
     * page-event listener checks for null before registering or unregistering.
     */
    private SensorManager sensorManager;
    private Sensor defaultSensor;
}
