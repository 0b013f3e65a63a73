/*
 * Runs the app-wide side effects of signing in and out. onLogout clears the stored shop flag and
 * alarm flag, zeroes the "box_msg" counter, and reports a logout push token. It then logs out of
 * IM, customer service and follow, removes both dynamic shortcuts and unbinds the link connection.
 * onLogin calls imLogin(true), reports the token, logs into follow, installs the pending-receiving
 * and cart shortcuts, and then hands over to push handling. imLogin can also be called alone: it
 * logs into IM, sets the customer-service user id, and initialises the link connection for the
 * current environment.
 */
package com.fenvolin.qualator.buyer.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.env.EnvController;
import com.fenvolin.lib.link.api.LinkConfig;
import com.fenvolin.lib.link.api.LinkHelper;
import com.fenvolin.lib.push.WDReportTokenDelegate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.push.PushDelegate;
import com.fenvolin.qualator.buyer.qiyu.QiYuManager;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.Counter;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.sugar.api.MethodTracer;
import com.jalnelix.android.wdb.follow.util.FollowLoginUtil;
import com.jalnelix.android.wdb.im.IMAdapter4Jalnelix;
import com.jalnelix.android.wdb.push.PushAdapter4Jalnelix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AppAuthManager {

    /**
     * 登出后需要做的重置工作
     */
    public static void onLogout(Context context) {
        //清除缓存的掌柜标志
        FileUtil.clearValue(context, "shop_signage");

        //清空小红点消息计数
        Counter.getInstance().setCount("box_msg", 0);

        //推送token重置
        PushAdapter4Jalnelix.reportToken(context, null, WDReportTokenDelegate.UserScene.Logout);

        //登出im
        IMAdapter4Jalnelix.imLogout();
        //退出网易七鱼
        QiYuManager.logout();
        // Resets the saved isAlarmSetted value to false, using the same name for both the store
        // and the key.
        FileUtil.saveBoolean(context, "isAlarmSetted", "isAlarmSetted", false);
        //follow 登出
        FollowLoginUtil.getInstance().onLogoOut();
        //移除动态快捷方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    shortcutManager.removeDynamicShortcuts(Arrays.asList("wdb_cart", "wdb_pending_receiving"));
                }
            } catch (Throwable e) {

            }
        }
        try {
            // Passes null to undo the uid binding that imLogin makes. A failure is printed and
            // does not stop logout.
            LinkHelper.getInstance().bind(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录成功后需要做的重置工作
     */
    public static void onLogin(Context context) {
        // Logs into IM with bindUid true. imLogin also refreshes the customer-service user and the
        // link connection.
        imLogin(true);
        // 上报推送token
        PushAdapter4Jalnelix.reportToken(AppUtil.getAppContext(), null, WDReportTokenDelegate.UserScene.Login);
        // follow 登录
        FollowLoginUtil.getInstance().onLogin();
        //增加动态快捷方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
                    // Each shortcut opens an in-app deep link tagged referrer=shortcut.
                    // setDynamicShortcuts replaces the whole dynamic set, so repeated logins do
                    // not pile up duplicates.
                    ShortcutInfo waitForReceiptGoodsShortcut = new ShortcutInfo.Builder(context, "wdb_pending_receiving")
                            .setShortLabel("待收货").setLongLabel("待收货")
                            .setIcon(Icon.createWithResource(context, R.drawable.wdb_ic_pending_receiving))
                            .setIntent(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("weidianbuyer://wdb/order_list?type=3&referrer=shortcut")))
                           .build();
                    shortcutInfoList.add(waitForReceiptGoodsShortcut);
                    ShortcutInfo cartShortcut = new ShortcutInfo.Builder(context, "wdb_cart")
                            .setShortLabel("购物车").setLongLabel("购物车")
                            .setIcon(Icon.createWithResource(context, R.drawable.wdb_ic_cart))
                            .setIntent(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("weidianbuyer://wdb/cart"
                                            + "?referrer=shortcut")))
                            .build();
                    shortcutInfoList.add(cartShortcut);
                    // Any failure while building or publishing the shortcuts is ignored, so push
                    // handling below still runs.
                    shortcutManager.setDynamicShortcuts(shortcutInfoList);
                }
            } catch (Throwable e) {

            }
        }
        //处理推送
        PushDelegate.handlePush(context);
    }

    public static void imLogin(boolean bindUid) {
        MethodTracer.INSTANCE.onMethodEnter(5, 10, 2, "com.fenvolin.qualator.buyer.share.AppAuthManager", "imLogin", "(Z)V");
        // Hands the shared Counter's unread-count listener to the IM login so unread counts flow
        // into the counter.
        IMAdapter4Jalnelix.imLogin(bindUid, Counter.getInstance().mUnreadCountChangeListener);

        //设置七鱼用户信息
        String uid = "";
        AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(Globals.getApplication());
        // uid stays "" unless the stored login response has both a non-empty user id and a
        // non-empty uss. An empty uid is still passed to setUserInfo, but the link binding below
        // is skipped.
        if (userInfo != null && userInfo.loginResponse != null && !TextUtils.isEmpty(userInfo.loginResponse.userId) && !TextUtils.isEmpty(userInfo.loginResponse.uss)) {
            uid = userInfo.loginResponse.userId;
        }
        QiYuManager.setUserInfo(uid);

       //初始化Link
        LinkConfig config = new LinkConfig();
        // Daily maps to 2, Pre to 1 and every other environment to 0. The value must be set before
        // init is called below.
        if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily) {
            config.mConnEnv = 2;
        } else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre) {
            config.mConnEnv = 1;
        } else {
            config.mConnEnv = 0;
        }
        // init runs on every imLogin call, whether or not a uid was found.
        LinkHelper.getInstance().init(Globals.getApplication(), config);
        // Binding happens only after init and only with a non-empty uid; onLogout undoes it with
        // bind(null).
        if (!TextUtils.isEmpty(uid)){
            LinkHelper.getInstance().bind(uid,null);
        }
        MethodTracer.INSTANCE.onMethodExit(10, 2, "com.fenvolin.qualator.buyer.share.AppAuthManager", "imLogin", "(Z)V");
    }
}
