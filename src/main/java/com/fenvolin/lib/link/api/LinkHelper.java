/*
 * Process-wide singleton that starts the long link from the main process and routes outgoing
 * messages and their send results. init saves the connection settings and endpoint to preferences,
 * creates the Communicator and MessageSink, starts LinkProcessService and connects. Each public
 * send method builds a LinkMessage and funnels it into sendMessage, which tags it with a
 * SendCallback. Results come back through SendCallback into onSendSuccess and onSendFail, which
 * retry failed binds, cache confirmed subscriptions for replay after each successful bind, and
 * deliver caller callbacks on the main thread keyed by packet number. A network callback tears the
 * link down on loss and reruns init when a network returns.
 */
package com.fenvolin.lib.link.api;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.lib.link.LinkEventTracker;
import com.fenvolin.lib.link.ipc.Communicator;
import com.fenvolin.lib.link.ipc.CommunicatorFactory;
import com.fenvolin.lib.link.ipc.LinkProcessService;
import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CMDMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.ISendCallback;
import com.fenvolin.lib.link.message.LinkMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;
import com.fenvolin.qualator.buyer.proxy.BuyerProxy;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.linkdispatch.BezierPointEvaluator;
import melrelor.linkdispatch.MessageSink;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.LinkUtils;
import melrelor.linkutil.ProcessUtils2;
import melrelor.linkutil.SharedPrefsCache;

public class LinkHelper {

    /**
     * Created lazily under the class lock in getInstance; SendCallback always reaches this same
     * instance.
     */
    private static LinkHelper mInstance;

    /**
     * 上下文相关
     */
    private Context mContext = null;

    /**
     * Set by each init call; when null there, env and type are rebuilt from saved preferences, so
     * init(ctx) reuses the last saved config.
     */
    private LinkConfig mConfig;

    /**
     * 功能相关
     */
    private volatile boolean isInit;

    /**
     * 匿名的账号 id
     */
    private String mAnonymityUserId;

    /**
     * 真实的用户 ID
     */
    private String mUserId;

    /**
     * 长连下发的 Token
     */
    private String mToken;

    /**
     * 重试绑定次数
     */
    private int bindRetryCount = 0;

    /**
     * 各种类型的监听
     */
    private CopyOnWriteArrayList<ILinkConnectListener> mConnectListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by handle class name; addDataListener keeps one listener per name, the newest
     * replacing any earlier one.
     */
    private Map<String, ILinkDataListener> mMessageListeners = new ConcurrentHashMap<>();

    /**
     * Caller callbacks keyed by packet number; an entry is removed once its success or failure has
     * been delivered on the main thread.
     */
    private Map<Integer, ILinkSendCallback> mSendCallbacks = new ConcurrentHashMap<>();

    /**
     * Subscriptions confirmed by the link, keyed by group id and replayed by resubscribe after
     * each successful bind; cleared when binding a different user or on close.
     */
    private Map<String, LinkMessage> mLinkMessageMap = new ConcurrentHashMap<>();

    public LogCallback mLogCallback;

    /**
     * Volatile because the network callback can null it while other threads read it; every sender
     * checks it together with isInit.
     */
    private volatile Communicator mCommunicator;

    private MessageSink mMessageHandler;

    /**
     * Non-null only while registered; init registers only when this is null, so reruns of init
     * from onAvailable do not register a second callback.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    private LinkHelper() {

    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized LinkHelper getInstance() {
        if(mInstance == null) {
            mInstance = new LinkHelper();
        }

        return mInstance;
    }

    /**
     * 一键集成直接初始化
     *
     * @param ctx
     */
    public void init(Context ctx) {
        init(ctx, mConfig);
    }

    /**
     * 初始化长链
     *
     * @param ctx 上下文
     */
    public void init(Context ctx, LinkConfig linkConfig) {
        // A given config is saved under "link_shared_wd_gms3"; a null one is rebuilt from those
        // saved values, falling back to ENV_ONLINE and TYPE_WS when nothing was saved.
        this.mConfig = linkConfig;
        if (this.mConfig == null) {
            this.mConfig = new LinkConfig();
            mConfig.mConnEnv = SharedPrefsCache.getHandle(ctx, "link_shared_wd_gms3").getInt("link_key_conn_env", LinkConfig.ENV_ONLINE);
            mConfig.mConnType = SharedPrefsCache.getHandle(ctx, "link_shared_wd_gms3").getInt("link_key_conn_type", LinkConfig.TYPE_WS);
        } else {
            SharedPrefsCache.getHandle(ctx, "link_shared_wd_gms3").putInt("link_key_conn_env", mConfig.mConnEnv);
            SharedPrefsCache.getHandle(ctx, "link_shared_wd_gms3").putInt("link_key_conn_type", mConfig.mConnType);
        }

        if (ctx == null) {
            LinkEventTracker.reportInitStatus(ctx, "failed", "LinkSDK 初始化 Context 为空");
            LinkLog.error("LinkSDK 初始化 Context 不能为空");
            return;
        }

        // 使用 Application 的 Context
        Context applicationContext = ctx.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = ctx;
        }

        mContext = applicationContext;

        // Other processes return here without setting isInit, so every send from them is dropped.
        if (!ProcessUtils2.isMainProcess(applicationContext)) {
            LinkEventTracker.reportInitStatus(ctx, "failed", "LinkSDK 初始化只能在主进程中");
            LinkLog.error("LinkSDK 初始化只能在主进程中");
            return;
        }

        // A repeated init does not reconnect; it only replays the current state to each registered
        // connect listener, success when isConnect is true and failure otherwise.
        if (isInit) {
            LinkEventTracker.reportInitStatus(ctx, "success", "LinkSDK 已经初始化，直接返回");
            LinkLog.debug("LinkSDK 已经初始化，直接返回");

            if (mConnectListeners.isEmpty()) {
                return;
            }

            for (ILinkConnectListener connectListener : mConnectListeners) {
                if (isConnect()) {
                    connectListener.connectSuccess();
                } else {
                    connectListener.connectFail();
                }
            }
            return;
        }

        LinkEventTracker.reportInitStatus(ctx, "start", "LinkSDK 开始初始化");
        LinkLog.debug("LinkSDK 开始初始化");

        // Written before the service is started and the communicator connects, so the saved
        // endpoint and type are in place when they start.
        setConnectConfig(mConfig);

        // Restores the anonymous id that bind saved under "link_key_user_id", so an anonymous
        // device keeps one id across restarts unless one is already in memory.
        if (TextUtils.isEmpty(mAnonymityUserId)) {
            mAnonymityUserId = LinkUtils.getPrefs(mContext).getString("link_key_user_id");
        }

        mCommunicator = CommunicatorFactory.create(mContext);
        mMessageHandler = BezierPointEvaluator.getMessageSink(mContext);

        Intent intent = new Intent(mContext, LinkProcessService.class);
        LinkUtils.startServiceSafely(mContext, intent);

        // 连接长链通信器
        mCommunicator.connect();

        // 注册网络是否可用监听
        if (mNetworkCallback == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A registration failure is only logged; init still completes and marks itself
            // initialized.
            try {
                registerNetworkListener();
            } catch (Exception e) {
                LinkLog.warn("低版本设备暂时无法设置网络监听 " + e.getMessage());
            }
        }

        // Set last, so sends attempted before this point are dropped by their isInit checks.
        isInit = true;
        LinkEventTracker.reportInitStatus(ctx, "success", "LinkSDK 初始化成功");
    }

    /**
     * 关闭长链并清理监听
     */
    @Deprecated
    public void close() {
        // After a network loss the link is already torn down, so only the network callback is left
        // to remove.
        if (!isInit || mCommunicator == null) {
            LinkLog.warn("SDK 初始化未完成，不能操作");
            if (mNetworkCallback != null) {
                unregisterNetworkListener();
            }
            return;
        }

        // Cleared before disconnecting so concurrent senders see the link as closed.
        isInit = false;

        // 注销网络是否可用监听
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                unregisterNetworkListener();
            } catch (Exception e) {
                LinkLog.warn("低版本设备暂时无法设置网络监听 " + e.getMessage());
            }
        }

        mCommunicator.disconnect();
        mCommunicator = null;

        mConnectListeners.clear();
        mMessageListeners.clear();

        mLinkMessageMap.clear();
    }

    /**
     * 发送命令包
     *
     * @param cmdCode 命令码，按 short 发送
     *
     * @see {@link CMDMessage#CMDMessage(short)}
     */
    public void sendCMD(int cmdCode) {
        if (!isInit || mCommunicator == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行发送数据包操作");
            return;
        }

        // The int is narrowed to short, keeping only its low 16 bits; for example 65537 is sent as
        // 1.
        sendMessage(new CMDMessage((short) cmdCode), null);
    }

    /**
     * 数据透传
     *
     * @param topic 数据主题
     * @param content 传输的数据内容
     */
    public void sendCommonData(String topic, byte[] content) {
        sendCommonData(topic, content, null);
    }

    /**
     * 数据透传
     *
     * @param topic 数据主题
     * @param content 传输的数据内容
     * @param sendCallback 发送回调
     */
    public void sendCommonData(String topic, byte[] content, ILinkSendCallback sendCallback) {
        if (!isInit || mCommunicator == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行发送数据包操作");
            return;
        }

        CommonMessage message = new CommonMessage(topic);
        message.setContent(content);
        sendMessage(message, sendCallback);
    }

    /**
     * 使用匿名账号绑定
     */
    public void bind(ILinkSendCallback sendCallback) {
        // Also needs mContext, because the anonymous id is saved to preferences.
        if (!isInit || mCommunicator == null || mContext == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行绑定操作");
            return;
        }

        // A random UUID is created only when none exists; afterwards the same id is reused and
        // saved again on each call.
        if (TextUtils.isEmpty(mAnonymityUserId)) {
            mAnonymityUserId = UUID.randomUUID().toString();
        }

        LinkUtils.getPrefs(mContext).putString("link_key_user_id", mAnonymityUserId);

        bind(mAnonymityUserId, sendCallback);
    }

    /**
     * 绑定接口
     *
     * @param userId 用户 ID
     */
    public void bind(String userId, ILinkSendCallback sendCallback) {
        if (!isInit || mCommunicator == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行绑定操作");
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            LinkLog.warn("不能绑定空账户");
            return;
        }

        // 发送绑定信息
        bindRetryCount = 0;

        // The retry budget was just reset for this bind; switching to a different user drops
        // cached subscriptions so they are not replayed for the new account, while rebinding the
        // same user keeps them.
        if (!userId.equals(mUserId)) {
            mLinkMessageMap.clear();
        }

        // 记录当前的 UserId
        mUserId = userId;

        BindMessage message = new BindMessage();
        message.setUserId(userId);
        sendMessage(message, sendCallback);
    }

    /**
     * 订阅 groupId
     *
     * @param groupId String
     * @param handleClassName String 订阅关联的处理类
     */
    public void subscribe(String groupId, String handleClassName, ILinkSendCallback sendCallback) {
        if (!isInit || mCommunicator == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行订阅操作");
            return;
        }

        SubscribeMessage message = new SubscribeMessage(groupId, handleClassName);
        message.setSubscribe(true);

        // The group is cached only when onSendSuccess confirms this subscribe.
        sendMessage(message, sendCallback);
    }

    /**
     * 取消订阅
     *
     * @param groupId String
     * @param handleClassName String 订阅关联的处理类
     */
    public void subscribeCancel(String groupId, String handleClassName, ILinkSendCallback sendCallback) {
        if (!isInit || mCommunicator == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行取消订阅操作");
            return;
        }

        SubscribeMessage message = new SubscribeMessage(groupId, handleClassName);
        message.setSubscribe(false);

        // Dropped from the cache before sending, so a later resubscribe will not replay it even if
        // this cancel fails.
        if (mLinkMessageMap.containsKey(groupId)) {
            mLinkMessageMap.remove(groupId);
        }

        sendMessage(message, sendCallback);
    }

    /**
     * 发送数据包
     *
     * @param linkMessage
     * @param sendCallback
     */
    private void sendMessage(LinkMessage linkMessage, ILinkSendCallback sendCallback) {
        if (!isInit || mCommunicator == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行发送数据包操作");
            return;
        }

        // Every message gets a fresh SendCallback that routes its result into onSendSuccess or
        // onSendFail on this singleton.
        linkMessage.setSendCallback(new SendCallback());

        // Only the first callback registered for a packet number is kept; resends of the same
        // message, as in resubscribe or bind retry, pass null and leave it untouched.
        if (sendCallback != null && !mSendCallbacks.containsKey(linkMessage.getPacketNum())) {
            mSendCallbacks.put(linkMessage.getPacketNum(), sendCallback);
        }

        // Without a MessageSink the message is not sent and no callback fires; the failure is only
        // reported to the event tracker.
        if (mMessageHandler != null) {
            mMessageHandler.send(linkMessage);
        } else {
            LinkEventTracker.reportInitStatus(mContext, "failed", "mMessageHandler 为空，请检查初始化方法调用");
        }
    }

    /**
     * 长链是否建立连接
     *
     * @return boolean
     *         true 已经建立连接 <br/>
     *         false 未建立连接
     */
    public boolean isConnect() {
        // Read once so the null check and the call use the same reference even if onLost clears
        // the field in between.
        Communicator communicator = mCommunicator;
        if (!isInit || communicator == null) {
            LinkLog.warn("SDK 初始化未完成，无法判断链接状态");
            return false;
        }

        return communicator.isConnected();
    }

    /**
     * 连接监听器
     */
    public void addConnectListener(ILinkConnectListener receiver) {
        // Duplicates are found by equals and ignored, so each listener is notified once per event.
        if (mConnectListeners.contains(receiver)) {
            return;
        }

        mConnectListeners.add(receiver);
    }

    public void removeConnectListener(ILinkConnectListener receiver) {
        if (mConnectListeners.contains(receiver)) {
            mConnectListeners.remove(receiver);
        }
    }

    /**
     * 获取已经添加的连接监听
     *
     * @return CopyOnWriteArrayList
     */
    public List<ILinkConnectListener> getConnectListeners() {
        // Returns the live list, not a copy; being copy-on-write, it can be iterated while others
        // add or remove.
        return mConnectListeners;
    }

    /**
     * 对所有订阅组的重新订阅
     */
    public void resubscribe() {
        LinkLog.info("长链接建立之后订阅缓存的组，缓存组个数: " + mLinkMessageMap.size());

        // Replayed with no caller callback; each success puts the message back into this map under
        // its group id.
        for (LinkMessage message : mLinkMessageMap.values()) {
            sendMessage(message, null);
        }
    }

    /**
     * 消息监听器
     */
    public void addDataListener(String handleClassName, ILinkDataListener messageListener) {
        if (messageListener == null) {
            return;
        }

        // ConcurrentHashMap rejects null keys, so a null handleClassName throws here.
        if (mMessageListeners.containsKey(handleClassName)) {
            mMessageListeners.remove(handleClassName);
        }

        mMessageListeners.put(handleClassName, messageListener);
    }

    /**
     * @param handleClassName String 监听器对应的处理类名
     */
    public void removeMessageListener(String handleClassName) {
        if (mMessageListeners.containsKey(handleClassName)) {
            mMessageListeners.remove(handleClassName);
        }
    }

    public Map<String, ILinkDataListener> getMessageListeners() {
        return mMessageListeners;
    }

    public void setLogCallback(LogCallback logCallback) {
        this.mLogCallback = logCallback;
    }

    public LogCallback getLogCallback() {
        return mLogCallback;
    }

    /**
     * 获取数据下发的广播 Action
     *
     * @return String
     */
    public String getDataBroadcastAction(Context context) {
        // For a package named com.app the action is "com.app.link.data.action".
        return context.getPackageName() + ".link.data.action";
    }

    public String getDataBroadcastBNameKey() {
        return "data_broadcast_bname_key";
    }

    public String getDataBroadcastContentKey() {
        return "data_broadcast_content_key";
    }

    /**
     * 获取长连下发的 Token
     *
     * @return
     */
    public String getToken() {
        return mToken;
    }

    /**
     * 保存绑定下发的 Token，并显示绑定成功的日志
     */
    private void showBindSuccessLog(LinkMessage linkMessage) {
        if (linkMessage == null) {
            return;
        }

        // Only bind results carry a token; any other message type leaves mToken unchanged.
        if (linkMessage.getMessageType() != LinkMessage.MessageType.TYPE_BIND) {
            return;
        }

        BindMessage bindMessage = (BindMessage) linkMessage;

        mToken = bindMessage.getToken();

        String infoLogInfo = bindMessage.getUserId();
        CopyOnWriteArrayList<ILinkConnectListener> connectListeners = this.mConnectListeners;
        // The user id is logged only when at least one connect listener is registered.
        if (connectListeners != null && !connectListeners.isEmpty()) {
            LinkLog.info(infoLogInfo);
        }
    }

    /**
     * 重新绑定操作
     */
    public void autoBind() {
        // With no real user id there is nothing to rebind; an anonymous id is only prepared in
        // memory, while bind(ILinkSendCallback) is what saves and binds it.
        if (TextUtils.isEmpty(mUserId)) {
            if (TextUtils.isEmpty(mAnonymityUserId)) {
                mAnonymityUserId = UUID.randomUUID().toString();
            }
            return;
        }

        bind(mUserId, null);
    }

    /**
     * 数据包发送成功回调方法
     *
     * @param linkMessage
     */
    public void onSendSuccess(LinkMessage linkMessage) {
        // 绑定成功之后重新订阅
        if (linkMessage instanceof BindMessage) {
            // Resets the retry budget, then replays cached subscriptions, which must be sent again
            // after each successful bind.
            bindRetryCount = 0;
            LinkHelper.getInstance().resubscribe();
        }

        if (linkMessage instanceof SubscribeMessage) {
            SubscribeMessage subscribeMessage = (SubscribeMessage) linkMessage;
            // Cancel confirmations are not cached; subscribeCancel already removed the group.
            if (subscribeMessage.isSubscribe()) {
                mLinkMessageMap.put(subscribeMessage.getGroupId(), linkMessage);
            }
        }

        showBindSuccessLog(linkMessage);

        // The callback is looked up here and again on the main thread; its entry is removed only
        // after it has been called.
        if (linkMessage == null || mSendCallbacks == null || !mSendCallbacks.containsKey(linkMessage.getPacketNum())) {
            return;
        }

        LinkUtils.runOnMainThread(() -> {
            ILinkSendCallback sendCallback = mSendCallbacks.get(linkMessage.getPacketNum());
            if (sendCallback != null) {
                sendCallback.onSuccess();
            }

            mSendCallbacks.remove(linkMessage.getPacketNum());
        });
    }

    /**
     * 数据包发送失败回调方法
     *
     * @param linkMessage
     * @param errorCode
     * @param errorMessage
     */
    public void onSendFail(LinkMessage linkMessage, int errorCode, String errorMessage) {
        // 绑定失败之后重新绑定，最多尝试三次
        if (linkMessage instanceof BindMessage) {
            // With a budget of 3 a bind may be sent four times in all: the first send plus three
            // resends with the counter at 1, 2 and 3, after which failures are no longer retried.
            // Each resend reuses the same message and packet number and passes no caller callback.
            if (bindRetryCount < 3) {
                bindRetryCount += 1;
                sendMessage(linkMessage, null);
            }
        }

        // A caller's callback is told of each failure whose packet number it is still registered
        // under, retried bind or not, and is then removed.
        if (linkMessage == null || mSendCallbacks == null || !mSendCallbacks.containsKey(linkMessage.getPacketNum())) {
            return;
        }

        LinkUtils.runOnMainThread(() -> {
            ILinkSendCallback sendCallback = mSendCallbacks.get(linkMessage.getPacketNum());
            if (sendCallback != null) {
                sendCallback.onFailed(errorCode, errorMessage);
            }
            mSendCallbacks.remove(linkMessage.getPacketNum());
        });
    }

    /**
     * Writes the endpoint for the link process: the setting "link.url" when given. Online uses port 443, pre uses 8080, and any other
     * env uses mCustomHost, or the daily address when it is empty, with port 8080.
     */
    private void setConnectConfig(LinkConfig params) {
        LinkLog.info("长链接配置保存到 SharePreference，方便长链接进程读取: " + params.toString());

        // When called from init, mConfig is the same object as params, so type and env come from
        // one config.
        LinkUtils.getPrefs(mContext).putInt("link_key_type", mConfig.mConnType);

        // The setting "link.url" (a system property, the link's WebSocket address), when given, replaces the
        // environment's address.
        String url = System.getProperty("link.url");
        // For example, with "link.url" set and env ENV_ONLINE, the property wins and the port
        // saved is 8080 rather than 443.
        if (!TextUtils.isEmpty(url)) {
            setConnectEnv(true, url, 8080);
        } else if (params.mConnEnv == LinkConfig.ENV_ONLINE) {
            setConnectEnv(true, "wss://link.example/gms_ws?source=android", 443);
        } else if (params.mConnEnv == LinkConfig.ENV_PRE) {
            setConnectEnv(true, "wss://link.pre.example/gms_ws?source=android", 8080);
        } else {
            if (TextUtils.isEmpty(params.mCustomHost)) {
                setConnectEnv(true, "wss://link.daily.example/gms_ws?source=android", 8080);
            } else {
                setConnectEnv(true, params.mCustomHost, 8080);
            }
        }
    }

    /**
     * Every caller here passes isDebug true, so the flag is saved as true and only an empty
     * address skips the write, leaving any previously saved address and port in place.
     */
    private void setConnectEnv(boolean isDebug, String addr, int port) {
        LinkLog.info("长链接设置环境地址: " + "debug: " + isDebug + ", " + addr + ", " + port);

        LinkUtils.getPrefs(mContext).putBoolean("link_key_debug", isDebug);
        if (!isDebug || TextUtils.isEmpty(addr)) {
            return;
        }

        LinkUtils.getPrefs(mContext).putString("link_key_address", addr);
        LinkUtils.getPrefs(mContext).putInt("link_key_port", port);
    }

    /**
     * 注册网络是否可用监听
     */
    private void registerNetworkListener() {
        // Without CHANGE_NETWORK_STATE no callback is registered and mNetworkCallback stays null,
        // so network changes neither tear down nor restart the link.
        if (!checkPermission(mContext, Manifest.permission.CHANGE_NETWORK_STATE)) {
            return;
        }

        mNetworkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onLost(Network network) {
                super.onLost(network);

                LinkLog.debug("检测到网络不可用");

                // Dropping isInit stops sends and lets onAvailable know to rerun init; the
                // callback itself stays registered.
                if (isInit && mCommunicator != null) {
                    isInit = false;

                    mCommunicator.disconnect();
                    mCommunicator = null;
                }
            }

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

                LinkLog.debug("检测到网络可用");

                // init(mContext) reuses the stored mConfig, so the same endpoint is written again.
                if (!isInit) {
                    init(mContext);
                }
            }
        };

        // From Android N the callback goes through BuyerProxy.registerDefaultNetworkCallback; from
        // Lollipop up to N it is passed to requestNetwork with a request built with no added
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            BuyerProxy.registerDefaultNetworkCallback(connectivityManager, mNetworkCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), mNetworkCallback);
        }
    }

    /**
     * 注销网络是否可用监听
     */
    private void unregisterNetworkListener() {
        if (!checkPermission(mContext, Manifest.permission.CHANGE_NETWORK_STATE)) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null || mNetworkCallback == null) {
            return;
        }

        BuyerProxy.unregisterNetworkCallback(connectivityManager, mNetworkCallback);
        // Clearing the field lets a later init register a new callback.
        mNetworkCallback = null;
    }

    /**
     * 判断是否拥有权限
     * @param mContext
     * @param permission
     * @return
     */
    public static boolean checkPermission(Context mContext, String permission) {
        // Checks the permission for the calling process or this app itself.
        return mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 消息接收结果回调
     */
    public static class SendCallback implements ISendCallback {

        private static final long serialVersionUID = -4894344230595467243L;

        public SendCallback() {

        }

        @Override
        public void onSuccess(LinkMessage linkMessage) {
            // Results for any message go to the current singleton, not to an instance captured
            // when the message was sent.
            LinkHelper.getInstance().onSendSuccess(linkMessage);
        }

        @Override
        public void onFailed(LinkMessage linkMessage, int errorCode, String errorMessage) {
            LinkHelper.getInstance().onSendFail(linkMessage, errorCode, errorMessage);
        }
    }
}
