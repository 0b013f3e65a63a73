/*
 * Opens the community account pages: login, automatic login, modify password, reset password,
 * register (which goes to login) and phone binding. Most routes come in no-argument, Fragment and
 * Context forms, and the no-argument login, auto-login and password forms pass
 * AccountUtil.getAppContext2() to the Context form. Each route builds an Intent from route state
 * inherited from ACRouter. mParam goes in as a Serializable extra, mRequestCode chooses between
 * startActivityForResult and startActivity, and the forced-login and red-packet flags are added,
 * before the page is started.
 */
package com.jalnelix.android.lib.wdaccount.community.export.route;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACBindHelperCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACJVerifyHelperActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACPhoneLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACSetPwdCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.util.BindResultReceiver;
import com.jalnelix.android.lib.wdaccount.community.util.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.AccountUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.BroadcastActions;
import com.jalnelix.android.lib.wdaccount.core.utils.PreferenceUtils;
import com.jalnelix.android.lib.wdaccount.export.route.ACRouter;
import com.qualator.framework.annotation.Export;

import java.io.Serializable;

@Export
public class ACCommunityRouter extends ACRouter {
    /**
     * Single instance that callers route through; the inherited mParam and mRequestCode it carries
     * are read at the moment each Intent is built.
     */
    public static ACCommunityRouter INSTANCE = new ACCommunityRouter();

    /**
     * 关闭已经打开的JVerify 页面 + EXIT ALL 广播
     */
    private void ensureClearTask(Context context) {
        // A null context skips both closing the JVerify page and sending the broadcast.
        if (context == null) {
            return;
        }
        if (JVerifyManager.INSTANCE.isShowing) {
            JVerifyManager.INSTANCE.closeLogin();
        }
        Intent intent = new Intent();
        intent.setAction(BroadcastActions.getExitAllPagesAction(context));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // LocalBroadcastManager delivers only to receivers registered in this process, so the
        // exit-all action stays within this app.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 登录页
     */
    @Override
    public void routeToLoginHome() {
        routeToLoginHome(AccountUtil.getAppContext2());
    }

    @Override
    public void routeToLoginHome(Fragment fragment) {
        String loginPageClassName = ACLoginCommunityActivity.class.getName();
        // When shouldNotOpenPage reports the login page, nothing opens and no broadcast is sent.
        if (shouldNotOpenPage(loginPageClassName))
            return;
        // Uses the fragment's context; a detached fragment yields null, and ensureClearTask then
        // does nothing.
        ensureClearTask(fragment.getContext());
        // 登录页面栈不为空时延迟1秒再打开
        if (ACConfig.getInstance().getLoginActivityStack() != 0) {
            // The posted task reads mParam and mRequestCode when it runs one second later, not
            // when this method was called.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("ACCommunityRouter", "routeToLoginHome#onFinish");
                    toLoginHome(fragment);
                }
            }, 1000);
            return;
        }

        toLoginHome(fragment);
    }

    private void toLoginHome(Fragment fragment) {
        Class activityClass = ACLoginCommunityActivity.class;
        // 按保存的登录方式选择登录页面
        int loginType = PreferenceUtils.loadDefaultInt("community_login_type", -1);
        // Page choice by saved login type: the default -1 (nothing saved) or 32774 opens
        // ACJVerifyHelperActivity, 32770 or 32769 opens ACPhoneLoginCommunityActivity, and any
        // other value keeps ACLoginCommunityActivity.
        if (loginType == -1 || loginType == 32774){
            activityClass = ACJVerifyHelperActivity.class;
        }
        if (loginType == 32770 || loginType == 32769) {
            activityClass = ACPhoneLoginCommunityActivity.class;
        }
        Intent intent = new Intent(fragment.getContext(), activityClass);
        addLoginExtraConfigData(intent);

        // default flags setting
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Only Serializable parameters travel; any other mParam is left out without notice.
        if (null != mParam && mParam instanceof Serializable)
            intent.putExtra("acRouteParamKey", (Serializable) mParam);

        // -1 means no request code. With one set, the result returns to the fragment, and the
        // JVerify helper also receives the code as request_code_wrap.
        if (mRequestCode != -1) {
            if (activityClass == ACJVerifyHelperActivity.class) {
                intent.putExtra("request_code_wrap", mRequestCode);
            }
            fragment.startActivityForResult(intent, mRequestCode);
            return;
        }
        // setFlags replaces the clear-top and single-top flags set above, leaving only
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }

    @Override
    public void routeToLoginHome(Context context) {
        String loginPageClassName = ACLoginCommunityActivity.class.getName();
        // Uses the same gate, clearing and one-second delay as the Fragment form, but the delayed
        // task keeps the Context instead.
        if (shouldNotOpenPage(loginPageClassName))
            return;
        ensureClearTask(context);
        // 登录页面栈不为空时延迟1秒再打开
        if (ACConfig.getInstance().getLoginActivityStack() != 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("ACCommunityRouter", "routeToLoginHome#onFinish");
                    toLoginHome(context);
                }
            }, 1000);
            return;
        }
        toLoginHome(context);
    }




    private void toLoginHome(Context context) {
        // Chooses the page exactly as the Fragment form does.
        Class activityClass = ACLoginCommunityActivity.class;
        int loginType = PreferenceUtils.loadDefaultInt("community_login_type", -1);
        if (loginType == -1 || loginType == 32774){
            activityClass = ACJVerifyHelperActivity.class;
        }
        if (loginType == 32770 || loginType == 32769) {
            activityClass = ACPhoneLoginCommunityActivity.class;
        }
        Intent intent = new Intent(context, activityClass);
        addLoginExtraConfigData(intent);

        // default flags setting
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (null != mParam && mParam instanceof Serializable)
            intent.putExtra("acRouteParamKey", (Serializable) mParam);

        // With a request code, an Activity context receives the result itself. Otherwise the top
        // activity from getTopActivity starts the page for result. Only when there is none does it
        // fall back to a plain start in a new task, where no result can come back.
        if (mRequestCode != -1) {
            if (context instanceof Activity) {
                if (activityClass == ACJVerifyHelperActivity.class) {
                    intent.putExtra("request_code_wrap", mRequestCode);
                }
                ((Activity)context).startActivityForResult(intent, mRequestCode);
            } else {
                if (activityClass == ACJVerifyHelperActivity.class) {
                    intent.putExtra("request_code_wrap", mRequestCode);
                }
                Activity topActivity = getTopActivity();
                if (topActivity != null) {
                    topActivity.startActivityForResult(intent, mRequestCode);
                } else {
                    if (!(context instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        } else {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns null unless the application object is a KDApplication, in which case it returns its
     * getTopicActivity().
     */
    private Activity getTopActivity() {
        Application application = Globals.getApplication();
        if (application instanceof KDApplication) {
            return ((KDApplication)application).getTopicActivity();
        }
        return null;
    }

    @Override
    public void routeToLoginHomeForAutoLogin(String zoneCode, String autoLoginPhone, String autoLoginPwd) {
        routeToLoginHomeForAutoLogin(zoneCode, autoLoginPhone, autoLoginPwd, AccountUtil.getAppContext2());
    }

    @Override
    public void routeToLoginHomeForAutoLogin(String zoneCode, String autoLoginPhone, String autoLoginPwd, Context context) {
        // Skips the shouldNotOpenPage gate, ensureClearTask and the saved login type, and always
        // opens ACLoginCommunityActivity.
        Intent intent = new Intent(context, ACLoginCommunityActivity.class);
        addLoginExtraConfigData(intent);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (null != mParam && mParam instanceof Serializable)
            intent.putExtra("acRouteParamKey", (Serializable) mParam);

        // The three auto-login extras are added together or not at all; if any value is empty, the
        // page opens without them.
        if (!TextUtils.isEmpty(zoneCode) && !TextUtils.isEmpty(autoLoginPhone) && !TextUtils.isEmpty(autoLoginPwd)) {
            intent.putExtra("autoLoginCode", zoneCode);
            intent.putExtra("autoLoginPhone", autoLoginPhone);
            intent.putExtra("autoLoginPwd", autoLoginPwd);
        }

        // With a request code but a non-Activity context, no page is started.
        if (mRequestCode != -1) {
            if (context instanceof Activity) {
                ((Activity)context).startActivityForResult(intent, mRequestCode);
            }
        } else {
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 修改密码
     */
    @Override
    public void routeToModifyPwd() {
        routeToModifyPwd(AccountUtil.getAppContext2());
    }

    @Override
    public void routeToModifyPwd(Fragment fragment) {
        String setPwdPageClassName = ACSetPwdCommunityActivity.class.getName();
        if (shouldNotOpenPage(setPwdPageClassName))
            return;

        Intent intent = new Intent(fragment.getContext(), ACSetPwdCommunityActivity.class);
        String zoneCode = ACDataManager.INSTANCE.loadLoginInfo().getCountryCode();
        String phoneNum = ACDataManager.INSTANCE.loadLoginInfo().getPhone();
        // Changing the password needs the saved country code and phone; if either is empty, the
        // method returns and nothing opens.
        if (TextUtils.isEmpty(zoneCode) || TextUtils.isEmpty(phoneNum))
            return;
        intent.putExtra("zoneCode", zoneCode);
        intent.putExtra("phoneNum", phoneNum);
        // setPassWordType is "1" on these modify routes and "2" on the reset routes.
        intent.putExtra("setPassWordType", "1");
        // default flags setting
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (null != mParam && mParam instanceof Serializable)
            intent.putExtra("acRouteParamKey", (Serializable) mParam);

        // Follows the same launch rule as the Fragment login path: a result-returning start on the
        // fragment, or else a new-task start that replaces the clear-top flags.
        if (mRequestCode != -1) {
            fragment.startActivityForResult(intent, mRequestCode);
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }

    @Override
    public void routeToModifyPwd(Context context) {
        String setPwdPageClassName = ACSetPwdCommunityActivity.class.getName();
        if (shouldNotOpenPage(setPwdPageClassName))
            return;

        Intent intent = new Intent(context, ACSetPwdCommunityActivity.class);
        String zoneCode = ACDataManager.INSTANCE.loadLoginInfo().getCountryCode();
        String phoneNum = ACDataManager.INSTANCE.loadLoginInfo().getPhone();
        if (TextUtils.isEmpty(zoneCode) || TextUtils.isEmpty(phoneNum)) {
            return;
        }
        intent.putExtra("zoneCode", zoneCode);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("setPassWordType", "1");

        // default flags setting
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (null != mParam && mParam instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) mParam);
        }

        // As in auto-login, a request code with a non-Activity context starts nothing.
        if (mRequestCode != -1) {
            if (context instanceof Activity) {
                ((Activity)context).startActivityForResult(intent, mRequestCode);
            }
        } else {
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }


    /**
     * 重置密码
     */
    @Override
    public void routeToResetPwd() {
        routeToResetPwd(AccountUtil.getAppContext2());
    }

    @Override
    public void routeToResetPwd(Fragment fragment) {
        String setPwdPageClassName = ACSetPwdCommunityActivity.class.getName();
        if (shouldNotOpenPage(setPwdPageClassName))
            return;

        Intent intent = new Intent(fragment.getContext(), ACSetPwdCommunityActivity.class);
        // Unlike modify, reset opens even without saved login info, sending empty strings for a
        // missing country code or phone.
        intent.putExtra("zoneCode", TextUtils.isEmpty(ACDataManager.INSTANCE.loadLoginInfo().getCountryCode()) ? "" : ACDataManager.INSTANCE.loadLoginInfo().getCountryCode());
        intent.putExtra("phoneNum", !TextUtils.isEmpty(ACDataManager.INSTANCE.loadLoginInfo().getPhone()) ? ACDataManager.INSTANCE.loadLoginInfo().getPhone() : "");
        intent.putExtra("setPassWordType", "2");

        // default flags setting
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (null != mParam && mParam instanceof Serializable)
            intent.putExtra("acRouteParamKey", (Serializable) mParam);

        if (mRequestCode != -1) {
            fragment.startActivityForResult(intent, mRequestCode);
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }

    @Override
    public void routeToResetPwd(Context context) {
        String setPwdPageClassName = ACSetPwdCommunityActivity.class.getName();
        if (shouldNotOpenPage(setPwdPageClassName)) {
            return;
        }

        Intent intent = new Intent(context, ACSetPwdCommunityActivity.class);
        intent.putExtra("zoneCode", TextUtils.isEmpty(ACDataManager.INSTANCE.loadLoginInfo().getCountryCode()) ? "" : ACDataManager.INSTANCE.loadLoginInfo().getCountryCode());
        intent.putExtra("phoneNum", !TextUtils.isEmpty(ACDataManager.INSTANCE.loadLoginInfo().getPhone()) ? ACDataManager.INSTANCE.loadLoginInfo().getPhone() : "");
        intent.putExtra("setPassWordType", "2");

        // default flags setting
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (null != mParam && mParam instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) mParam);
        }

        // Follows the same launch rule as routeToModifyPwd(Context).
        if (mRequestCode != -1) {
            if (context instanceof Activity) {
                ((Activity)context).startActivityForResult(intent, mRequestCode);
            }
        } else {
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 注册
     */
    @Override
    public void routeToRegister() {
       // Registration has no page of its own here; it opens the login home.
       routeToLoginHome();
    }

    @Override
    public void routeToRegister(Context context) {
        routeToLoginHome(context);
    }

    /**
     * Starts the bind page for the given login type and sends it the callback wrapped in a
     * BindResultReceiver as result_receiver. It skips the page gate and sets no launch flags, and
     * it does not use mParam or mRequestCode.
     */
    public void phoneBind(Context context, int type, BindResultReceiver.Callback callback) {
        Intent intent = new Intent(context, ACBindHelperCommunityActivity.class);
        intent.putExtra("community_login_type", type);
        intent.putExtra("result_receiver", new BindResultReceiver(callback));
        context.startActivity(intent);
    }


    /**
     * Flags are sent as the strings "1" or "0", read from userForceLogin and newUserRedPacket when
     * the Intent is built.
     */
    private void addLoginExtraConfigData(Intent intent) {
        // 加入强制登录标识
        intent.putExtra("userForceLogin", userForceLogin ? "1" : "0");
        // 加入是否需要领取登录的新人红包标识
        intent.putExtra("redPacket", newUserRedPacket ? "1" : "0");
    }
}
