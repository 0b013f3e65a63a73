/*
 * Drives the buyer app's settings screen, where each tappable row is routed through one click
 * switch to a web page, a routed screen, a popup or a dialog. On creation it binds views, fills
 * the version and cache-size labels, restores the last scroll offset, starts a silent update check
 * and registers a receiver for the logout action. Resume refreshes logout visibility and the
 * unread feedback count. Progress and loading dialogs are held in fields that both the update
 * callback and logout paths dismiss. Logging out and the cache-cleaning result reach back into
 * this screen through a broadcast and onActivityResult.
 */
package com.fenvolin.qualator.buyer.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.dialog.BuyerDialog;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.service.ServiceLauncher;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.network.NetworkUrls;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.Builder;
import com.fenvolin.qualator.buyer.util.CmdController;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.feedback.FeedbackManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.util.DeviceUtil;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.constants.LoginConstants;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.wdupdate.lib.AppContextHolder;
import com.jalnelix.wdupdate.lib.update.UpdateCallback;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.util.WdImageCacheManager;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置页
 */
public class SettingActivity extends DefaultActivity implements View.OnClickListener {
    /**
     * Fallback service-protocol page, used by openProtocolPage only when the remote "protocolUrl"
     * config value is empty.
     */
    public static final String PROTOCOL_URL = "https://static.shop.example/gaia/5813/facd0114.html";

    /**
     * Request code for the cache-cleaning screen; onActivityResult also treats a result code equal
     * to this same value as the signal to refresh the cache label.
     */
    public static final int CLEAN_CACHE_REQUEST_CODE = 1000;
    /**
     * Request code passed when routing to the user-info page.
     */
    public static final int USER_INFO_REQUEST_CODE = 101;

    private static final int DEFAULT_REQUEST_CODE = 100;
    /**
     * Flag value stored in pendingUserInfo to mark that the user asked for their profile.
     */
    public static final int ONE_VALUE = 1;
    /**
     * Set to ONE_VALUE when the profile row is tapped and reset to 0 by openUserInfoPage, so a
     * later login notification opens the profile once at most.
     */
    private int pendingUserInfo = 0;

    private View saveTrafficView;
    private View logoutView;
    private TextView versionView;
    private TextView copyRightView;
    private TextView msgNumView;
    private ScrollView scrollView;
    private TextView cacheSizeView;
    private TextView checkUpdateView;
    private LoadingDialog loadingDialog;
    private BuyerDialog progressDialog = null;
    /**
     * Static, so the scroll offset saved in onDestroy survives into the next instance of this
     * screen within the same process.
     */
    private static int savedScrollY = 0;
    /**
     * Created eagerly so onCreate can register it; onDestroy unregisters it and sets it to null so
     * it is unregistered only once.
     */
    private LogoutReceiver logoutReceiver = new LogoutReceiver();
    /**
     * Read from the "onlineService" config JSON in onCreate; stays null if that JSON cannot be
     * parsed, and both online-service paths skip the request when it is empty.
     */
    private String onlineServiceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_setting_activity);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        saveTrafficView = findViewById(R.id.save_traffic);
        // The traffic-saving row's selected state mirrors the image library's current setting, and
        // the click handler keeps them in step.
        saveTrafficView.setSelected(WdImage.getInstance().isTrafficSaveEnable());
        logoutView = findViewById(R.id.logout);
        checkUpdateView = (TextView) findViewById(R.id.check_update_view);
        versionView = (TextView) findViewById(R.id.version);
        copyRightView = (TextView) findViewById(R.id.copyRight);
        msgNumView = (TextView) findViewById(R.id.msg_num);
        cacheSizeView = (TextView) findViewById(R.id.cache_size);
        if(BPluginDebugUtil.isDebug()) {
            copyRightView.setVisibility(View.VISIBLE);
        } else {
            copyRightView.setVisibility(View.GONE);
        }
        logoutView.setOnClickListener(this);
        findViewById(R.id.copyRight).setOnClickListener(this);
        findViewById(R.id.save_traffic_view).setOnClickListener(this);
        findViewById(R.id.clean_cache_view).setOnClickListener(this);
        findViewById(R.id.wdb_server_protocol).setOnClickListener(this);
        findViewById(R.id.jiaoyijiufenguanlibanfa).setOnClickListener(this);
        findViewById(R.id.changjianwenti).setOnClickListener(this);
        findViewById(R.id.yijianfankui).setOnClickListener(this);
        findViewById(R.id.current_version).setOnClickListener(this);
        findViewById(R.id.notify_info).setOnClickListener(this);
        findViewById(R.id.ll_online_server).setOnClickListener(this);
        findViewById(R.id.my_info).setOnClickListener(this);
        findViewById(R.id.ll_call).setOnClickListener(this);
        findViewById(R.id.ll_manage_honor).setOnClickListener(this);
        versionView.setText(getString(R.string.wdb_currentversion, AppUtil.getAppVersion(this)));
        // Passing false shows the disk cache size in MB; true is reserved for right after a clean,
        // when the label is blanked.
        updateCacheSize(false);
        restoreScrollPosition();
        // Silent check (manual flag false); the callback still updates the version row text and
        // colour.
        checkForUpdate(false);
        // Clears any progress dialog so none is left showing from earlier.
        dismissProgressDialog();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LoginConstants.ACTION_LOGOUT);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(logoutReceiver, intentFilter);
        // Expects JSON with a "url" key; any parse failure is only printed and leaves
        // onlineServiceUrl unset.
        String onlineServiceParam = ConfigAgent.getConfigParams("onlineService");
        try {
            onlineServiceUrl = new JSONObject(onlineServiceParam).getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CmdController.init(this);
    }

    /**
     * Scrolls back only when a positive offset was saved; the scroll is posted so it runs after
     * the ScrollView has been laid out, since scrolling before layout would have no content height
     * to move through.
     */
    private void restoreScrollPosition(){
        if(savedScrollY > 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, savedScrollY);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLogoutVisibility();
        // The count is fetched asynchronously on every resume; zero and negative counts both show
        // the zero-unread text.
        FeedbackManager.getInstance().requestUnreadCount(new FeedbackManager.UnreadCountListener() {
            @Override
            public void onUnreadCount(int count) {
                if (count > 0) {
                    msgNumView.setText(count + "条未读");
                } else {
                    msgNumView.setText("0条未读");
                }
            }
        });
    }

    /**
     * With isEmpty false the label shows the image cache's used disk size; with true it is
     * cleared, for example right after a clean has finished.
     */
    public void updateCacheSize(boolean isEmpty){
        if(!isEmpty) {
            cacheSizeView.setText(WdImageCacheManager.getInstance().getUsedDiskCacheSizeWithMB());
        } else {
            cacheSizeView.setText("");
        }
    }

    /**
     * The logout row is visible only while a non-empty token is stored, so an empty or missing
     * token hides it.
     */
    private void updateLogoutVisibility(){
        if (TextUtils.isEmpty(AuthorityManager.getFenvolinToken(this))) {
            logoutView.setVisibility(View.GONE);
        } else {
            logoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches every registered row by view id; rows that need login go through
     * AppUtil.checkLogin first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changjianwenti:
                WDUT.commitClickEvent("me_set_cjwt");
                openFeedbackPage(SettingActivity.this);
                break;
            case R.id.clean_cache_view:
                WDUT.commitClickEvent("me_set_qchc");
                cleanCache();
                break;
            case R.id.copyRight:
                // Checked again here as well as at visibility time, so the debug page is never
                // opened from a release build.
                if (BPluginDebugUtil.isDebug()){
                    openDebugPage();
                }
                break;
            case R.id.current_version:
                WDUT.commitClickEvent("me_sz_dqbb");
                // Manual check: the holder is told the user asked, unlike the silent check from
                // onCreate.
                checkForUpdate(true);
                break;
            case R.id.jiaoyijiufenguanlibanfa:
                WDUT.commitClickEvent("me_set_jyjf");
                openTradeDisputePage();
                break;
            case R.id.ll_call:
                // Builds a full-screen focusable popup anchored to the bottom; the empty
                // BitmapDrawable background is set along with outside-touchable so taps outside
                // the content can dismiss it.
                View view = LayoutInflater.from(this).inflate(R.layout.wdb_layout_call_service,null);
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                //电话
                final TextView callView = (TextView)view.findViewById(R.id.tv_call);
                // Tapping anywhere on the popup's root view closes it, as does the cancel button
                // below.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // The popup closes first, then CALL_PHONE is requested; the number dialled
                        // is whatever text tv_call currently shows, and a denial does nothing.
                        WDPermissions.init(SettingActivity.this).withPermission(Manifest.permission.CALL_PHONE).setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> grantedPermissions) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callView.getText().toString()));
                                // Starts the call only if some activity handles ACTION_CALL and
                                // the permission is confirmed granted at this moment.
                                if (intent.resolveActivity(getPackageManager()) != null && ActivityCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        }).request();
                    }
                });
                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_manage_honor:
                openHonorPage();
                break;
            case R.id.ll_online_server:
                // The handler is passed into the login check; a message on it later opens the same
                // online-service page, so that path can reach the page after login.
                if (AppUtil.checkLogin(this,messageHandler)&&!TextUtils.isEmpty(onlineServiceUrl)) {
                    HybridClient.request(this, onlineServiceUrl);
                }
                break;
            case R.id.logout:
                WDUT.commitClickEvent("me_set_logout");
                showLogoutDialog();
                break;
            case R.id.my_info:
                WDUT.commitClickEvent("me_set_profile");
                // Marks the request before the login check so that changeLoginStatusNotify can
                // finish it if the user is not yet logged in.
                pendingUserInfo = ONE_VALUE;
                if(AppUtil.checkLogin(this,null)){
                    openUserInfoPage();
                }
                break;
            case R.id.notify_info:
                ServiceLauncher.launch(this);
                break;
            case R.id.save_traffic_view:
                WDUT.commitClickEvent("me_set_sll");
                // Toggles from the view's current selected state, writes it to the image library,
                // then updates the view so both stay equal.
                boolean selected = !saveTrafficView.isSelected();
                WdImage.getInstance().setTrafficSaveEnable(selected);
                saveTrafficView.setSelected(selected);
                break;
            case R.id.wdb_server_protocol:
                openProtocolPage();
                break;
            case R.id.yijianfankui:
                WDUT.commitClickEvent("me_set_yjfk");
                LoginResponse userInfo = WdLogin.getInstance().getUserInfo();
                // Configures the shared FeedbackManager each time before opening: options off, an
                // HTML welcome text with an online-service link, and a handler that sends typed
                // commands to CmdController.
                FeedbackManager.getInstance().setOptionEnabled(false);
                FeedbackManager.getInstance().setWelcomeMessage((CharSequence) "Hi！关于小铺的产品功能，有什么想法或建议呢？我们竖起耳朵在听呢！如果有交易订单方面的问题，请点这里\n <font color='#6193CD'><a href='https://im.shop.example/chat/robot.html?sourceType=buyerApp'>联系在线客服</a></font> ，我们会努力帮你解决！");
                FeedbackManager.getInstance().setCommandHandler(new FeedbackManager.CommandHandler() {
                    @Override
                    public boolean handleCommand(String content) {
                        // Uses the application context so the handler does not hold this activity
                        // through the shared manager.
                        return CmdController.parseCmd(SettingActivity.this.getApplicationContext(), content);
                    }
                });
                // Passes the user's head image URL when login info and its nested info are both
                // present, otherwise null.
                if(userInfo!=null&&userInfo.info!=null){
                    FeedbackManager.getInstance().openFeedback(this,userInfo.info.headImgUrl);
                } else {
                    FeedbackManager.getInstance().openFeedback(this,null);
                }
                break;
        }
    }

    /**
     * Builds a mailto intent whose subject carries the app version and whose HTML body lists
     * brand, model, OS release, app version and, when logged in, the user's phone; it is started
     * only if some app can handle it.
     */
    private void sendFeedbackEmail(){
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        mailIntent.setData(Uri.parse("mailto:support@shop.example"));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT,"[小铺用户反馈]Android@" + DeviceUtil.getAppVersion(this));
        StringBuilder sb = new StringBuilder();
        sb.append("<br /><br /><br /><br />");
        sb.append("设备:").append(Build.BRAND).append(" ").append(Build.MODEL).append("<br />");
        sb.append("系统:").append(Build.VERSION.RELEASE).append("<br />");
        sb.append("客户端版本:").append(DeviceUtil.getAppVersion(this)).append("<br />");
        if (AuthorityManager.isLogin(this)) {
            AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(this);
            sb.append("用户:").append(userInfo.loginResponse.user.phone).append("<br />");
        }
        mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
        if (mailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mailIntent);
        }
    }

    /**
     * Clears the pending flag before routing so repeated login notifications do not reopen the
     * page.
     */
    private void openUserInfoPage(){
        pendingUserInfo = 0;
        WDBRoute.userInfoPage(SettingActivity.this, USER_INFO_REQUEST_CODE);
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        // Saved before teardown so the next instance of this screen can restore the same scroll
        // position through the static field.
        savedScrollY = scrollView.getScrollY();
        if(logoutReceiver!=null){
            unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
        // Drops this screen's update callback from the shared holder so later results no longer
        // reach this activity's views.
        AppContextHolder.getInstance().setUpdateCallback((UpdateCallback) null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }


    private void cleanCache() {
        WDBRoute.cleanCache(SettingActivity.this, CLEAN_CACHE_REQUEST_CODE);
    }


    /**
     * Reacts only to the logout action by calling handleLogout, which closes this screen.
     */
    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(LoginConstants.ACTION_LOGOUT.equals(intent.getAction())){
                handleLogout();
            }
        }
    }

    /**
     * Shows a fresh loading dialog and hides it after 2000 ms, skipping the dismiss if the
     * activity is already finishing.
     */
    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing() && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        },2000);
    }

    /**
     * Shows the progress dialog unless the row already says the app is up to date, then installs
     * the callback, sets the manual flag and starts the check; if checkUpdate throws, the row is
     * hidden and the dialog closed.
     */
    private void checkForUpdate(boolean check) {
        if (!TextUtils.equals("已是最新版本", checkUpdateView.getText().toString())) {
            showProgressDialog(false, "升级检查...");
        }
        AppContextHolder holder = AppContextHolder.getInstance();
        holder.setDebug(Builder.isDebug());
        holder.setUpdateCallback(new UpdateCallback() {
            @Override
            public void onUpdateReturn(int updateStatus, UpdateResponse updateResponse) {
                dismissProgressDialog();
                // A null response is treated as up to date; otherwise status 500 shows a failure
                // toast, status 1 or 2 turns the row into a red upgrade prompt, and every other
                // status shows the grey up-to-date text.
                if (updateResponse == null) {
                    checkUpdateView.setText("已是最新版本");
                    checkUpdateView.setTextColor(Color.parseColor("#FFAAAAAA"));
                } else {
                    if (updateStatus == 500) {
                        ToastManager.appDefaultToast(SettingActivity.this, "检查升级失败，请稍后再试！");
                    } else if (updateStatus == 2 || updateStatus == 1) {
                        checkUpdateView.setText("升级");
                        checkUpdateView.setTextColor(getResources().getColor(R.color.wdb_red00));
                    } else if (updateStatus != 0
                            && !TextUtils.isEmpty(updateResponse.apkUrl)
                            && updateResponse.apkSize != 0L) {
                        checkUpdateView.setText("已是最新版本");
                        checkUpdateView.setTextColor(Color.parseColor("#FFAAAAAA"));
                    } else {
                        checkUpdateView.setText("已是最新版本");
                        checkUpdateView.setTextColor(Color.parseColor("#FFAAAAAA"));
                    }
                }
            }
        });
        // The manual flag is set after the callback so the holder has both before checkUpdate
        // runs.
        holder.setManualCheck(check);
        try {
            holder.checkUpdate();
        } catch(Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
            checkUpdateView.setVisibility(View.GONE);
            dismissProgressDialog();
        }
    }

    private void openProtocolPage() {
        // Each static page below reads its URL from the "staticUrl" config group and falls back to
        // a built-in URL when the value is empty.
        String url = ConfigUtil.getConfig("staticUrl", "protocolUrl");
        HybridClient.toStaticH5(this, TextUtils.isEmpty(url) ? PROTOCOL_URL : url, "小铺服务协议");
    }

    private void openTradeDisputePage() {
        String url = ConfigUtil.getConfig("staticUrl", "trade_desc");
        HybridClient.toStaticH5(this, TextUtils.isEmpty(url)?"https://shop.example/others/rules/manageDispute.html":url, "交易纠纷管理办法");
    }

    private void openHonorPage() {
        WDUT.commitClickEvent("me_set_qyzz");
        String url = ConfigUtil.getConfig("staticUrl", "manage_honor");
        HybridClient.toStaticH5(this, TextUtils.isEmpty(url)?"https://static.shop.example/gaia/20681/cdabfc6b.html":url, "企业资质");
    }

    /**
     * Runs on the main looper; any message, whatever its contents, opens the online-service page
     * when its URL is known.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!TextUtils.isEmpty(onlineServiceUrl)) {
                HybridClient.request(SettingActivity.this, onlineServiceUrl);
            }
            return true;
        }
    });

    /**
     * Loads the debug class by name and calls its static toDebug(Context) by reflection; any
     * failure, such as the class being absent, is only printed.
     */
    private void openDebugPage(){
        try {
            Class clazz = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug");
            Method method =  clazz.getDeclaredMethod("toDebug",Context.class);
            method.setAccessible(true);
            method.invoke(null,getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On confirm, a non-cancelable progress dialog is shown and logout starts; closing this screen
     * is left to the logout broadcast handled by LogoutReceiver.
     */
    private void showLogoutDialog(){
        CommonDialog.newInstance().isShowTitle(false).setBodyTextById(this, R.string.wdb_logout_tip)
                .setCommonButtonText("确定")
                .setLeftButtonText("取消")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog(false, "退出中...");
                        WdLogin.getInstance().logout();
                    }
                }).showDialog(this);
    }

    /**
     * Opens the page only when the "feedback4buyerNew" config exists and its isActive flag is
     * true; an empty title falls back to a string resource and an empty URL to
     * NetworkUrls.FEEDBACK_URL.
     */
    private void openFeedbackPage(Context context) {
        JSONObject feedback4buyerNew = ConfigUtil.getConfig("feedback4buyerNew");
        if (feedback4buyerNew != null && feedback4buyerNew.optBoolean("isActive")) {
            String title = feedback4buyerNew.optString("title");
            String url = feedback4buyerNew.optString("url");
            title = TextUtils.isEmpty(title) ? getString(R.string.wdb_mine_qa) : title;
            url = TextUtils.isEmpty(url) ? "" + NetworkUrls.FEEDBACK_URL : url;
            HybridClient.toStaticH5(context, url, title);
        }
    }

    /**
     * Refreshes the logout row, closes the "logging out" progress dialog, then finishes the
     * activity.
     */
    private void handleLogout() {
        updateLogoutVisibility();
        dismissProgressDialog();
        finish();
    }

    /**
     * Reuses one dialog instance; cancelable is applied only when the instance is created, so a
     * later call with a different value keeps the first setting.
     */
    private void showProgressDialog(boolean isCancelable, String message) {
        if (progressDialog == null) {
            progressDialog = new BuyerDialog(this);
            progressDialog.setCancelable(isCancelable);
        }

        // For a non-cancelable dialog, the first Back press (repeat count 0) finishes the whole
        // activity instead of only closing the dialog.
        if (!isCancelable) {
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        SettingActivity.this.finish();
                        return true;
                    }
                    return false;
                }
            });
        }

        progressDialog.showMessage(message);
    }

    /**
     * Nulls the field after dismissing so the next showProgressDialog builds a new dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        // On a login event the logout row is refreshed, and a profile tap made before login is
        // completed by opening the user-info page.
        if(status != null && status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            updateLogoutVisibility();
            if(pendingUserInfo == ONE_VALUE){
                openUserInfoPage();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CLEAN_CACHE_REQUEST_CODE:
                // The loading dialog and blanked cache label appear only when the cleaning screen
                // returns a result code equal to CLEAN_CACHE_REQUEST_CODE; any other result leaves
                // the label unchanged.
                if(resultCode == CLEAN_CACHE_REQUEST_CODE) {
                    showLoadingDialog();
                    updateCacheSize(true);
                }
                break;
        }
    }
}
