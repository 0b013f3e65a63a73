/*
 * Holds one shared set of launch options (parameter, request code, two flags) that callers fill
 * through chained setters on INSTANCE before a route call. The WeChat phone-binding route reads
 * mParam and mRequestCode to build and start its Intent. Before starting, shouldNotOpenPage blocks
 * the launch when the page is already on top, or when the same page was requested less than 500 ms
 * earlier. Routing does not reset the options; clearData returns them to their defaults.
 */
package com.jalnelix.android.lib.wdaccount.export.route;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.utils.AccountUtil;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWxBindActivity;
import com.qualator.framework.annotation.Export;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Export
public class ACRouter {

    public static final int INVALID_REQ_CODE = -1;

    public static final String NEW_USER_RED_PACKET = "redPacket";
    public static final String USER_FORCE_LOGIN = "userForceLogin";

    /**
     * Single shared instance with public mutable fields, so options set by one caller stay visible
     * to later routes until clearData runs.
     */
    public static ACRouter INSTANCE = new ACRouter();
    /**
     * INVALID_REQ_CODE (-1) means no result is expected; any other value makes routeToWxBindPhone
     * use startActivityForResult.
     */
    public int mRequestCode = INVALID_REQ_CODE;
    public Object mParam;
    public boolean userForceLogin;
    /**
     * 是否是新人红包
     */
    public boolean newUserRedPacket;

    /**
     * route方法什么时候被调用过，用于重复点击拦截
     */
    public Map<String, Long> lastPageStartTime = new HashMap<>();

    public ACRouter setParam(Object param) {
        mParam = param;
        return this;
    }

    public ACRouter setUserForceLogin(boolean userForceLogin) {
        this.userForceLogin = userForceLogin;
        return this;
    }

    public ACRouter setNewUserRedPacket(boolean newUserRedPacket) {
        this.newUserRedPacket = newUserRedPacket;
        return this;
    }

    public ACRouter setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public boolean needResult() {
        return mRequestCode != INVALID_REQ_CODE;
    }

    public Object getParam() {
        return mParam;
    }

    public void clearData() {
        mParam = null;
        mRequestCode = INVALID_REQ_CODE;
        userForceLogin = false;
        newUserRedPacket = false;
    }

    /*
     * ------------------- 跳转到帐号相关页 ---------------------------
     */

    public void routeToLoginHome() {
        routeToLoginHome(AccountUtil.getAppContext2());
    }

    public void routeToLoginHome(Context context) {

    }

    public void routeToLoginHome(Fragment fragment) {

    }

    public void routeToLoginHomeForAutoLogin(
            String returnUrl,
            String source,
            String newUserRedPacket) {

    }

    public void routeToLoginHomeForAutoLogin(
            String returnUrl,
            String source,
            String newUserRedPacket,
            Context context) {

    }

    public void routeToRegister() {

    }

    public void routeToRegister(Context context) {

    }

    public void routeToResetPwd() {

    }

    public void routeToResetPwd(Context context) {

    }

    public void routeToResetPwd(Fragment fragment) {

    }

    public void routeToModifyPwd() {

    }

    public void routeToModifyPwd(Context context) {

    }

    public void routeToModifyPwd(Fragment fragment) {

    }

    /**
     * 微信绑定手机号
     */
    public void routeToWxBindPhone() {
        routeToWxBindPhone(AccountUtil.getAppContext2());
    }

    /**
     * 微信绑定手机号
     */
    public void routeToWxBindPhone(Context context) {
        // 页面没有显示并且距离上一次页面显示超过500毫秒
        if (shouldNotOpenPage(ACWxBindActivity.class.getName())) {
            return;
        }

        Intent intent = new Intent(context, ACWxBindActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing ACWxBindActivity in the task, clearing
        // activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Object param = mParam;
        // Only a Serializable param travels, under the key acRouteParamKey; any other non-null
        // param is left out of the Intent.
        if (param != null && param instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) param);
        }
        if (mRequestCode == INVALID_REQ_CODE) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, such as the one the no-argument overload passes.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            // A result can only be requested from an Activity; with a request code and any other
            // context, nothing is started.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, mRequestCode);
            }
        }
    }

    /**
     * 页面正在显示或距离上一次打开不足500毫秒时返回true
     */
    public boolean shouldNotOpenPage(String className) {
        // 页面已经显示
        if (isPageForeground(className)) {
            // A page already in the foreground returns early without touching lastPageStartTime.
            return true;
        }

        // 距离上次打开小于500毫秒
        if (!lastPageStartTime.containsKey(className)) {
            lastPageStartTime.put(className, System.currentTimeMillis());
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastPageStartTime.get(className) < 500) {
                lastPageStartTime.put(className, currentTime);
                return true;
            }
            lastPageStartTime.put(className, currentTime);
        }
        return false;
    }

    /**
     * 页面是否正在显示
     */
    public boolean isPageForeground(String className) {
        try {
            // Without an app context from ACCoreConfig, the page is treated as not showing.
            if (ACCoreConfig.getInstance().getAppContext() == null) {
                return false;
            }

            ActivityManager am = (ActivityManager) ACCoreConfig.getInstance().getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // Only the top task is queried. A null manager, list or first entry counts as not
            // showing, and an empty list makes get(0) throw into the catch, which also yields
            // false.
            if (am == null || PrivacyProxyCall.Proxy.getRunningTasks(am, 1) == null
                    || PrivacyProxyCall.Proxy.getRunningTasks(am, 1).get(0) == null) {
                return false;
            }
            String topPage = PrivacyProxyCall.Proxy.getRunningTasks(am, 1).get(0).topActivity.getClassName();
            return className.equals(topPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
