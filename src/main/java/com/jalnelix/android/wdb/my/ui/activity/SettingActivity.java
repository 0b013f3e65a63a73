/*
 * Settings screen that binds every row to one click handler, which picks an action by view id. On
 * creation it shows the version and image cache size, restores the last scroll position, runs a
 * silent update check, registers a logout broadcast receiver and reads the online-service URL from
 * config. Actions that need login go through LoginJumper. Deferred work is resumed either through
 * pendingUserInfo in changeLoginStatusNotify or through messageHandler. Logout is split in two:
 * the confirm dialog shows progress and asks WdLogin to log out, and LogoutReceiver later hides
 * the button, dismisses progress and closes the screen. onDestroy saves the scroll offset into a
 * static field so the next instance can restore it.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.Builder;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.ProcessDialog;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.util.DeepLinkRouter;
import com.jalnelix.android.wdb.my.util.LoginJumper;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.util.SearchCacheAgent;
import com.jalnelix.android.wdb.wdbupdate.IUpdatePlugInListener;
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.constants.LoginConstants;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.util.WdImageCacheManager;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingActivity extends DefaultActivity implements View.OnClickListener {
    /**
     * Value of pendingUserInfo meaning the user info page should open once login completes.
     */
    public static final int TO_USER = 1;
    /**
     * Fallback rules page used when config has no non-empty ruleUrl.
     */
    public static final String URL_JALNELIX_RULE_URL = "https://k.example/nXJnxTa7";
    /**
     * Fallback protocol page used when config has no non-empty protocolUrl.
     */
    public static final String URL_SERVER_PROTOCOL = "https://pub.example/gaia/5813/facd0114.html";

    /**
     * 0 means nothing is pending. It is set to TO_USER just before the login check and cleared
     * either straight away or when LOGIN_STATUS arrives.
     */
    private int pendingUserInfo = 0; //待打开的用户信息页面类型
    private View logoutView;
    private View saveTrafficView;
    private TextView checkUpdateView;
    private TextView versionView;
    private TextView copyRightView;
    private TextView msgNumView;//未读消息条数

    private TextView cacheSizeView;
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so each show after a
     * dismiss builds a new dialog.
     */
    private ProcessDialog progressDialog = null;
    private ScrollView scrollView;

    private static final int REQUEST_CODE = 100;

    /**
     * Passed as the request code when opening the user info page.
     */
    public static final int RESULT_LOGIN_SUC = 101;
    /**
     * Static, so the offset outlives this instance: onDestroy writes it and the next onCreate
     * scrolls back to it.
     */
    private static int scrollPosition = 0;

    /**
     * Registered in onCreate; onDestroy sets it to null after unregistering, so it is unregistered
     * at most once.
     */
    private LogoutReceiver logoutReceiver = new LogoutReceiver();
    /**
     * Taken from the "url" key of the onlineService config. It stays null when parsing fails,
     * which makes the online-service row do nothing.
     */
    private String onlineServiceUrl;

    /**
     * Runs on the main thread and ignores the message contents. Any message opens the
     * online-service page, provided a URL was loaded. It is passed to LoginJumper for the
     * online-service row.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (TextUtils.isEmpty(onlineServiceUrl)) {
                return true;
            }
            HybridClient.request(SettingActivity.this, onlineServiceUrl);
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_setting_activity);
        scrollView = findViewById(R.id.scrollview);
        saveTrafficView = findViewById(R.id.save_traffic);
        // The row's selected state mirrors WdImage's traffic-saving flag, which the click handler
        // flips.
        saveTrafficView.setSelected(WdImage.getInstance().isTrafficSaveEnable());
        logoutView = findViewById(R.id.logout);
        checkUpdateView = findViewById(R.id.check_update_view);
        versionView = findViewById(R.id.version);
        copyRightView = findViewById(R.id.copyRight);
        msgNumView = findViewById(R.id.msg_num);
        cacheSizeView = findViewById(R.id.cache_size);
        if (BPluginDebugUtil.isDebug()) {
            copyRightView.setVisibility(View.VISIBLE);
        } else {
            copyRightView.setVisibility(View.GONE);
        }
        logoutView.setOnClickListener(this);
        findViewById(R.id.copyRight).setOnClickListener(this);
        findViewById(R.id.save_traffic_view).setOnClickListener(this);
        findViewById(R.id.clean_cache_view).setOnClickListener(this);
        findViewById(R.id.wdb_server_protocol).setOnClickListener(this);
        findViewById(R.id.wdb_jalnelix_rule).setOnClickListener(this);
        findViewById(R.id.jiaoyijiufenguanlibanfa).setOnClickListener(this);
        findViewById(R.id.violations_record).setOnClickListener(this);
        findViewById(R.id.yijianfankui).setOnClickListener(this);
        findViewById(R.id.current_version).setOnClickListener(this);
        findViewById(R.id.notify_info).setOnClickListener(this);
        findViewById(R.id.ll_online_server).setOnClickListener(this);
        findViewById(R.id.my_info).setOnClickListener(this);
        findViewById(R.id.ll_manage_honor).setOnClickListener(this);
        versionView.setText(this.getString(R.string.wdb_my_currentversion, AppUtil.getAppVersion()));
        setCacheSize(false);
        scrollToSavedPosition();
        // Passes false so the update check at launch does not pop up an update dialog on its own.
        this.checkUpdate(false);
        // Closes the progress dialog that checkUpdate may have just opened, so the launch check
        // does not block the screen. The listener's later dismissProgress then finds null and does
        // nothing.
        dismissProgress();
        // Only ACTION_LOGOUT broadcasts with the default category reach LogoutReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginConstants.ACTION_LOGOUT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(this.logoutReceiver, filter);
        //获取配置文件中在线客服地址
        String config = ConfigAgent.getConfigParams("onlineService");
        // Any exception, such as a missing "url" key or text that is not JSON, is only printed and
        // leaves onlineServiceUrl null.
        try {
            JSONObject configJson = new JSONObject(config);
            onlineServiceUrl = configJson.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        DeepLinkRouter.setupTitleBarClick(this);
        updateViolationsEntry();
    }

    /**
     * Shows the violation-record row only for a logged-in user. It is only called from onCreate,
     * so a later login does not show the row until the screen is recreated.
     */
    private void updateViolationsEntry() {
        if (WdLogin.getInstance().isLogin()) {
            findViewById(R.id.violations_record).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.violations_record).setVisibility(View.GONE);
        }
    }

    /**
     * Posting waits until the ScrollView has been laid out, since scrolling before layout has no
     * content height to move through. An offset of 0 is skipped because the view already starts at
     * the top.
     */
    private void scrollToSavedPosition() {//强制滚动到上次位置
        if (scrollPosition > 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollPosition);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = AnimationUtils.currentAnimationTimeMillis();
        // Checked on every resume because login state can change while another screen is in front.
        refreshLogoutVisibility();
        // Fetches the unread feedback count, with the callback run on the UI thread. A failure
        // leaves the text unchanged, and null, 0 or a negative count shows "0条未读". For example, 3
        // shows "3条未读".
        ThorBuilder.newThorBuilder().setScope("houtu").setName("feedback.unreadFeedbackCount").setVersion("1.0").setCallbackOnUI(true).executeAsync(new ThorCallback<Integer>() {
            @Override
            public void onFailure(ThorException e) {

            }

            @Override
            public void onSuccess(ThorStatus status, Integer num) {
                if (num != null && num > 0) {
                    msgNumView.setText(num + "条未读");
                } else {
                    msgNumView.setText("0条未读");
                }
            }
        });
    }

    private long lastResumeTime = 0;

    @Override
    protected void onPause() {
        super.onPause();
        lastResumeTime = 0;
    }

    /**
     * isClear true blanks the label instead of measuring again; false reads the current image disk
     * cache size in MB.
     */
    public void setCacheSize(boolean isClear) {
        if (!isClear) {
            cacheSizeView.setText(WdImageCacheManager.getInstance().getUsedDiskCacheSizeWithMB());
        } else {
            cacheSizeView.setText("");
        }
    }

    private void refreshLogoutVisibility() {
        // The logout row is visible only when a non-empty token is stored.
        if (TextUtils.isEmpty(AuthorityManager.getFenvolinToken(this))) {
            logoutView.setVisibility(View.GONE);
        } else {
            logoutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {
        int vid = v.getId();
        if (vid == R.id.my_info) {
            //用户信息
            WDUT.commitClickEvent("me_set_profile");
            // Set before the login check so that, if LoginJumper sends the user to log in,
            // changeLoginStatusNotify opens the page after LOGIN_STATUS. If already logged in, the
            // flag is cleared and the page opens right away.
            pendingUserInfo = TO_USER;
            if (!LoginJumper.checkLoginOrJump(this, (Handler) null)) {
                return;
            }
            pendingUserInfo = 0;
            openUserInfoPage();
        } else if (vid == R.id.ll_manage_honor) {
            openHonorPage();
        } else if (vid == R.id.notify_info) {
            //消息设置
            WDBRoute.notifySetting(this);
        } else if (vid == R.id.save_traffic_view) {
            //省流量模式
            WDUT.commitClickEvent("me_set_sll");
            // Flips the current state, saves it to WdImage first and then updates the row.
            boolean state = !saveTrafficView.isSelected();
            WdImage.getInstance().setTrafficSaveEnable(state);
            saveTrafficView.setSelected(state);
        } else if (vid == R.id.clean_cache_view) {
            //清除缓存
            WDUT.commitClickEvent("me_set_qchc");
            confirmClearCache();
        } else if (vid == R.id.wdb_server_protocol) {
            //服务协议
            openServiceProtocol();
        } else if (vid == R.id.wdb_jalnelix_rule) {
            //规则
            openRules();
        } else if (vid == R.id.jiaoyijiufenguanlibanfa) {
            //交易纠纷管理办法
            WDUT.commitClickEvent("me_set_jyjf");
            openTradeDispute();
        } else if (vid == R.id.violations_record) {//违规记录
            WDUT.trackClickEvent("me_set_wgjl");
            openViolationRecord();
        } else if (vid == R.id.yijianfankui) {
            //意见反馈
            WDUT.commitClickEvent("me_set_yjfk");
            Nav.from(v.getContext()).toUri("weidianbuyer://vdfb/feedback_list");
        } else if (vid == R.id.current_version) {
            //当前版本
            WDUT.commitClickEvent("me_sz_dqbb");
            checkUpdate(true);
        } else if (vid == R.id.logout) {
            //安全退出
            WDUT.commitClickEvent("me_set_logout");
            confirmLogout();
        } else if (vid == R.id.copyRight) {
            if (BPluginDebugUtil.isDebug()) {
                openDebugPage();
            }
        } else if (vid == R.id.ll_online_server) {
            //在线客服
            if (!LoginJumper.checkLoginOrJump(this, messageHandler)) {
                return;
            }
            if (TextUtils.isEmpty(onlineServiceUrl)) {
                return;
            }
            HybridClient.request(this, onlineServiceUrl);
        }
    }

    /**
     * Builds a mailto intent whose subject carries the app version. The HTML body holds the device
     * brand and model, OS release and app version, plus the phone number when logged in.
     */
    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "[示例店用户反馈]Android@" + getAppVersion(this));
        StringBuilder extraInfo = new StringBuilder("<br /><br /><br /><br />");
        extraInfo.append("设备:").append(android.os.Build.BRAND).append(" ").append(android.os.Build.MODEL).append("<br />");
        extraInfo.append("系统:").append(android.os.Build.VERSION.RELEASE).append("<br />");
        extraInfo.append("客户端版本:").append(getAppVersion(this)).append("<br />");
        if (AuthorityManager.isLogin(this)) {
            AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(this);
            extraInfo.append("用户:").append(userInfo.loginResponse.user.phone).append("<br />");
        }
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(extraInfo.toString()));
        // Starts only if some installed app can handle the intent; without this check,
        // startActivity throws when no mail app is present.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void openUserInfoPage() {
        WDBRoute.userInfoPage(this, RESULT_LOGIN_SUC);
    }

    @Override
    public void onDestroy() {
        // Dismissed first so the dialog window is not left attached to a destroyed activity. The
        // scroll offset is read while the view still exists.
        dismissProgress();
        scrollPosition = scrollView.getScrollY();
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
        // Clears the listener so a late update result cannot reach this destroyed activity's
        // views.
        WdUpdateFacade.setUpdatePlugInListener(null);
        super.onDestroy();
    }

    /**
     * Asks for confirmation and then clears the image disk cache, the search cache and three
     * stored values, then blanks the size label and shows a snackbar. Cancel does nothing.
     */
    private void confirmClearCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("确定要清除缓存吗?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                WdImageCacheManager.getInstance().clearDiskCaches();
                SearchCacheAgent.getInstance().clearAllCache(getApplicationContext());
                FileUtil.clearValue(getApplicationContext(), "cache_banner");
                FileUtil.clearValue(getApplicationContext(), "cache_wtg_jysq");
                FileUtil.clearValue(getApplicationContext(), "home_first_load");
                setCacheSize(true);
                Snackbar.make(getWindow().getDecorView(), "清理完成", Snackbar.LENGTH_SHORT).show();
            }

        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * autoPopup is true only from the current-version row. The listener maps status 0 to a failure
     * toast, 1 to a grey "已是最新版本" label and 2 to a red "升级" label; other codes are ignored.
     */
    private void checkUpdate(final boolean autoPopup) {
        // No spinner appears once the label already says the app is up to date, so repeated taps
        // after that do not show progress.
        if (!TextUtils.equals("已是最新版本", checkUpdateView.getText().toString())) {
            this.showProgress(false, "升级检查...");//未完成显示进度
        }
        WdUpdateFacade.setDebug(Builder.isDebug());
        WdUpdateFacade.setUpdatePlugInListener(new IUpdatePlugInListener() {

            @Override
            public void onUpdateReturn(int status) {
                dismissProgress();
                switch (status) {
                    case 0:
                        ToastManager.appDefaultToast(SettingActivity.this, "检查升级失败，请稍后再试！");
                        break;
                    case 1:
                        checkUpdateView.setText("已是最新版本");
                        checkUpdateView.setTextColor(Color.parseColor("#FFAAAAAA"));
                        break;
                    case 2:
                        checkUpdateView.setText("升级");
                        checkUpdateView.setTextColor(getResources().getColor(R.color.wdb_my_red00));
                        break;
                    default:
                        break;
                }
            }
        });
        WdUpdateFacade.setUpdateAutoPopup(autoPopup); // 后台是否自动弹窗
        // If starting the check throws, the row is hidden and progress dismissed, because the
        // listener will not be called.
        try {
            WdUpdateFacade.update();
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
            checkUpdateView.setVisibility(View.GONE);
            dismissProgress();
        }
    }


    private void openServiceProtocol() {
        // Each static page reads its URL from the staticUrl config group under its own key and
        // uses a built-in URL when the value is empty.
        String url = ConfigUtil.getConfig("staticUrl", "protocolUrl");
        if (TextUtils.isEmpty(url)) {
            url = URL_SERVER_PROTOCOL;
        }
        HybridClient.toStaticH5(this, url, "示例店服务协议");
    }

    private void openRules() {
        String url = ConfigUtil.getConfig("staticUrl", "ruleUrl");
        if (TextUtils.isEmpty(url)) {
            url = URL_JALNELIX_RULE_URL;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        // Logs the URL actually opened, so configured and fallback links can be told apart.
        WDUT.trackClickEvent("me_set_rule", map);
        HybridClient.toStaticH5(this, url, "示例店规则");
    }


    private void openTradeDispute() {
        String url = ConfigUtil.getConfig("staticUrl", "trade_desc");
        if (TextUtils.isEmpty(url)) {
            url = "https://www.example/others/rules/manageDispute.html";
        }
        HybridClient.toStaticH5(this, url, "交易纠纷管理办法");
    }

    private void openViolationRecord() {
        String url = ConfigUtil.getConfig("staticUrl", "violation_record");
        if (TextUtils.isEmpty(url)) {
            url = "https://h5.example/m/appeal-center/index.html#/list";
        }
        HybridClient.toStaticH5(this, url, "违规记录");
    }

    private void openHonorPage() {
        WDUT.commitClickEvent("me_set_qyzz");
        String url = ConfigUtil.getConfig("staticUrl", "manage_honor");
        if (TextUtils.isEmpty(url)) {
            url = "https://pub.example/gaia/20681/cdabfc6b.html";
        }
        HybridClient.toStaticH5(this, url, "企业资质");
    }

    /**
     * Looks up a static toDebug(Context) method by reflection, so this class needs no build-time
     * dependency on the debug module. Any failure, such as the class not being present, is only
     * printed.
     */
    private void openDebugPage() {
        try {
            Class debugClass = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug");
            Method method = debugClass.getDeclaredMethod("toDebug", Context.class);
            method.setAccessible(true);
            method.invoke(null, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming shows a progress dialog and asks WdLogin to log out. Closing the screen is left
     * to LogoutReceiver when the logout broadcast arrives.
     */
    private void confirmLogout() {
        CommonDialog.newInstance()
                .isShowTitle(false)
                .setBodyTextById(this, R.string.wdb_my_logout_tip)
                .setCommonButtonText("确定")
                .setLeftButtonText("取消")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingActivity.this.showProgress(false, "退出中...");
                        WdLogin.getInstance().logout();
                    }
                }).showDialog(this);
    }

    /**
     * Run from LogoutReceiver. It hides the logout row, removes progress and closes the screen.
     */
    private void logoutAndExit() {
        refreshLogoutVisibility();
        dismissProgress();
        finish();
    }

    /**
     * setCancelable is applied only when the dialog is created, so isCanCancel is ignored for a
     * dialog that already exists. When it cannot be cancelled, Back closes the whole activity
     * instead of just the dialog.
     */
    private void showProgress(final boolean isCanCancel, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProcessDialog(this);
            progressDialog.setCancelable(isCanCancel);
        }

        if (!isCanCancel) {
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A repeat count of 0 means only the first Back press acts, so holding the key
                    // does not call finish again.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        SettingActivity.this.finish();
                        return true;
                    }
                    return false;
                }
            });
        }


        progressDialog.showMessage(msg);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //登录状态变化
    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        // Only LOGIN_STATUS is handled. It refreshes the logout row and opens the user info page
        // if that request was waiting for login.
        super.changeLoginStatusNotify(status);
        if (status == null) {
            return;
        }
        switch (status) {
            case LOGIN_STATUS:
                refreshLogoutVisibility();
                if (pendingUserInfo == TO_USER) {
                    pendingUserInfo = 0;
                    openUserInfoPage();
                }
                break;
        }
    }

    /**
     * Any exception or a null versionName gives "", so callers never get null.
     */
    public static String getAppVersion(Context context) {
        String version = null;
        try {
            version = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return version == null ? "" : version;
    }

    /**
     * Refreshes the logout row for any intent received, but closes the screen only for
     * ACTION_LOGOUT.
     */
    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLogoutVisibility();
            if (LoginConstants.ACTION_LOGOUT.equals(intent.getAction())) {
                logoutAndExit();
            }
        }
    }

    @Override
    public void finish() {
        // ActivityStore is told before super.finish here, while the activity is not yet marked
        // finishing.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each start override records that this activity launched another one, so ActivityStore
        // can follow the task.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(
            Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode,
                                         Bundle options) {
        // Recorded before the super call, because that call's result is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
