/*
 * Manages one process-wide IM chat session. Login parameters are kept in fields, and a login
 * packet is sent over a shared connection helper on a single daemon worker thread. On success the
 * server reply is saved as JSON in preferences under a per-user key. Later queries (current uid,
 * child customer-service status, chain shop, kick-out) parse that cached JSON on every call rather
 * than holding it in memory. The in-memory isLogin flag is combined with the helper's own login
 * state, and several listener-notification methods clear it. After a failed login the helper
 * reconnects until the failure counter reaches 10; after that, reconnect-fail listeners are told
 * instead.
 */
package com.fenvolin.lib.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.tcp.LoginPacketBuilder;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.ImReporter;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.NetworkUtil;
import com.fenvolin.lib.im.wire.user.CUserLoginResp;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.qualator.lib.connect.ConnectHelper;
import melrelor.chatdb.ImUriHelper;
import melrelor.imdb.ImStorage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话管理器
 */
public class IMSessionManager {
    /**
     * Prefix of the preferences key for the cached LoginInfo JSON; createLoginInfoKey appends the
     * current mUserID, so each user ID gets its own entry and an empty ID uses the bare prefix.
     */
    private final static String KEY_IM_USER = "im_user";
    /**
     * Prefix of the per-user kick-out flag key, built the same way by createKickoutKey.
     */
    private final static String KEY_KICKOUT = "im_kickout";
    /**
     * Copy-on-write list lets the call* methods iterate while other threads add or remove
     * listeners, without a ConcurrentModificationException.
     */
    private List<ILoginListener> mConnListeners = new CopyOnWriteArrayList<ILoginListener>();
    private Context mContext;
    private ConnectHelper mConnectHelper;
    private String mDUID;
    private String mKDUSS;

    /**
     * Volatile because it is written on the worker thread and by the call* methods, and read from
     * callers' threads; isLogin() also requires the helper to report IM login.
     */
    private volatile boolean isLogin = false;
    /**
     * Set by login and checkOrConnect, cleared by logout; relogin does nothing while it is false.
     */
    private volatile boolean mRequestLogin; // 是否请求过登录
    private String mUserID;
    private String mUserToken;
    private IMConstants.LoginUserType mLoginUserType;
    /**
     * Counts rejected login replies since the last login or checkOrConnect; loginSync's catch
     * block reconnects only while it is below 10, and reply code 401016 sets it straight to 10.
     */
    private int loginFailCount = 0;
    private static IMSessionManager mInstance;
    /**
     * Single-thread executor, so login attempts queued by login, checkOrConnect and relogin run
     * one after another; the thread is a daemon and does not keep the JVM alive.
     */
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread t = new Thread(runnable);
            t.setName("IM-session");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * 登录用户信息
     */
    public static final class LoginInfo {
        /**
         * userID and kduss are the caller-supplied values stored next to the server reply, so
         * createLoginPacket can check that a cached imToken belongs to the same user.
         */
        public String userID;
        public String kduss;
        private long uid;
        private String userName;
        private String imToken;
        private String headUrl;
        private boolean isKickedOut;
        /**
         * These defaults match parse's fallbacks; a shopMainUid of 0 makes every child-service
         * query treat the account as not a child.
         */
        private long shopMainUid = 0;
        private String userToken;
        private long status = 1;
        private int serviceStatus = 1;
        private int chainShopFlag = 0;

        /**
         * Serialises the fields into the string stored in preferences and returns an empty string
         * if any put throws; the kick-out state is kept under its own key.
         */
        private String toJsonStr() {
            try {
                JSONObject json = new JSONObject();
                json.put("userID", this.userID);
                json.put("kduss", this.kduss);
                json.put("uid", this.uid);
                json.put("userName", this.userName);
                json.put("imToken", this.imToken);
                json.put("headUrl", this.headUrl);
                json.put("isKickedOut", false);
                json.put("shopMainUid", this.shopMainUid);
                json.put("userToken", this.userToken);
                json.put("status", this.status);
                json.put("serviceStatus", this.serviceStatus);
                json.put("chainShopFlag", chainShopFlag);
                return json.toString();
            } catch (Exception e) {
            }
            return "";
        }

        /**
         * Returns null for empty input or malformed JSON; missing keys fall back to the optX
         * defaults: empty strings, 0 for longs, false for isKickedOut, and 1, 1, 0 for status,
         * serviceStatus and chainShopFlag.
         */
        public static LoginInfo parse(String jsonStr) {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            try {
                LoginInfo info = new LoginInfo();
                JSONObject json = new JSONObject(jsonStr);
                info.userID = json.optString("userID");
                info.kduss = json.optString("kduss");
                info.userName = json.optString("userName");
                info.imToken = json.optString("imToken");
                info.uid = json.optLong("uid");
                info.headUrl = json.optString("headUrl");
                info.isKickedOut = json.optBoolean("isKickedOut");
                info.shopMainUid = json.optLong("shopMainUid");
                info.userToken = json.optString("userToken");
                info.status = json.optInt("status", 1);
                info.serviceStatus = json.optInt("serviceStatus", 1);
                info.chainShopFlag = json.optInt("chainShopFlag", 0);
                return info;
            } catch (JSONException e) {
            }

            return null;
        }
    }


    /**
     * The context can be null here if IMHelper has none yet; loginSync fetches it again before
     * use.
     */
    private IMSessionManager() {
        mContext = IMHelper.getInstance().getAppContext();
    }


    public static IMSessionManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 静态内部类持有单例
     */
    private static class SingletonHolder {
        /**
         * Holder idiom: the JVM creates the instance lazily on the first getInstance call, with
         * thread-safe class initialisation.
         */
        private static final IMSessionManager instance = new IMSessionManager();
    }

    public void addConnListener(ILoginListener connListener) {
        // Null and already-registered listeners are ignored, so each listener is notified once per
        // event.
        if (null != connListener && !mConnListeners.contains(connListener)) {
            mConnListeners.add(connListener);
        }
    }

    public void removeConnListener(ILoginListener connListener) {
        if (null == connListener) {
            return;
        }
        mConnListeners.remove(connListener);
    }

    /**
     * 登录聊天
     */
    public void login(final IMConstants.LoginUserType userType, final String userID, final String duid,
                      final String kduss, final String userToken, final boolean forceLogin) {
        // Credentials go into fields before the task is queued, so the background loginSync reads
        // whatever they hold when it runs, including values changed later by updateUserToken.
        mUserID = userID;
        mDUID = duid;
        mKDUSS = kduss;
        mUserToken = userToken;
        mLoginUserType = userType;
        mRequestLogin = true;
        // Resetting the counter lets an explicit login reconnect on failure again, even after an
        // earlier 401016 reply pushed the count to 10.
        loginFailCount = 0;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // forceLogin becomes fromUser: true clears the kick-out flag first and, on
                // success, sends the foreground-login broadcast.
                loginSync(forceLogin);
            }
        });
    }

    /**
     * 更新登录所需的token
     */
    public void updateUserToken(final IMConstants.LoginUserType userType, final String userID, final String duid,
                                final String kduss, final String userToken) {
        if (userType == null || TextUtils.isEmpty(userID) || TextUtils.isEmpty(userToken)) {
            return;
        }
        // Only a changed token for the same user type and user ID as the current session is
        // accepted. No login is started; the new values are used by the next loginSync.
        if (userType != mLoginUserType || !userID.equals(mUserID) || userToken.equals(mUserToken)) {
            return;
        }
        mDUID = duid;
        mKDUSS = kduss;
        mUserToken = userToken;
        ImLog.warn("update user login token [userID:" + userID + "]");
    }

    /**
     * 主动重连
     */
    public void checkOrConnect(final boolean fromUser) {
        // Returns early when both the local flag and the helper report a login.
        if (isLogin()) { // 已经登录
            return;
        }

        // isLogout means no cached uid. Background calls are dropped for a user with no saved
        // login, but a user-triggered call still tries.
        if (isLogout() && !fromUser) { // 未登录过
            return;
        }

        // Same reset as login, but it reuses the credentials already in the fields.
        mRequestLogin = true;
        loginFailCount = 0;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loginSync(fromUser);
            }
        });
    }

    /**
     * 已请求过登录时重新登录
     */
    public void relogin(final boolean fromUser) {
        // The failure counter is not reset here, so once it has reached 10, a failed relogin
        // notifies reconnect-fail listeners instead of reconnecting.
        if (!mRequestLogin) {
            return;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loginSync(fromUser);
            }
        });
    }

    /**
     * Closes the connection, then deletes the cached LoginInfo and kick-out flag for the current
     * mUserID. mUserID itself is kept, so these keys still point at this user. With the cache
     * gone, isLogout() returns true.
     */
    protected void logout() {
        closeConnect();
        clearLoginCache();
        setKickedOut(false);
        Context context = IMHelper.getInstance().getAppContext();
        // When the host package name equals the fixed value, it stores the encrypted form of an
        // empty uid in the system property that handleLoginResPacket fills after a login.
        if (context.getPackageName().equals("com.fenvolin.weishop")) {
            IMUtils.setSystemProperty(context.getContentResolver(), "weishop_encrypt_uid", ImUriHelper.encryptUid(context, ""));
        }
        isLogin = false;
        mRequestLogin = false;
    }

    /**
     * 关闭连接
     */
    public void closeConnect() {
        // The helper stays null until the first loginSync, so before that there is nothing to
        // close.
        if (mConnectHelper != null) {
            mConnectHelper.stopHeartBeat();
            mConnectHelper.disconnect();
        }
    }

    private void clearLoginCache() {
        IMUtils.getPreferenceEntry().remove(createLoginInfoKey());
    }

    /**
     * Synchronized so direct calls and worker-thread calls never run at the same time. Steps: get
     * the context and helper, check credentials, return true if already logged in, adopt a login
     * the helper already holds, otherwise require a live connection, send the login packet and
     * wait, check the reply code, save the reply and start the heartbeat. Exceptions are caught
     * and reported; it returns false on any failure.
     */
    public synchronized boolean loginSync(boolean fromUser) {
        try {
            if (mContext == null) {
                mContext = IMHelper.getInstance().getAppContext();
                if (mContext == null) {
                    ImLog.error("context is null when sync login");
                    return false;
                }
            }
            if (mConnectHelper == null) {
                mConnectHelper = ConnectHelper.getInstance();
                ImLog.info("init connect helper");
            }
            // With anonymous login supported, an empty userID or KDUSS is allowed; the cache keys
            // then use the bare prefixes.
            if (!IMChatConfig.mSupportAnonymousLogin && (TextUtils.isEmpty(mUserID) || TextUtils.isEmpty(mKDUSS))) {
                ImLog.error("usertoken or userid or kduss is null ");
                return false;
            }
            // A user-initiated attempt clears the kick-out flag before anything else, including
            // the already-logged-in return.
            if (fromUser) {
                setKickedOut(false);
            }

            if (isLogin()) {
                ImLog.error("im has login");
                return true;
            }

            ImLog.info("start login session");

            // The helper already holds an IM login, so no packet is sent: the local flag is set
            // and memory state is rebuilt through memoryRecoverFromCrash.
            if (mConnectHelper.isIMLogin()) { //已经登录过的用户
                ImLog.info("kdconnect has login, just should init im memory");
                isLogin = true;
                memoryRecoverFromCrash();
                ImReporter.reportSessionRestored();
                return true;
            }

            // Throwing sends control to the catch block, which asks the helper to connect, so this
            // attempt only starts a connection.
            if (!mConnectHelper.isConnect()) {
                throw new IMException("connect process has not create connect");
            }

            ImReporter.reportSessionStart();
            // 登录
            Packet loginPacket = createLoginPacket(mLoginUserType, mUserID, mDUID, mKDUSS, mUserToken);
            long timeStart = System.currentTimeMillis();
            ImReporter.reportSessionPing();
            // Blocks this thread until a reply arrives; a null reply closes the connection and
            // goes through the same catch path.
            Packet loginResponse = RequestManager.sendAndWait(loginPacket);
            if (loginResponse == null) {
                ImLog.error("can't receive login response");
                closeConnect();
                throw new RuntimeException("can't receive login response");
            }
            // Any code other than 200000 is a failure. The count is incremented, and the cached
            // LoginInfo is deleted so the next packet uses full credentials instead of the stored
            // imToken. On a first failure the count is 1 and the catch block reconnects; after a
            // 401016 reply the count is 10, so listeners are told instead.
            if (loginResponse.mResCode != 200000) {
                loginFailCount++;
                clearLoginCache();
                // 登录失败，关闭kdconnect连接并重新连接服务器
                closeConnect();
                if (loginResponse.mResCode == 401016) {
                    loginFailCount = 10; //不再重连
                }
                throw new RuntimeException("Token error, using the username to login");
            }
            // The flag is set before the reply is decoded; if decoding throws, the catch block
            // sets it back to false.
            isLogin = true;
            loginFailCount = 0;
            setKickedOut(false);
            handleLoginResPacket(loginResponse, mUserID, mKDUSS, mUserToken, fromUser);
            long timeEnd = System.currentTimeMillis();
            // Measured from just before the send until the reply has been saved.
            ImReporter.reportSessionDuration(timeEnd - timeStart);
            onConnectionSuccess();
            return true;
        } catch (Exception e) {
            ImReporter.reportSessionError(e.getMessage());
            ImLog.error("login error", e);
            isLogin = false;
            // Reconnects while the helper exists and fewer than 10 rejections have been counted;
            // otherwise reconnect-fail listeners are notified, which also clears isLogin.
            if (mConnectHelper != null && loginFailCount < 10) {
                mConnectHelper.connect();
            } else {
                callReConnectFailListener();
            }
            // The error event is tracked only when a network is available; it carries the message
            // with the current time appended.
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                Map<String, String> param = new HashMap<>();
                param.put("error", e.getMessage() + "_" + System.currentTimeMillis());
                AppMonitorAgaent.trackEvent("im_login_error", param, true);
            }
        }
        return false;
    }

    /**
     * Decodes the reply into a new LoginInfo and overwrites the cached entry, so getCurrentUid and
     * the status queries reflect this login at once.
     */
    private void handleLoginResPacket(Packet loginResponse, String userID, String kduss, String userToken, boolean isUserClicked)
            throws IOException {
        CUserLoginResp loginRes = CUserLoginResp.ADAPTER.decode(loginResponse.mContent);
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.uid = IMUtils.convertLong(loginRes.uid);
        loginInfo.userName = loginRes.username;
        loginInfo.imToken = loginRes.im_token;
        loginInfo.userID = userID;
        loginInfo.kduss = kduss;
        loginInfo.userToken = userToken;
        loginInfo.shopMainUid = IMUtils.convertLong(loginRes.suid);
        loginInfo.status = IMUtils.convertInteger(loginRes.cc_status);
        loginInfo.serviceStatus = IMUtils.convertInteger(loginRes.cc_service_status);
        loginInfo.chainShopFlag = IMUtils.convertInteger(loginRes.chain_shop_flag);
        // 是否为子客服账号
        if (loginInfo.shopMainUid > 0 && loginInfo.uid != loginInfo.shopMainUid) {
            ImLog.debug("child:current login ueser is child customer user");
        }

        loginInfo.shopMainUid = IMUtils.convertLong(loginRes.suid);
        ImLog.debug("save login info , uid = " + loginInfo.uid);
        saveLoginInfo(loginInfo);
        Context context = IMHelper.getInstance().getAppContext();
        // Publishes the encrypted uid for the fixed host package, the counterpart of the empty
        // value logout writes.
        if (context.getPackageName().equals("com.fenvolin.weishop")) {
            IMUtils.setSystemProperty(context.getContentResolver(), "weishop_encrypt_uid", ImUriHelper.encryptUid(context, Long.toString(IMUtils.convertLong(loginRes.uid))));
        }

        // Only user-initiated logins send the foreground-login broadcast, which carries the
        // package name and uid.
        if (isUserClicked) {
            String actionName = IMUtils.ActionUtil.getLoginForegroundAction(mContext);
            Intent intent = new Intent(actionName);
            intent.putExtra("package", mContext.getPackageName());
            intent.putExtra("uid", IMUtils.convertLong(loginRes.uid));
            AppUtils2.sendBroadcastSafely(context, intent);
        }

        if (IMUtils.isMsgLog()) {
            ImLog.debug("save login user information, uid:[" + loginInfo.uid + "] userName:[" + loginInfo.userName
                    + "]");
        }
    }

    /**
     * Does nothing if the connection dropped meanwhile. Otherwise it marks the helper logged in,
     * starts the heartbeat and flushes the storage queue. It skips sessionSuccessAfter when
     * ChainShopRefreshManager's status check returns true.
     */
    private void onConnectionSuccess() {
        if (!mConnectHelper.isConnect()) {
            return;
        }

        mConnectHelper.imLoginSuccess();
        mConnectHelper.startHeartBeat();
        ImStorage.flushQueue();
        if (ChainShopRefreshManager.getInstance().checkRefreshStatus()) {
            return;
        }
        sessionSuccessAfter();
    }

    /**
     * Tells listeners data reception has started, then initialises data; it is public, so it can
     * also run outside onConnectionSuccess.
     */
    public void sessionSuccessAfter() {
        boolean supportGroup = IMChatConfig.mSupportGroup;
        callReceivingData();
        WFInitData.initData(mContext);
    }

    /**
     * 设置是否被踢
     */
    public void setKickedOut(boolean isKickedOut) {
        // Stored per user, so switching mUserID reads a different flag; the default is false.
        IMUtils.getPreferenceEntry().putBoolean(createKickoutKey(), isKickedOut);
    }

    public boolean isKickedOut() {
        return IMUtils.getPreferenceEntry().getBoolean(createKickoutKey(), false);
    }


    /**
     * 是否为匿名登录
     */
    public boolean isAnonymousLogin() {
        // Anonymous means logged in with a cached entry whose userID is empty; parse turns a
        // missing userID into an empty string. Each getCurLoginInfo call parses preferences again.
        return isLogin() && getCurLoginInfo() != null && TextUtils.isEmpty(getCurLoginInfo().userID);
    }


    private void saveLoginInfo(LoginInfo userInfo) {
        IMUtils.getPreferenceEntry().putString(createLoginInfoKey(), userInfo.toJsonStr());
    }

    private Packet createLoginPacket(IMConstants.LoginUserType userType, String userID, String duid, String kduss,
                                     String userToken) {
        LoginInfo userInfo = getCurLoginInfo();
        ImLog.debug("login userinfo uid is:" + userID);
        // The cached imToken is reused when present and either no userID is given or it equals the
        // cached one. Example: cached user "a" with a token and a login as "a" uses the token,
        // while a login as "b" sends full credentials.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.imToken)
                && (TextUtils.isEmpty(userID) || userID.equals(userInfo.userID))) {
            return LoginPacketBuilder.build(userType, userInfo.imToken);
        }
        return LoginPacketBuilder.build(userType, userID, duid, kduss, userToken);
    }

    public LoginInfo getCurLoginInfo() {
        // A null context yields null, which makes getCurrentUid 0 and isLogout true.
        if (mContext == null) {
            return null;
        }
        // Read and parsed on every call, so a value written by saveLoginInfo is seen immediately.
        String userInfoStr = IMUtils.getPreferenceEntry().getString(createLoginInfoKey());
        return LoginInfo.parse(userInfoStr);
    }

    public boolean isChainShop() {
        LoginInfo loginInfo = getCurLoginInfo();
        if (loginInfo == null) {
            return false;
        }
        // Only flag values 1 and 2 count; the default 0 and every other value return false.
        if (loginInfo.chainShopFlag == 1 || loginInfo.chainShopFlag == 2) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前用户自己的联系人信息
     */
    public IMChatContact getCurrentContact() {
        LoginInfo info = getCurLoginInfo();
        if (info == null) {
            // Without a cached login this returns a placeholder contact with uid 0.
            return new IMChatContact(0L);
        }
        IMChatContact contact = (IMChatContact) IMContactManager.getContact(getCurrentUid(), 0);
        // A stored contact with no name is filled from the cached login info; both mUserID and
        // mSid take the userID.
        if (TextUtils.isEmpty(contact.mName)) {
            contact.mName = info.userName;
            contact.mHeadUrl = info.headUrl;
            contact.mUserID = info.userID;
            contact.mSid = info.userID;
        }
        return contact;
    }

    /**
     * 获取当前店铺的联系人信息
     */
    public IMChatContact getChildServiceShopContact() {
        LoginInfo info = getCurLoginInfo();
        if (info == null) {
            return new IMChatContact(0L);
        }
        // Looks up the main shop's contact by the cached shopMainUid.
        return (IMChatContact) IMContactManager.getContact(info.shopMainUid, 0);
    }

    public long getChildServiceShopId() {
        LoginInfo info = getCurLoginInfo();
        if (info == null) {
            return 0;
        }
        return info.shopMainUid;
    }


    /**
     * 是否是子客服
     */
    public boolean isChildCustomService() {
        LoginInfo info = getCurLoginInfo();
        if (info == null) {
            return false;
        }
        // A child account has a positive shopMainUid that differs from its own uid.
        if (info != null && info.shopMainUid > 0 && info.uid != info.shopMainUid) {
            return true;
        }
        return false;
    }

    /**
     * 客服是否在线
     */
    @Deprecated
    public boolean isChildCustomServiceOnline() {
        // Reports offline only for a child account whose serviceStatus is not 3 and whose status
        // is not 1. Example: status 2 with serviceStatus 1 gives false.
        LoginInfo info = getCurLoginInfo();
        if (info == null) {
            return true;
        }
        if (info.shopMainUid == 0) {
            return true;
        }
        if (info.uid == info.shopMainUid) {
            return true;
        }
        if (info.serviceStatus == 3 || info.status == 1) {
            return true;
        }
        return false;
    }

    /**
     * 子客服是否离线
     */
    public boolean isChildCustomServiceOffline() {
        LoginInfo info = getCurLoginInfo();
        if (info == null) {
            return false;
        }
        if (info.shopMainUid == 0) { //非子客服，则返回false
            return false;
        }
        if (info.uid == info.shopMainUid) { //主客服
            return false;
        }
        if (info.serviceStatus == 3) { //客服账号忙碌，则判断为在线
            return false;
        }
        // Busy (serviceStatus 3) is checked first. Example: status 2 with serviceStatus 3 returns
        // false, while status 2 with serviceStatus 1 returns true.
        if (info.status == 2) { //离线
            return true;
        }
        return false;
    }

    /**
     * 获取子客服状态
     *
     * @return 1,在线;2,离线;3,忙碌
     */
    public int getChildCustomServiceStatus() {
        LoginInfo info = getCurLoginInfo();
        if (info == null) {
            return 1;
        }
        if (info.shopMainUid == 0) { //非子客服，则返回在线
            return 1;
        }
        if (info.uid == info.shopMainUid) { //主客服
            return 1;
        }
        // For a child account, a serviceStatus of 3 wins; otherwise the stored long status is cast
        // to int.
        if (info.serviceStatus == 3) {
            return info.serviceStatus;
        } else {
            return (int) info.status;
        }
    }

    public void setChildCustomServiceStatus(int status) {
        LoginInfo info = getCurLoginInfo();
        if (info == null) {
            return;
        }
        if (info.shopMainUid == 0) { //非子客服，不设置
            return;
        }
        if (info.uid == info.shopMainUid) { //主客服
            return;
        }
        // Setting 3 changes only serviceStatus and keeps status; any other value sets status and
        // resets serviceStatus to 1. Example: setting 2 gives getChildCustomServiceStatus 2, then
        // setting 3 gives 3, then setting 1 gives 1.
        if (status == 3) {
            info.serviceStatus = status;
        } else {
            info.status = status;
            info.serviceStatus = 1;
        }
        saveLoginInfo(info);
        Context context = IMHelper.getInstance().getAppContext();
        // The new status is already saved; only the broadcast is skipped when there is no context.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(IMUtils.ActionUtil.getOnlineStatusChangeAction(context));
        // Both 1 and 3 are broadcast as online.
        intent.putExtra("online", status == 1 || status == 3);
        AppUtils2.sendBroadcastSafely(context, intent);
    }

    /**
     * 是否有可用的客服
     */
    public boolean hasAvailableCustomService() {
        LoginInfo info = getCurLoginInfo();
        if (info == null) {
            return false;
        }
        // Any non-zero shopMainUid in the cache counts as available.
        if (info.shopMainUid != 0) {
            return true;
        }
        return false;
    }

    public boolean isLogin() {
        // False until loginSync has created the helper; after that the local flag and the helper
        // must both agree.
        if (mConnectHelper == null) {
            return false;
        }
        return isLogin && mConnectHelper.isIMLogin();
    }


    public boolean isLogout() {
        // Derived only from the cached uid: a missing cache or a uid of 0 counts as logged out.
        return getCurrentUid() == 0;
    }

    public long getCurrentUid() {
        LoginInfo info = getCurLoginInfo();
        return info == null ? 0 : info.uid;
    }


    public String getUserID() {
        // These getters return the fields last set by login or updateUserToken; logout does not
        // clear them.
        return mUserID;
    }

    public String getKdUss() {
        return mKDUSS;
    }

    public String getDUID() {
        return mDUID;
    }

    public String getUserToken() {
        return mUserToken;
    }


    /**
     * 获取登录用户的ID，等价于getUserID()方法
     */
    public String getCurrentUserId() {
        return mUserID;
    }


    /**
     * 登录信息缓存的key
     */
    private String createLoginInfoKey() {
        // Example: mUserID "u1" gives the key "im_useru1".
        return KEY_IM_USER + (TextUtils.isEmpty(mUserID) ? "" : mUserID);
    }

    private String createKickoutKey() {
        return KEY_KICKOUT + (TextUtils.isEmpty(mUserID) ? "" : mUserID);
    }

    /**
     * 开始连接回调
     */
    public void callStartConnectListener() {
        // Each call* method catches listener exceptions, so one failing listener does not stop the
        // rest from being notified.
        isLogin = false;
        if (null == mConnListeners) {
            return;
        }
        for (ILoginListener listener : mConnListeners) {
            try {
                listener.onStartConnect();
            } catch (Exception e) {
                ImLog.debug("Error in listener while start connect" + e.getMessage());
            }
        }
    }

    public void callConnectionConnectedListener() {
        if (null == mConnListeners) {
            return;
        }
        for (ILoginListener listener : mConnListeners) {
            try {
                listener.onConnectionSuccess();
            } catch (Exception e) {
                ImLog.debug("Error in listener while create connection" + e.getMessage());
            }
        }
    }

    public void callReConnectFailListener() {
        isLogin = false;
        if (null == mConnListeners) {
            return;
        }
        for (ILoginListener listener : mConnListeners) {
            try {
                listener.onReconnectionFailed();
            } catch (Exception e) {
                ImLog.debug("Error in listener while reconnection" + e.getMessage());
            }
        }
    }

    public void callConnectClosedListener() {
        isLogin = false;
        if (null == mConnListeners) {
            return;
        }
        for (ILoginListener listener : mConnListeners) {
            try {
                listener.onConnectionClosed();
            } catch (Exception e) {
                ImLog.debug("Error in listener while socket close" + e.getMessage());
            }
        }
    }

    /**
     * Passes tryCount to each listener's onReconnecting and clears isLogin.
     */
    public void callReConnecFailListener(int tryCount) {
        isLogin = false;
        if (null == mConnListeners) {
            return;
        }

        for (ILoginListener listener : mConnListeners) {
            try {
                listener.onReconnecting(tryCount);
            } catch (Exception e) {
                ImLog.debug("Error in listener while reconnection" + e.getMessage());
            }
        }
    }

    /**
     * Called from sessionSuccessAfter after a successful login.
     */
    public void callReceivingData() {
        if (null == mConnListeners) {
            return;
        }

        for (ILoginListener listener : mConnListeners) {
            try {
                listener.onReceivingData();
            } catch (Exception e) {
                ImLog.debug("Error in listener while receiving data" + e.getMessage());
            }
        }
    }

    /**
     * Unlike the connection callbacks, this one leaves isLogin unchanged.
     */
    public void callReceiveDataComplete() {
        if (null == mConnListeners) {
            return;
        }

        for (ILoginListener listener : mConnListeners) {
            try {
                listener.onReceiveDataComplete();
            } catch (Exception err) {
                ImLog.debug("Error in listener while receive data complete" + err.getMessage());
            }
        }
    }

    /**
     * 连接已登录但内存数据丢失时恢复
     */
    private void memoryRecoverFromCrash() {
        // Used when the helper already holds a login: it flushes the storage queue and clears the
        // kick-out flag, then calls WFInitData.rebuildData instead of initData.
        ImStorage.flushQueue();
        setKickedOut(false);
        WFInitData.rebuildData();
    }

    public IMConstants.LoginUserType getLoginUserType() {
        return mLoginUserType;
    }

    /**
     * 查询主店铺ID
     */
    public long getMainShopUid() {
        LoginInfo info = getCurLoginInfo();
        return info == null ? 0 : info.shopMainUid;
    }

    public boolean checkConnection() {
        try {
            // Checks run in order: network, helper, live connection, then the raw isLogin flag.
            // The first failure logs, starts a user-initiated checkOrConnect (which bypasses the
            // no-saved-login check) and returns false.
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                throw new IMException("No available network connection");
            }
            if (mConnectHelper == null) {
                throw new IMException("connection is null");
            }
            if (!mConnectHelper.isConnect()) {
                throw new IMException("The connection has not been established");
            }
            if (!isLogin) {
                throw new IMException("Not logged in");
            }
        } catch (IMException e) {
            ImLog.error("check connection:" + e.getMessage());
            checkOrConnect(true);
            return false;
        }
        return true;
    }
}
