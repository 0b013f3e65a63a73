/*
 * Singleton entry point that wires the IM library into an Android app. initContext sets up the
 * reconnect library, status codes, activity lifecycle tracking and a message broadcast receiver.
 * login then either starts a session or only refreshes credentials, and logout tears session state
 * down on the UI thread. mSdkInited and mUserIgnoreAutoConnect are shared by login, logout and the
 * inner LoginListener. initContext or withContext must run first, since login and logout return
 * early while mAppContext is null.
 */
package com.fenvolin.lib.im;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.fenvolin.lib.im.emoji.FaceCustomManager;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.notify.ActivityLifecycle;
import com.fenvolin.lib.im.notify.IMNotifyManager;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.tcp.MsgSendHelper;
import com.fenvolin.lib.im.ui.topnotify.ChatTopNotifyManager;
import com.fenvolin.lib.im.util.ContextGlobals;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.MaterialDownloader;
import com.fenvolin.lib.im.util.others.PreferenceUtils;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.qualator.lib.connect.ConnectHelper;
import com.qualator.lib.connect.utils.ProcessUtils;

import java.util.Map;
import java.util.UUID;

import melrelor.chatdb.RoamingCache;
import melrelor.connect.ConnectHandler;
import melrelor.imdb.ImStorage;

public class IMHelper {

    /**
     * Keys under which custom action listeners are registered with CustomActionManager; COUPON is
     * the only one.
     */
    public enum CustomActions {
        COUPON
    }

    public interface IClearDbListener {

        public void onClearSuccess() ;

        public void onClearFail() ;
    }

    /**
     * Offers two forms of the same action: one returns its result map directly, the other delivers
     * it through an ICustomActionCallback.
     */
    public interface ICustomActionListener {
        public Map<String, String> customAction(Map<String, String> params);
        public void customAction(Map<String, String> params, ICustomActionCallback callback);
    }

    public interface ICustomActionCallback {
        public void coustonAction(Map<String, String> params);
    }

    private static IMHelper instance;

    /**
     * Becomes true once login hands off to IMSessionManager.login. It is cleared by logout and by
     * LoginListener on close, reconnect failure or reconnecting. While it is true, login only
     * updates the token.
     */
    private boolean mSdkInited = false;

    /**
     * Set only when initContext completes in the main process; afterwards initContext only
     * re-registers the receiver if it was lost.
     */
    private boolean mHasInitContext = false;

    private Context mAppContext;

    private LoginListener mCurrentLoginListener;

    private IMBroadcastReceiver mIMBroadcastReceiver;

    private static Context mAppContextSe;

    /**
     * While true, login skips the full session start and only updates tokens. Both logout and a
     * login call whose ignoreAutoConnect argument is true reset it to false.
     */
    private boolean mUserIgnoreAutoConnect = false ;

    /**
     * Class initialization creates the single instance on the first getInstance call, without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final IMHelper instance = new IMHelper();
    }

    public static IMHelper getInstance() {
        return InstanceHolder.instance;
    }

    private IMHelper() {

    }

    public Context getAppContext() {
        // Until initContext or withContext sets mAppContext, this falls back to the application
        // context of ContextGlobals' Application, and returns null if that is absent too.
        if (mAppContext == null) {
            Context context = ContextGlobals.getApplication();
            if (context != null) {
                return context.getApplicationContext();
            }
        }
        return mAppContext;
    }

    /**
     * The wrapper is created once and reused, so each call only swaps the delegate it forwards to
     * before registering the wrapper with IMSessionManager.
     */
    public void setLoginListener(ILoginListener listener) {
        if (mCurrentLoginListener == null) {
            mCurrentLoginListener = new LoginListener();
        }
        mCurrentLoginListener.setListener(listener);
        IMSessionManager.getInstance().addConnListener(mCurrentLoginListener);
    }

    /**
     * Only unregisters; the wrapper and its delegate are kept for the next setLoginListener.
     */
    public void removeLoginListener() {
        if (mCurrentLoginListener != null) {
            IMSessionManager.getInstance().removeConnListener(mCurrentLoginListener);
        }
    }

    /**
     * 1.初始化application
     * 2.初始化重连库
     * 3.初始化应用网络链接监听器
     * 4.初始化Activity的声明周期监听器
     */
    public synchronized void initContext(Application application) {
        // On a repeat call only the receiver registration is retried, because
        // initBroadcastReceiver leaves the field null when registration fails.
        if (mHasInitContext) {
            if (mIMBroadcastReceiver == null) {
                initBroadcastReceiver(mAppContext);
            }
            return;
        }

        if (application == null) {
            ImLog.error("context is null when IMHelper init context");
            return;
        }

        // Outside the main process nothing is set, so a later call repeats the whole check.
        if (!MaterialDownloader.isMainProcess(application)) {
            ImLog.info("not main process,can not init im");
            return;
        }

        mAppContext = application;
        ImLog.info("init im app context ");

        // Existing preference data under im_info is encrypted before the reconnect library and
        // status codes are set up.
        PreferenceUtils.encryptExistingData(application, "im_info");

        // 重连库初始化
        ConnectHelper.getInstance().init(application);
        ConnectHelper.getInstance().addConnectionListener(new ConnectHandler(application));
        IMStatusCodeHelper.updateStatusCode(application);

        //Activity生命周期变化回调
        application.registerActivityLifecycleCallbacks(ActivityLifecycle.INSTANCE);

        mHasInitContext = true;

        initBroadcastReceiver(application);
    }


    /**
     * 初始化消息监听广播
     */
    private void initBroadcastReceiver(Context context) {
        // A registration failure is logged, and initContext still counts as done but registers
        // again on its next call.
        try {
            // 包含需要自己处理的广播消息
            IntentFilter intentFilter = new IntentFilter();
            // 新消息通知广播
            intentFilter.addAction(IMUtils.ActionUtil.getNewMessageBroadcastAction(context));
            intentFilter.addAction(IMUtils.ActionUtil.getLoginForegroundAction(context));
            intentFilter.addAction(ConnectHelper.getInstance().getReportBroadcastAction(context));
            // An ordered broadcast reaches a receiver with priority -1000 after receivers with
            // higher priority.
            intentFilter.setPriority(-1000);
            // Any earlier receiver is dropped before a new one is registered, so at most one
            // receiver from this helper stays registered.
            if (mIMBroadcastReceiver != null) {
                context.unregisterReceiver(mIMBroadcastReceiver);
            }
            mIMBroadcastReceiver = new IMBroadcastReceiver();
            context.registerReceiver(mIMBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            mIMBroadcastReceiver = null;
            ImLog.error("init im broadcast receiver failed: " + e);
        }
    }

    /**
     * Lighter variant of initContext: it stores the context and passes it to
     * ConnectHelper.withContext, but sets no init flag and registers no lifecycle callbacks or
     * receiver.
     */
    public synchronized void withContext(Application application) {

        if (application == null) {
            ImLog.error("context is null when IMHelper init context");
            return;
        }

        if (!MaterialDownloader.isMainProcess(application)) {
            ImLog.info("not main process,can not init im");
            return;
        }

        mAppContext = application;

        // 重连库初始化
        ConnectHelper.getInstance().withContext(application);
    }

    /**
     * 登陆im账号
     */
    public synchronized void login(Context context, IMConstants.LoginUserType loginUserType, String userId, String nickName, String kduss, String token, ILoginListener listener, boolean ignoreAutoConnect) {
        ImLog.info("-lz-login app request login ");

        // Login is refused outside the main process, matching initContext's process check.
        if (!MaterialDownloader.isMainProcess(context)) {
            ImLog.debug("-lz-login sdk should in main process");
            return;
        }

        if (mAppContext == null) {
            ImLog.error("-lz-login context is null,can not login");
            return;
        }

        // 如果当前im用的是匿名账号，并且新登陆账号不是匿名账号，则先登出匿名账号
        if (IMSessionManager.getInstance().isAnonymousLogin() && !TextUtils.isEmpty(userId)) {
            logout();
        } else {
            // 当前账号跟要登陆的账号不一致，则需要先登出
            IMSessionManager.LoginInfo loginInfo = IMSessionManager.getInstance().getCurLoginInfo();
            // A switch is detected only when both IDs are non-empty. Current "100" and new "200"
            // logs out first; current "100" and new "" does not.
            if (loginInfo != null && !TextUtils.isEmpty(loginInfo.userID) && !TextUtils.isEmpty(userId) && !loginInfo.userID.equals(userId)) {
                ImLog.debug("-lz-login login user is : " + userId + " but current user is : " + loginInfo.userID + ",logout firsh!");
                logout();
            }
        }

        // A true argument clears the flag, so an earlier setUserIgnoreAutoConnect(true) no longer
        // blocks the full login below.
        if (ignoreAutoConnect) {
            mUserIgnoreAutoConnect = false;
        }

        // Full login happens only when no session is marked started and auto-connect is not being
        // ignored. Otherwise the credentials go to updateUserToken.
        if (!mSdkInited && !mUserIgnoreAutoConnect) {

            // When anonymous login is unsupported, userId, kduss and token must all be non-empty;
            // an empty kduss alone makes login return.
            if ((!IMChatConfig.mSupportAnonymousLogin && (TextUtils.isEmpty(userId) || TextUtils.isEmpty(kduss) || TextUtils.isEmpty(token)))) {
                ImLog.error("-lz-login unsupport anonymous login, but token or userid or kduss is null ");
                return;
            }

            ImLog.debug("-lz-login start to login,userID:[" + userId + "]");

            // Binds the emoji panel to a per-account scope made of the user type and the id joined
            // by a colon.
            FaceManager.getInstance().bindPanelScope(loginUserType + ":" + userId);

            setLoginListener(listener);

            IMSessionManager.getInstance().login(loginUserType, userId, nickName, kduss, token, ignoreAutoConnect);
            // Set right after the hand-off and before any connection result; LoginListener clears
            // it again if the connection closes or fails.
            mSdkInited = true;
        } else {
            ImLog.debug("-lz-login im sdk has init or user ignore auto connect:" + mSdkInited + "-" + mUserIgnoreAutoConnect);
            IMSessionManager.getInstance().updateUserToken(loginUserType, userId, nickName, kduss, token);
        }
    }

    /**
     * Forwards each connection callback to the app's delegate when one is set. Clearing mSdkInited
     * on close, reconnect failure and reconnecting makes the next login call run a full login
     * again.
     */
    private class LoginListener implements ILoginListener{

        private ILoginListener listener;

        public void setListener(ILoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStartConnect() {
            if (listener != null) {
                listener.onStartConnect();
            }
        }

        @Override
        public void onConnectionSuccess() {
            if (listener != null) {
                listener.onConnectionSuccess();
            }
        }

        @Override
        public void onConnectionClosed() {
            if (listener != null) {
                listener.onConnectionClosed();
            }
            mSdkInited = false;
        }

        @Override
        public void onReconnectionFailed() {
            if (listener != null) {
                listener.onReconnectionFailed();
            }
            mSdkInited = false;
        }

        @Override
        public void onReconnecting(int i) {
            if (listener != null) {
                listener.onReconnecting(i);
            }
            // Reconnecting also counts as not started, so a login call during reconnection starts
            // a fresh session login.
            mSdkInited = false;
        }

        @Override
        public void onReceivingData() {
            if (listener != null) {
                listener.onReceivingData();
            }
        }

        @Override
        public void onReceiveDataComplete() {
            if (listener != null) {
                listener.onReceiveDataComplete();
            }
        }
    }
    
    /**
     * 登出im
     */
    public void logout() {

        // Replaces the per-account panel scope with a random one that matches no account's scope.
        FaceManager.getInstance().bindPanelScope("logout:"+ UUID.randomUUID());
        ImLog.debug("-lz-login to logout -0-");
        IMChatConfig.mCustomerOfflineDialog = false ;
        ChatTopNotifyManager.getInstance().reset();

        // The steps above run even without a context; the flags and teardown below need one.
        if (mAppContext == null) {
            ImLog.error("context is null,can not logout!");
            return;
        }
        mSdkInited = false;

        mUserIgnoreAutoConnect = false;
        com.fenvolin.lib.im.util.MessageResender.getInstance().stop();
        // The flags are cleared synchronously, while the session, cache and notification teardown
        // runs via SystemUtils.runInUIThread.
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                ImLog.debug("-lz-login to logout -1-");
                IMSessionManager.getInstance().logout();
                FaceCustomManager.getInstance().reset();
                ChainShopRefreshManager.getInstance().reset();
                IMHelper.this.removeLoginListener();
                IMConversationManager.clear();
                IMContactManager.clear();

                //清除当前通知
                IMNotifyManager.getInstance().clearAll();

                //缓存清空
                RoamingCache.getInstance().clear();

                IMChatManager.getInstance().onLogout();

                IMRecentContactManager.clearCache();

                ImStorage.resetQueue();

                ImLog.debug("-lz-login to logout -2-");
            }
        });
    }

    /**
     * While true, login only refreshes tokens instead of starting a session.
     */
    public void setUserIgnoreAutoConnect(boolean ignoreAutoConnect) {
        mUserIgnoreAutoConnect = ignoreAutoConnect;
    }

    public boolean getUserIgnoreAutoConnect() {
        return mUserIgnoreAutoConnect;
    }
    
    public void sendMessage(IMMessage msg) {
        sendMessage(msg, null);
    }

    /**
     * 发送消息
     * @param message
     * @param callback 发送结果回调
     */
    public void sendMessage(IMMessage message, NetworkCallbackFactory.AbsRespDefaultCallback callback) {

        // A null message throws instead of being ignored.
        if (message == null) {
            throw new RuntimeException("message must not be null");
        }

        // 如果被踢下线返回
        if (callback != null && IMSessionManager.getInstance().isKickedOut()) {
            callback.onError(1000000, "聊天功能已离线，请点击消息页面上线后重试。");
            return;
        }

        MsgSendHelper.getInstance().sendMsg(message, callback);
    }


    /**
     * 清除理IM db里面的所有数据
     *
     * @param context : context
     * @param loginUserType : 当前登录用户的用户类型
     * @param userID : 当前登录用户的id
     * @param token : 当前登录用户的token
     */
    public void clearLocalDB(final Context context, final IMConstants.LoginUserType loginUserType, final String userID, final String token, final IClearDbListener listener) {
        ImStorage.clearDatabase(context, loginUserType, userID, token, listener);
    }

    /**
     * Each call wraps the conversation from IMConversationManager in a new IMConversationAgaent.
     */
    public IMConversationAgaent getIMConversation(long contactId, int conversationType) {
        return new IMConversationAgaent(IMConversationManager.getConversation(contactId, conversationType));
    }

    /**
     * 强制从服务端更新联系人资料
     */
    public void forceUpdateContact() {
        WFInitData.updateSelfContact(true);
    }

    /**
     * 设置为线上环境
     */
    public void setOnline(Context context) {
        setDebug(context, true, false, false);
    }
    
    /**
     * set sandbox env.
     */
    public void setSandbox(Context context) {
        setDebug(context, false, true, false);
    }

    /**
     * set test env.
     */
    public void setDebug(Context context) {
        setDebug(context, false, false, true);
    }
    
    /**
     * Each public caller passes exactly one true flag, stored under connect_type as online 0,
     * sandbox 1 and debug 2. The cached client config, HttpRequestFactory's connect type and the
     * emoji panel binding are reset after the switch.
     */
    private synchronized void setDebug(Context context, boolean online, boolean sandbox,
            boolean debug) {
        if (!ProcessUtils.isMainProcess(context)) {
            ImLog.debug("only main process can set debug");
            return;
        }
        
        ImLog.info("im debug set : online=" + online + " sandbox=" + sandbox + " debug=" + debug);
        
        if (online) {
            ConnectHelper.getInstance().setOnline(context);
            IMUtils.getPreferenceEntry().putInt("connect_type", 0);
        } else if (sandbox){
            ConnectHelper.getInstance().setSandbox(context);
            IMUtils.getPreferenceEntry().putInt("connect_type", 1);
        } else if (debug){
            ConnectHelper.getInstance().setDebug(context);
            IMUtils.getPreferenceEntry().putInt("connect_type", 2);
        }
        IMClientConfManager.clearClientConfig();
        HttpRequestFactory.resetConnectType();
        // 重新绑定表情面板上下文
        FaceManager.getInstance().rebindPanelEnvironment();
    }

    public void addCustomActionListener(CustomActions type, ICustomActionListener listener) {
        CustomActionManager.getInstance().registerListener(type, listener);
    }

    public void removeCustomActionListener(CustomActions type) {
        CustomActionManager.getInstance().unregisterListener(type);
    }

    /**
     * 加载聊天对方（本地有先用本地，否则向服务端取）
     */
    public static void loadChatTarget(long toUid, int chatType, IMContactManager.ILoadContactListener listener) {
        // Delegates to IMContactManager, which reports the result through the listener.
        IMContactManager.getContact(toUid, chatType, listener);
    }

}
