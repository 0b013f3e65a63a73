/*
 * Joins one live room's message channel for the logged-in user, sends room messages and turns
 * incoming channel payloads into listener callbacks. enterLiveRoom fetches sign info through
 * LiveApi, then loginIm uses it to configure ChannelHelper and enter the room session. A failure
 * on any of these paths, or on a send, posts reconnectTask on handler, and that task calls
 * rejoinLiveRoom with the stored liveInfo while retryCount stays below 5. Incoming data goes from
 * channelListener into LiveMsgAnalyseTool, which passes merge lists to dealwithMergeMsg and other
 * lists through a BatchDispatcher to dealwithOtherMsg. Ids from generateMsgId mark this client's
 * own messages so their echoes are dropped, and withdrawn comment ids are kept in a bounded cache
 * so those comments are not shown.
 */
package melrelor.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import channel.ChannelConfig;
import channel.ChannelHelper;
import channel.api.ChannelMessage;
import channel.api.IChannelCommonCallback;
import channel.api.IChannelMessageListener;
import channel.api.IConnectListener;
import channel.api.ILogCallback;
import channel.api.IMessageCallback;
import channel.api.IReportCallback;
import channel.api.IUserStatusCallback;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.melrelor.bean.model.BuyingMessage;
import com.jalnelix.android.wdb.melrelor.bean.model.WDActivityMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardInfoMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDCommentWithdrawMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDHelpMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDInOutMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDNoticeMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDNumMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDOperateMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketEndMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketNewMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDTextMsg;
import com.jalnelix.android.wdb.melrelor.bean.request.CheckMsgRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.BaseLiveListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveInfoBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveTopGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.MsgCheckResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.SignResponse;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMessage;
import com.jalnelix.login.WdLogin;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import msgutils.LiveMsgAnalyseTool;
import msgutils.LiveMsgListener;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.api4.LiveApi;
import melrelor.api4.LiveApiFactory;

/**
 * Single shared instance. The room id, user identity, retry handler, id caches and purple flags
 * are all instance fields that enterLiveRoom and loginIm overwrite, so only one room is tracked at
 * a time.
 */
public class LiveMsgManager {

    private static final String TAG = LiveMsgManager.class.getSimpleName();
    private static Logger LOG = LoggerFactory.getLogger(TAG);

    /**
     * Upper bound on receivedMsgQueue and receivedMsgIds. addReceivedMsgId evicts the oldest entry
     * once the queue exceeds it, so recording the 201st id drops the first one. localMsgIds is not
     * bounded by this value.
     */
    private static final int MAX_MSG_ID_CACHE = 200;
    /**
     * Delay in ms before reconnectTask runs after a sign-info failure or a room-entry error. The
     * disconnect and send-error paths use a literal 5000 ms instead.
     */
    private static final int RETRY_DELAY_MS = 2000;
    private static final int MERGE_WINDOW_MS = 1500;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LiveMsgManager INSTANCE = new LiveMsgManager();

    /**
     * Id of the current room. It stays empty until enterLiveRoom stores liveInfo.getGroupid(). It
     * stamps every outgoing message, filters incoming channel messages and decides in
     * releaseRoomSession whether the room being left is the current one.
     */
    private String groupId = "";
    /**
     * Set only in loginIm from the sign response uid. Until then built messages and ChannelMessage
     * objects carry an empty sender id.
     */
    private String userId = "";
    /**
     * Display name and avatar passed to enterLiveRoom. They are copied into every message built
     * here and reused by rejoinLiveRoom.
     */
    private String nickName = "";
    private String headImg = "";

    /**
     * Kept so rejoinLiveRoom can repeat enterLiveRoom with the same arguments. While it is null,
     * rejoin does nothing.
     */
    private LiveInfoBean liveInfo;
    /**
     * Context from the last enterLiveRoom. It is used for channel login, for the package name of
     * the top-item broadcast and for the version string in built messages, and it may be null.
     */
    private Context context;
    /**
     * Receiver of all parsed room events. Most dispatch sites check it for null before calling.
     */
    private MessageListener listener = null;

    /**
     * Carries reconnectTask. releaseRoomSession sets it to null, and from then on every retry path
     * below skips scheduling because of its null checks, until enterLiveRoom creates a new one.
     */
    private Handler handler = new Handler();
    /**
     * Records which path scheduled the last retry: 0 after a sign-info failure, 1 after a
     * room-entry error, 2 after a disconnect, 3 after a send error. reconnectTask puts it in its
     * failure event once retries are used up.
     */
    private int errorCode = 0;

    /**
     * Rejoins the stored room while retryCount is below 5. Otherwise it only tracks a
     * connect-failure event carrying groupId and errorCode. An explicit enterLiveRoom and a
     * successful room entry both reset retryCount to 0.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (retryCount < 5) {
                // enterLiveRoom resets retryCount to 0, so the count is captured first and
                // restored as count + 1 afterwards. On the third run, count is 2, enterLiveRoom
                // sets it to 0 and this line then stores 3. If the user is not logged in,
                // enterLiveRoom returns early and no further retry is posted from here.
                int count = retryCount;
                rejoinLiveRoom();
                retryCount = count + 1;
            } else {
                // This branch posts nothing, so retrying stops. Any later failure that posts this
                // task again also lands here, until enterLiveRoom or a successful room entry
                // resets retryCount.
                Map<String, Object> info = new HashMap<>();
                info.put("groupId", "" + groupId);
                UTEventInfo utEventInfo = new UTEventInfo.Builder()
                        .setEventId(9999)
                        .setArg1("Live IM connect fail " + errorCode)
                        .setArgs(info).build();
                WDUT.trackEvent(utEventInfo);
            }
        }
    };

    /**
     * Bound to the main looper and never set to null. It carries sigExpiredRejoinTask and the
     * BatchDispatcher runnables, and it stays usable after releaseRoomSession clears handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Rejoin used after signature expiry. Unlike reconnectTask it does not count attempts, and
     * each run goes through the full enterLiveRoom sign and login sequence.
     */
    private final Runnable sigExpiredRejoinTask = new Runnable() {
        @Override
        public void run() {
            rejoinLiveRoom();
        }
    };

    /**
     * Holds every id produced by generateMsgId. isLocalMsg checks it to drop this client's own
     * messages when the channel delivers them back. This class only adds to it.
     */
    private Set<String> localMsgIds = new HashSet<>();
    /**
     * The set gives fast lookup for isReceivedMsg. receivedMsgQueue keeps the same ids in
     * insertion order so addReceivedMsgId can evict the oldest first. Both are only changed
     * together.
     */
    private Set<String> receivedMsgIds = new HashSet<String>();
    private ArrayList<String> receivedMsgQueue = new ArrayList<>();

    /**
     * Null before the first loginIm and after release. While it is null, channelListener drops
     * incoming data, and loginIm builds a new one together with mergeQueue.
     */
    private LiveMsgAnalyseTool msgAnalyseTool;

    /**
     * Created in initMergeAndAnalyse and closed and cleared by release. The listener captures its
     * own final reference to it, so the field itself is only used for closing.
     */
    private BatchDispatcher<WDMsg> mergeQueue;
    private int retryCount = 0;

    /**
     * Written only through setPurpleMode. purpleVMember can be true only while purpleEnabled is
     * true.
     */
    private boolean purpleEnabled;
    private boolean purpleVMember;

    private LiveMsgManager() {
    }

    public static LiveMsgManager getInstance() {
        return INSTANCE;
    }

    /**
     * Repeats enterLiveRoom with the stored liveInfo, context, nickName and headImg. Before the
     * first enterLiveRoom there is nothing stored, so the call returns without effect.
     */
    public void rejoinLiveRoom() {
        if (liveInfo == null) {
            return;
        }
        enterLiveRoom(liveInfo, context, nickName, headImg);
    }

    /**
     * Stores the room and identity, resets retryCount and prepares handler, then asks LiveApi for
     * sign info. The channel login runs only from the success callback. A null liveInfo returns
     * before any state changes.
     */
    public void enterLiveRoom(LiveInfoBean liveInfo, final Context context, String nickName, String headImg) {
        if (null == liveInfo) {
            return;
        }
        this.nickName = nickName;
        this.liveInfo = liveInfo;
        this.context = context;
        this.groupId = liveInfo.getGroupid();
        this.headImg = headImg;
        retryCount = 0;
        // releaseRoomSession sets handler to null when the room is left. A new main-looper handler
        // is created here so retries work again for the new session.
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Removes a retry still queued from an earlier attempt, so at most one reconnectTask is
        // pending.
        if (null != handler) {
            handler.removeCallbacks(reconnectTask);
        }
        // When logged out, the room state stays stored but no request is made. A later
        // rejoinLiveRoom call tries again with the same data.
        if (!WdLogin.getInstance().isLogin()) {
            return;
        }
        LiveApiFactory.getLiveApi().initInfo(new ThorCallback<SignResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SignResponse signResponse) {
                LOG.i(TAG + " getSignInfo onSuccess ");
                // The context captured from this call is used. With a null context the sign info
                // is dropped and no login or retry follows.
                if (null != context) {
                    loginIm(context, signResponse);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // A null handler means the room has been left, so no retry is scheduled. Otherwise
                // reconnectTask runs after RETRY_DELAY_MS with errorCode 0.
                if (null != handler) {
                    handler.removeCallbacks(reconnectTask);
                    handler.postDelayed(reconnectTask, RETRY_DELAY_MS);
                    errorCode = 0;
                }
            }
        });
    }

    /**
     * Builds a ChannelConfig with connection, status and logging callbacks, enters the room
     * session with the uid and usersig from the sign response, and registers channelListener. It
     * relies on enterLiveRoom having set groupId first.
     */
    private void loginIm(Context context, final SignResponse signResponse) {
        LOG.i(TAG + " loginIm  ");
        // Stored before the session starts because sendEnterOrLeaveMsg and every later send read
        // userId as the sender.
        this.userId = signResponse.getUid();
        ChannelConfig config = new ChannelConfig();
        config.needKickOut = true;
        config.mLinkChannelSwitch = true;
        // The report and log callbacks have empty bodies, so channel reports and channel log lines
        // are discarded here.
        config.setReportCallback(new IReportCallback() {
                                     @Override
                                     public synchronized void onReport(String s, String s1, Map<String, String> map) {
                                     }
                                 }
        ).setLogCallback(new ILogCallback() {
            @Override
            public synchronized void log(int priority, String tag, String message) {
            }
        }).setConnectListener(new IConnectListener() {
            @Override
            public void onConnected(String channel) {
                LOG.d("onConnected channel: " + channel);
            }

            // Runs only while the room is still held, that is while handler is non-null. It first
            // leaves the session for groupId, then schedules reconnectTask after 5000 ms with
            // errorCode 2 and tracks a disconnect event.
            @Override
            public void onDisconnected(String channel, int code, String desc) {
                LOG.d("onDisconnected channel: " + channel + ", code: " + code + ", desc: " + desc);
                if (null != handler) {
                    if (!TextUtils.isEmpty(groupId)) {
                        ChannelHelper.getInstance().leaveLiveRoomSession(groupId, new IChannelCommonCallback() {
                            @Override
                            public void onSuccess(String groupId) {
                            }

                            @Override
                            public void onError(String groupId, int code, String desc) {
                            }
                        });
                    }
                    handler.removeCallbacks(reconnectTask);
                    handler.postDelayed(reconnectTask, 5000);
                    errorCode = 2;
                    Map<String, Object> info = new HashMap<>();
                    info.put("groupId", "" + groupId);
                    UTEventInfo utEventInfo = new UTEventInfo.Builder()
                            .setEventId(9999)
                            .setArg1("loginIm_live_onDisconnected")
                            .setArgs(info).build();
                    WDUT.trackEvent(utEventInfo);
                }
            }
        }).setUserStatusCallback(new IUserStatusCallback() {
            @Override
            public void onUserSigExpired() {
                // The 3000 ms delay is followed by enterLiveRoom, which fetches fresh sign info.
                // Removing the task before posting turns repeated expiry notices into a single
                // rejoin.
                LOG.i("onUserSigExpired- ");
                // Posted through mainHandler, so leaving the room can cancel this rejoin.
                mainHandler.removeCallbacks(sigExpiredRejoinTask);
                mainHandler.postDelayed(sigExpiredRejoinTask, 3000);
            }

            @Override
            public void onForceOffline(String userId, String extra, int code) {
            }
        });
        // Enters the session for groupId with the credentials from the sign response. Success and
        // failure arrive through the callback below.
        ChannelHelper.getInstance().enterLiveRoomSession(context,
                config, signResponse.getUid(), signResponse.getUsersig(), groupId, 2,
                new IChannelCommonCallback() {
                    @Override
                    public synchronized void onSuccess(String params) {
                        // A successful entry resets retryCount, so a later failure gets the full
                        // set of attempts, and it announces the user with an enter message of
                        // status 1.
                        LOG.i("enterLiveRoomSession onSuccess ");
                        retryCount = 0;
                        sendEnterOrLeaveMsg(1);
                    }

                    @Override
                    public synchronized void onError(String params, int code, String errorInfo) {
                        // Retries after RETRY_DELAY_MS with errorCode 1, but only while handler is
                        // non-null.
                        if (null != handler) {
                            handler.removeCallbacks(reconnectTask);
                            handler.postDelayed(reconnectTask, RETRY_DELAY_MS);
                            errorCode = 1;
                        }
                    }
                });

        // Registered on every login, rejoins included. leaveLiveRoom removes it.
        ChannelHelper.getInstance().addNewMessageListener(channelListener);
        // The analyser and dispatcher are created only when absent. Rejoins keep the existing pair
        // and the group id it captured.
        if (msgAnalyseTool == null) {
            initMergeAndAnalyse(groupId);
        }
    }

    /**
     * Order matters. Purple mode is cleared first, then releaseRoomSession cancels pending rejoins
     * and clears handler so no callback can schedule another one. After that the dispatcher and
     * analyser are stopped and channelListener is unregistered.
     */
    public void leaveLiveRoom() {
        setPurpleMode(false, false);
        releaseRoomSession(groupId);
        release();
        ChannelHelper.getInstance().removeNewMessageListener(channelListener);
    }

    /**
     * Only when groupId is the current room are the two pending rejoins cancelled and handler
     * cleared. For another room id, as reported by onQuitOtherGroup, only that room's session is
     * left. An empty id skips the leave call.
     */
    private void releaseRoomSession(String groupId) {
        if (TextUtils.equals(groupId, this.groupId)) {
            mainHandler.removeCallbacks(sigExpiredRejoinTask);
            if (null != handler) {
                handler.removeCallbacks(reconnectTask);
                handler = null;
            }
        }
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        ChannelHelper.getInstance().leaveLiveRoomSession(groupId, new IChannelCommonCallback() {
            @Override
            public void onSuccess(String groupId) {
            }

            @Override
            public void onError(String groupId, int code, String desc) {
            }
        });
    }

    /**
     * Sends an enter (status 1) or exit (any other status) notice as a type 5 envelope. Its msgId
     * is recorded in localMsgIds, so the channel echo of this notice is dropped. Send errors are
     * printed and not rethrown.
     */
    public void sendEnterOrLeaveMsg(int status) {
        WDInOutMsg inOutMsg = new WDInOutMsg();
        inOutMsg.setNickName(nickName);
        inOutMsg.setHeadImg(headImg);
        inOutMsg.setStatus(status);
        inOutMsg.setText(status == 1 ? "进入直播间" : "退出直播间");
        inOutMsg.setUserId(userId);
        WDMsg wdMsg = new WDMsg();
        wdMsg.setGroupid(groupId);
        wdMsg.setContent(JSON.toJSONString(inOutMsg));
        wdMsg.setType(5);
        wdMsg.setTimeStamp(System.currentTimeMillis() + "");
        wdMsg.setFromHeadUrl(headImg);
        wdMsg.setFromUserName(nickName);
        wdMsg.setFromUserId(userId + "");
        // Must run after the timestamp and sender id are set, because generateMsgId hashes exactly
        // those two fields.
        wdMsg.setMsgId(generateMsgId(wdMsg));
        try {
            sendWithoutCallback(wdMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMsg(WDMsg wdMsg) {
        sendMsgWithCallback(wdMsg, null);
    }

    /**
     * A null message fails at once. A type 1 message must have content or text, and then goes
     * through the admin check and the server permission check before it is sent. Every other type
     * is encoded and sent directly. callback may be null, and each outcome then goes unreported.
     */
    public void sendMsgWithCallback(final WDMsg wdMsg, final SendCallback callback) {
        if (null == wdMsg) {
            notifyFailure(callback, "消息发送失败");
            return;
        }
        applyPurpleFlag(wdMsg);
        if (wdMsg.getType() == 1) {
            if (TextUtils.isEmpty(wdMsg.getContent()) && TextUtils.isEmpty(wdMsg.getText())) {
                notifyFailure(callback, "评论内容不能为空");
                return;
            }
            // The admin check finishes asynchronously. adminFlag is set on the message before
            // checkAndSendMsg runs, so the flag is part of the sent payload.
            checkAdminThenRun(wdMsg, new Runnable() {
                @Override
                public void run() {
                    checkAndSendMsg(wdMsg, callback);
                }
            });
        } else {
            try {
                encodeAndSend(wdMsg, callback);
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure(callback, e.getMessage());
            }
        }
    }

    /**
     * The member flag is forced false when the mode is disabled, so setPurpleMode(false, true)
     * stores false and false.
     */
    public void setPurpleMode(boolean purpleEnabled, boolean purpleVMember) {
        this.purpleEnabled = purpleEnabled;
        this.purpleVMember = purpleEnabled && purpleVMember;
    }

    private void sendWithoutCallback(WDMsg msg) throws Exception {
        encodeAndSend(msg, null);
    }

    /**
     * Serializes the message to JSON and URL-encodes it as UTF-8. URLEncoder writes spaces as '+'
     * and literal '+' as "%2B", so the later '+' rewrite only affects spaces: "a b" becomes "a+b"
     * and then "a%20b".
     */
    private void encodeAndSend(WDMsg msg, final SendCallback callback) throws Exception {
        applyPurpleFlag(msg);
        if (msg != null && PurpleVGiftMessage.isVGiftMessageType(msg.getType())) {
            WdzbLog.info("[PurpleVGiftEcho] socket send: msgId=" + msg.getMsgId()
                    + ", giftId=" + msg.getGiftId() + ", sendUserId=" + msg.getSendUserId());
        }
        sendRawWithCallback(URLEncoder.encode(JSON.toJSONString(msg), "UTF-8"), callback);
    }

    /**
     * When purple mode is off, the message keeps whatever purpleVMember value it already had.
     */
    private void applyPurpleFlag(WDMsg msg) {
        if (msg != null && purpleEnabled) {
            msg.setPurpleVMember(purpleVMember);
        }
    }

    /**
     * Sends the string as given, except that every '+' is still rewritten to "%20".
     */
    public void sendRaw(String raw) {
        sendRawWithCallback(raw, null);
    }

    /**
     * Precondition: raw is non-null, because indexOf is called on it. The ChannelMessage is
     * stamped with the current groupId, userId and send time. A send error reports failure and
     * then forces a leave and a rejoin.
     */
    private void sendRawWithCallback(String raw, final SendCallback callback) {
        String newStr = raw;

        if (newStr.indexOf("+") >= 0) {
            newStr = newStr.replace("+", "%20");
        }
        ChannelMessage channelMessage = new ChannelMessage();
        channelMessage.setLiveRoomId(groupId);
        channelMessage.setData(newStr);
        channelMessage.setSenderId(userId);
        channelMessage.setSendTime(System.currentTimeMillis());
        ChannelHelper.getInstance().sendMessage(channelMessage, new IMessageCallback() {
            @Override
            public void onSuccess(ArrayList<ChannelMessage> messages) {
                // A null or empty result list counts as a failed send even though the channel
                // called onSuccess.
                if (messages != null && !messages.isEmpty()) {
                    for (ChannelMessage message : messages) {
                        LOG.i("sendMsg onSuccess " + message + " ");
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    notifyFailure(callback, "消息发送失败");
                }
            }

            @Override
            public void onError(int status, String desc) {
                notifyFailure(callback, desc);
                // The rejoin is scheduled only while the room is still held. It leaves the session
                // first, then retries after 5000 ms with errorCode 3 and tracks the channel status
                // and description.
                if (null != handler) {
                    if (!TextUtils.isEmpty(groupId)) {
                        ChannelHelper.getInstance().leaveLiveRoomSession(groupId, new IChannelCommonCallback() {
                            @Override
                            public void onSuccess(String groupId) {
                            }

                            @Override
                            public void onError(String groupId, int code, String desc) {
                            }
                        });
                    }
                    handler.removeCallbacks(reconnectTask);
                    handler.postDelayed(reconnectTask, 5000);
                    errorCode = 3;
                    Map<String, Object> info = new HashMap<>();
                    info.put("platform", 1);
                    info.put("code", status);
                    info.put("description", desc);
                    UTEventInfo utEventInfo = new UTEventInfo.Builder()
                            .setEventId(9999)
                            .setArgs(info)
                            .setArg1("pullFlowMsg").build();
                    WDUT.trackEvent(utEventInfo);
                    LOG.i("sendMsg onError " + status + " " + desc);
                }
            }
        });
    }

    /**
     * 调试包：按 msgId 模拟收到评论撤回消息（测试用）。
     */
    public void mockReceiveByMsgId(String msgId) {
        // Only debug builds pass this check. The type 204 message carries the id in msgIds, which
        // dealwithOtherMsg handles as a comment withdrawal.
        if (!BPluginDebugUtil.isDebug() || TextUtils.isEmpty(msgId)) {
            return;
        }
        WDMsg msg = new WDMsg();
        msg.setGroupid(groupId);
        msg.setType(204);
        msg.setTimeStamp("" + System.currentTimeMillis());
        msg.setMsgIds(Arrays.asList(msgId));
        mockReceive(msg);
    }

    /**
     * 调试包：将自定义消息伪装成房间内接收消息分发出去（测试用，如评论撤回）。
     */
    public void mockReceive(WDMsg msg) {
        // Encodes the message the same way a real send does and feeds it straight into
        // channelListener. The room id is set to groupId, so it passes the room filter and goes
        // through the analyser like channel data.
        if (!BPluginDebugUtil.isDebug() || msg == null) {
            return;
        }
        try {
            ChannelMessage channelMessage = new ChannelMessage();
            channelMessage.setLiveRoomId(groupId);
            channelMessage.setData(URLEncoder.encode(JSON.toJSONString(msg), "UTF-8"));
            channelMessage.setSenderId(userId);
            channelMessage.setSendTime(System.currentTimeMillis());
            ArrayList<ChannelMessage> messages = new ArrayList<>();
            messages.add(channelMessage);
            channelListener.onReceive(messages);
        } catch (Exception e) {
            LOG.i("mock receive live msg failed: " + e.getMessage());
        }
    }

    /**
     * Sets adminFlag to 1 or 0 from the checker's answer and then runs the given task inside that
     * callback, so the send happens only after the answer arrives.
     */
    private void checkAdminThenRun(final WDMsg msg, final Runnable runnable) {
        AdminChecker.instance.checkAdmin(new AdminCallback() {
            @Override
            public void onResult(boolean isAdmin) {
                msg.setAdminFlag(isAdmin ? 1 : 0);
                runnable.run();
            }
        });
    }

    /**
     * Sends content, falling back to text when content is empty, to the server permission check.
     * On success a type 1 message is shown to the local listener at once and then sent. On failure
     * the path depends on the error code.
     */
    private void checkAndSendMsg(final WDMsg msg, final SendCallback callback) {
        String temp = "";
        if (TextUtils.isEmpty(msg.getContent())) {
            temp = msg.getText();
        } else {
            temp = msg.getContent();
        }
        final String content = temp;
        LiveApiFactory.getLiveApi().permissionToSend(new CheckMsgRequest(userId, msg.getGroupid(), content),
                new ThorCallback<MsgCheckResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, MsgCheckResponse msgCheckResponse) {
                        try {
                            if (msg.getType() == 1) {
                                // The local copy is shown unless its id is in the withdrawn cache.
                                // When the id came from generateMsgId, the channel echo is later
                                // dropped by isLocalMsg, so the comment appears once.
                                if (listener != null && !isReceivedMsg(msg.getMsgId())) {
                                    ArrayList<WDMsg> dataList = new ArrayList<>();
                                    dataList.add(msg);
                                    listener.onMsgList(dataList);
                                }
                            }
                            encodeAndSend(msg, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyFailure(callback, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        try {
                            Map<String, Object> info = new HashMap<>();
                            info.put("platform", "android");
                            UTEventInfo utEventInfo = new UTEventInfo.Builder()
                                    .setEventId(9999)
                                    .setArgs(info)
                                    .setArg1("sendMsgFail").build();
                            WDUT.trackEvent(utEventInfo);
                            // Code 5014 shows a toast and reports failure without sending or
                            // showing the message locally.
                            if (e.getCode() == 5014) {
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), "您已被禁言，无法评论");
                                notifyFailure(callback, e.getDescription());
                            } else if (e.getCode() == 5015) {
                                // Codes 5015, 5016 and 36 show the message locally but do not send
                                // it, and the callback receives the failure description.
                                if (listener != null && !isReceivedMsg(msg.getMsgId())) {
                                    ArrayList<WDMsg> dataList = new ArrayList<>();
                                    dataList.add(msg);
                                    listener.onMsgList(dataList);
                                }
                                notifyFailure(callback, e.getDescription());
                            } else if (e.getCode() == 5016 || e.getCode() == 36) {
                                if (listener != null && !isReceivedMsg(msg.getMsgId())) {
                                    ArrayList<WDMsg> dataList = new ArrayList<>();
                                    dataList.add(msg);
                                    listener.onMsgList(dataList);
                                }
                                notifyFailure(callback, e.getDescription());
                            } else {
                                // Any other failure code still shows a type 1 message locally and
                                // then sends it, so a failed permission call does not block the
                                // send.
                                if (msg.getType() == 1) {
                                    if (!isReceivedMsg(msg.getMsgId())) {
                                        ArrayList<WDMsg> dataList = new ArrayList<>();
                                        dataList.add(msg);
                                        listener.onMsgList(dataList);
                                    }
                                }
                                encodeAndSend(msg, callback);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            notifyFailure(callback, exception.getMessage());
                        }
                    }
                });
    }

    /**
     * Null-safe, so callers can pass the callback of sendMsg, which is null.
     */
    private void notifyFailure(SendCallback callback, String desc) {
        if (callback != null) {
            callback.onFailure(desc);
        }
    }

    /**
     * Wraps text in a WDTextMsg JSON body. buildMsg below takes its content unchanged. Both record
     * their msgId in localMsgIds, so the message's own echo is filtered. wdId is set only when
     * liveInfo exists.
     */
    public WDMsg buildTextMsg(String text, int type) {
        WDMsg wdMsg = new WDMsg();
        wdMsg.setGroupid(groupId);
        if (liveInfo != null) {
            wdMsg.setWdId(liveInfo.getId() + "");
        }
        wdMsg.setContent(JSON.toJSONString(new WDTextMsg(text)));
        wdMsg.setType(type);
        wdMsg.setTimeStamp(System.currentTimeMillis() + "");
        wdMsg.setFromHeadUrl(headImg);
        wdMsg.setFromUserName(nickName);
        wdMsg.setFromUserId(userId + "");
        wdMsg.setPlatform("android--pull");
        wdMsg.setVersion("V-" + VersionUtils.getVersionName(context));
        wdMsg.setMsgId(generateMsgId(wdMsg));
        return wdMsg;
    }

    /**
     * Same envelope as buildTextMsg, but the caller supplies the content string as-is.
     */
    public WDMsg buildMsg(int type, String content) {
        WDMsg wdMsg = new WDMsg();
        wdMsg.setGroupid(groupId);
        if (liveInfo != null) {
            wdMsg.setWdId(liveInfo.getId() + "");
        }
        wdMsg.setContent(content);
        wdMsg.setType(type);
        wdMsg.setTimeStamp(System.currentTimeMillis() + "");
        wdMsg.setFromHeadUrl(headImg);
        wdMsg.setFromUserName(nickName);
        wdMsg.setFromUserId(userId + "");
        wdMsg.setPlatform("android--pull");
        wdMsg.setVersion("V-" + VersionUtils.getVersionName(context));
        wdMsg.setMsgId(generateMsgId(wdMsg));
        return wdMsg;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Calls release first so an existing dispatcher and analyser are stopped before the new pair
     * is built. The dispatcher's scheduler posts and cancels on mainHandler and uses the same
     * uptime clock as Handler. It flushes batches to dispatchMergedList for the group id captured
     * here.
     */
    private void initMergeAndAnalyse(final String groupId) {
        release();
        final BatchDispatcher<WDMsg> queue = mergeQueue = new BatchDispatcher<WDMsg>(
                2000,
                new BatchDispatcher.Scheduler() {
                    @Override
                    public void post(Runnable r) {
                        mainHandler.post(r);
                    }

                    @Override
                    public void cancel(Runnable r) {
                        mainHandler.removeCallbacks(r);
                    }
                },
                SystemClock::uptimeMillis,
                list -> dispatchMergedList(groupId, list)
        );

        // These type keys are among those dealwithMergeMsg branches on. They are handed to the
        // analyser together with 1500 and the group id.
        HashMap<String, Integer> typeMap = new HashMap<>();
        typeMap.put("7", 0);
        typeMap.put("8", 1);
        typeMap.put("5", 2);

        msgAnalyseTool = new LiveMsgAnalyseTool(typeMap, 1500, groupId);
        msgAnalyseTool.setOnMsgReciever(new LiveMsgListener() {
            @Override
            public void onMergeMsgReciever(ArrayList<WDMsg> list, String msgGroupId) {
                // The first element's type picks the branch in dealwithMergeMsg. An empty list is
                // ignored.
                if (list.size() > 0) {
                    WDMsg msg = list.get(0);
                    dealwithMergeMsg(msg.getType() + "", list, msgGroupId);
                }
            }

            @Override
            public void onOtherMsgReciever(ArrayList<WDMsg> list, String msgGroupId) {
                // Lists tagged with another group are dropped. Each item is queued with a flag
                // that is true only for type 1 messages.
                if (!groupId.equals(msgGroupId)) {
                    return;
                }
                for (WDMsg item : list) {
                    if (item != null) {
                        queue.enqueue(item, item.getType() == 1);
                    }
                }
            }

            @Override
            public void onQuitOtherGroup(String otherGroupId) {
                releaseRoomSession(otherGroupId);
            }
        });
    }

    private void dispatchMergedList(String groupId, ArrayList list) {
        dealwithOtherMsg(list, groupId);
    }

    /**
     * Both fields are set to null after stopping, so the next loginIm sees msgAnalyseTool as null
     * and builds a fresh pair.
     */
    private void release() {
        if (mergeQueue != null) {
            mergeQueue.close();
            mergeQueue = null;
        }
        if (msgAnalyseTool != null) {
            msgAnalyseTool.stopMsgAnalyse();
            msgAnalyseTool = null;
        }
    }

    /**
     * Drops this client's own messages only from the front of the list, then counts the rest and
     * posts a single summary line to the listener. The list is changed in place and read again
     * inside the posted runnable.
     */
    private void dealwithMergeMsg(String type, ArrayList<WDMsg> list, String groupId) {
        if (list.size() <= 0) {
            return;
        }
        WdLogin.getInstance().getUserId();
        // 跳过本端自己发出的消息
        while (list.size() > 0 && list.get(0) != null && isLocalMsg(list.get(0).getMsgId())) {
            list.remove(0);
        }
        if (list.size() <= 0) {
            return;
        }
        int dataNum = 0;
        // Under 20 items, each item contributes its mergeNum, or 1 when mergeNum is 1 or less.
        // Items 1, 4 and 0 give 1 + 4 + 1 = 6. From 20 items on, the count is just the list size.
        if (list.size() < 20) {
            for (int i = 0; i < list.size(); i++) {
                int mergeNum = list.get(i).getMergeNum();
                dataNum += mergeNum > 1 ? mergeNum : 1;
            }
        } else {
            dataNum = list.size();
        }
        LOG.i("dealwithMergeMsg data::::::" + dataNum + ":::" + list.get(0).getType() + ":::" + list.size());
        if ("7".equals(type)) {
            // The summary names only the first sender. With a count of 6 the text becomes that
            // name plus "等6人" and the action phrase.
            final String nickNameStr = NicknameFormatter.format(list.get(0).getFromUserName());
            final String text = dataNum == 1 ? nickNameStr + " 关注了主播" : nickNameStr + "等" + dataNum + "人 关注了主播";
            // The purple badge and icon are shown only for a single-person notice. A merged notice
            // passes an empty icon URL.
            final boolean merged = dataNum != 1;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        WDMsg wdMsg = list.get(0);
                        boolean showPurpleBadge = !merged && wdMsg.isPurpleVMember();
                        listener.notifyWithFlags(text, 7,
                                showPurpleBadge, merged ? "" : wdMsg.getPurpleVIconUrl(), merged);
                    }
                }
            });
        } else if ("5".equals(type)) {
            final String nickNameStr = NicknameFormatter.format(list.get(0).getFromUserName());
            final String text = dataNum == 1 ? nickNameStr + " 进入直播间" : nickNameStr + "等" + dataNum + "人 进入直播间";
            final boolean merged = dataNum != 1;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        WDMsg wdMsg = list.get(0);
                        boolean showPurpleBadge = !merged && wdMsg.isPurpleVMember();
                        listener.notifyWithFlags(text, 5,
                                showPurpleBadge, merged ? "" : wdMsg.getPurpleVIconUrl(), merged);
                    }
                }
            });
        } else if ("9".equals(type)) {
            final String nickNameStr = NicknameFormatter.format(list.get(0).getFromUserName());
            final String text = dataNum == 1 ? nickNameStr + " 悄悄加了购物车" : nickNameStr + "等" + dataNum + "人 悄悄加了购物车";
            // Types 9 and 10 report through onTextWithCount and carry no merged flag or badge.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTextWithCount(text, 9);
                    }
                }
            });
        } else if ("8".equals(type)) {
            final String nickNameStr = NicknameFormatter.format(list.get(0).getFromUserName());
            final String text = dataNum == 1 ? nickNameStr + " 分享了直播间" : nickNameStr + "等" + dataNum + "人 分享了直播间";
            final boolean merged = dataNum != 1;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        WDMsg wdMsg = list.get(0);
                        boolean showPurpleBadge = !merged && wdMsg.isPurpleVMember();
                        listener.notifyWithFlags(text, 8,
                                showPurpleBadge, merged ? "" : wdMsg.getPurpleVIconUrl(), merged);
                    }
                }
            });
        } else if ("10".equals(type)) {
            final String nickNameStr = NicknameFormatter.format(list.get(0).getFromUserName());
            final String text = dataNum == 1 ? nickNameStr + " 正在去买" : nickNameStr + "等" + dataNum + "人 正在去买";
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTextWithCount(text, 10);
                    }
                }
            });
        }
    }

    /**
     * Handles each item of a flushed batch in turn. Types 204, 208 and 202 are handled before the
     * local-id check, so this client's own copies of them are processed too. Type 1, 205 and 207
     * items are gathered and delivered in one onMsgList call after the loop. An exception that
     * escapes an item is caught by the outer block, which skips the rest of the batch and that
     * final delivery.
     */
    private void dealwithOtherMsg(ArrayList<WDMsg> list, String groupId) {
        if (null != list && list.size() > 0) {
            try {
                LOG.i("dealwithOtherMsg data:::" + list.size() + ":::" + list.get(0).getType());
                WdLogin.getInstance().getUserId();
                ArrayList<WDMsg> msgList = new ArrayList<>();
                Iterator<WDMsg> iterator = list.iterator();
                while (iterator.hasNext()) {
                    WDMsg wdMsg1 = iterator.next();
                    // Types 100 and 101 are reported through onMsgAppended and then continue to
                    // the checks below, where the switch has no case for them.
                    if (null != wdMsg1 && (wdMsg1.getType() == 100
                            || wdMsg1.getType() == 101)) {
                        LOG.e("type---" + wdMsg1.getType());
                        listener.onMsgAppended(wdMsg1);
                    }
                    // A withdrawal puts the ids into the received cache before notifying the
                    // listener. Type 1 copies of those comments that arrive later are then skipped
                    // here and in checkAndSendMsg. A payload with no ids is logged and ignored.
                    if (null != wdMsg1 && wdMsg1.getType() == 204) {
                        try {
                            WDCommentWithdrawMsg withdrawMsg = parseWithdrawMsg(wdMsg1);
                            if (withdrawMsg != null && withdrawMsg.getWithdrawMsgIds().size() > 0) {
                                for (String withdrawMsgId : withdrawMsg.getWithdrawMsgIds()) {
                                    addReceivedMsgId(withdrawMsgId);
                                }
                                if (listener != null) {
                                    listener.onCommentWithdraw(withdrawMsg);
                                }
                            } else {
                                LOG.i("comment withdraw ignored, invalid content");
                            }
                        } catch (Throwable e) {
                            LOG.i("comment withdraw handle failed: " + e.getMessage());
                        }
                        continue;
                    }
                    if (null != wdMsg1 && wdMsg1.getType() == 208) {
                        if (listener != null) {
                            listener.onMsg(wdMsg1);
                        }
                        continue;
                    }
                    // The top-item content counts only when it parses and has a non-empty itemId.
                    // The local broadcast is sent either way, without the extra when parsing
                    // fails, and it is skipped only when context is null.
                    if (null != wdMsg1 && wdMsg1.getType() == 202) {
                        Serializable topItem = null;
                        try {
                            String content = wdMsg1.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                LiveTopGoodsBean contentObj = JSON.parseObject(content, LiveTopGoodsBean.class);
                                if (null != contentObj && !TextUtils.isEmpty(contentObj.getItemId())) {
                                    contentObj.cardType = BaseLiveListBean.TYPE_TOP_ITEM;
                                    topItem = contentObj;
                                }
                            }
                        } catch (Exception e) {
                            topItem = null;
                        }
                        Intent intent = new Intent("action_top_item_changed");
                        if (topItem != null) {
                            intent.putExtra("extra_top_item_bean", topItem);
                        }
                        if (context != null) {
                            intent.setPackage(context.getPackageName());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                        continue;
                    }
                    // Null items reach this point only because the special-type checks above guard
                    // each one separately.
                    if (wdMsg1 == null) {
                        continue;
                    }
                    if (PurpleVGiftMessage.isVGiftMessageType(wdMsg1.getType())) {
                        WdzbLog.info("[PurpleVGiftEcho] socket echo received: msgId=" + wdMsg1.getMsgId()
                                + ", giftId=" + wdMsg1.getGiftId() + ", sendUserId=" + wdMsg1.getSendUserId());
                    }
                    // Echoes of this client's own messages stop here. That covers every type
                    // handled by the switch, including 9 and 10.
                    if (isLocalMsg(wdMsg1.getMsgId())) {
                        if (PurpleVGiftMessage.isVGiftMessageType(wdMsg1.getType())) {
                            WdzbLog.info("[PurpleVGiftEcho] socket echo intercepted by msgId: msgId=" + wdMsg1.getMsgId()
                                    + ", giftId=" + wdMsg1.getGiftId() + ", skipMessage=true, skipLightEffect=true, skipLargeEffect=true");
                        }
                        continue;
                    }
                    switch (wdMsg1.getType()) {
                        case 6:
                            // Each case parses its content inside its own try, so malformed JSON
                            // leaves the bean null and the listener call is skipped without
                            // affecting other items.
                            WDOperateMsg bean = null;
                            try {
                                bean = JSON.parseObject(wdMsg1.getContent(), WDOperateMsg.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (listener != null && bean != null && !TextUtils.isEmpty(bean.getLiveOperate())) {
                                listener.onText(bean.getLiveOperate());
                            }
                            break;
                        case 12:
                            LiveGoodsBean removedGoods = null;
                            try {
                                removedGoods = JSON.parseObject(wdMsg1.getContent(), LiveGoodsBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (removedGoods != null && !TextUtils.isEmpty(removedGoods.getItemId())) {
                                if (listener != null) {
                                    listener.onGoodsRemoved(removedGoods);
                                }
                            }
                            break;
                        case 13:
                            WDNoticeMsg noticeMsg = null;
                            try {
                                noticeMsg = JSON.parseObject(wdMsg1.getContent(), WDNoticeMsg.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (listener != null && noticeMsg != null) {
                                listener.onNotice(noticeMsg);
                            }
                            break;
                        case 14:
                            WDHelpMsg helpMsg = null;
                            try {
                                helpMsg = JSON.parseObject(wdMsg1.getContent(), WDHelpMsg.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (helpMsg != null && listener != null) {
                                listener.onCountChanged(helpMsg.getStatus());
                            }
                            break;
                        case 15:
                            if (listener != null) {
                                listener.onEnd();
                            }
                            break;
                        case 16:
                            WDNumMsg numMsg = null;
                            try {
                                numMsg = JSON.parseObject(wdMsg1.getContent(), WDNumMsg.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (numMsg != null && listener != null) {
                                listener.onNum(numMsg);
                            }
                            break;
                        case 17:
                            WDActivityMsg activityMsg = null;
                            try {
                                activityMsg = JSON.parseObject(wdMsg1.getContent(), WDActivityMsg.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (activityMsg != null && listener != null) {
                                listener.onActivityMsg(activityMsg);
                            }
                            break;
                        case 18:
                            WDAwardMsg awardMsg = null;
                            try {
                                awardMsg = JSON.parseObject(wdMsg1.getContent(), WDAwardMsg.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (awardMsg != null && listener != null) {
                                listener.onAward(awardMsg);
                            }
                            break;
                        case 19:
                            WDAwardInfoMsg awardInfoMsg = null;
                            try {
                                awardInfoMsg = JSON.parseObject(wdMsg1.getContent(), WDAwardInfoMsg.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (awardInfoMsg != null && listener != null) {
                                listener.onAwardInfo(awardInfoMsg);
                            }
                            break;
                        case 22:
                            WDRedPacketEndMsg endMsg = null;
                            try {
                                endMsg = JSON.parseObject(wdMsg1.getContent(), WDRedPacketEndMsg.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (endMsg != null && listener != null) {
                                listener.onRedPacketEnd(endMsg);
                            }
                            break;
                        case 21:
                            WDRedPacketNewMsg newMsg = null;
                            try {
                                newMsg = JSON.parseObject(wdMsg1.getContent(), WDRedPacketNewMsg.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (newMsg != null && listener != null) {
                                listener.onRedPacketNew(newMsg);
                            }
                            break;
                        case 4:
                            if (listener != null) {
                                listener.onStart();
                            }
                            break;
                        case 3:
                            LiveCouponBean coupon = null;
                            try {
                                coupon = JSON.parseObject(wdMsg1.getContent(), LiveCouponBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Coupons need a non-zero id, and goods further down need a non-empty
                            // itemId. Both are stamped with this batch's group id before delivery.
                            if (coupon != null && coupon.getCouponId() != 0 && listener != null) {
                                coupon.setRoomId(groupId);
                                listener.onCoupon(coupon);
                            }
                            break;

                        case 2:
                            LiveGoodsBean goodsBean = null;
                            try {
                                goodsBean = JSON.parseObject(wdMsg1.getContent(), LiveGoodsBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (goodsBean != null && !TextUtils.isEmpty(goodsBean.getItemId())
                                    && listener != null) {
                                goodsBean.setRoomId(groupId);
                                listener.onGoods(goodsBean);
                            }
                            break;
                        // Comments whose ids were withdrawn earlier are left out of the batch.
                        case 1:
                            if (!isReceivedMsg(wdMsg1.getMsgId())) {
                                msgList.add(wdMsg1);
                            }
                            break;
                        case 205:
                        case 207:
                            // Types 205 and 207 are forwarded to the page, because only messages
                            // whose id is not local reach this point.
                            WdzbLog.info("[PurpleVGiftEcho] socket message forwarded to page: msgId=" + wdMsg1.getMsgId()
                                    + ", giftId=" + wdMsg1.getGiftId() + ", reason=not-local-msgId");
                            msgList.add(wdMsg1);
                            break;
                        case 9:
                        case 10:
                            // Types 9 and 10 become a BuyingMessage with count 1, and the avatar
                            // falls back to getAvatar when fromHeadUrl is empty. For type 9 the
                            // count is read from the JSON content with a floor of 1: {"count":3}
                            // gives 3, while {"count":0} or malformed JSON gives 1.
                            BuyingMessage buyingMessage = new BuyingMessage();
                            buyingMessage.msgId = wdMsg1.getMsgId();
                            buyingMessage.userId = wdMsg1.getFromUserId();
                            buyingMessage.userName = wdMsg1.getFromUserName();
                            buyingMessage.avatar = TextUtils.isEmpty(wdMsg1.getFromHeadUrl()) ? wdMsg1.getAvatar() : wdMsg1.getFromHeadUrl();
                            buyingMessage.type = wdMsg1.getType();
                            buyingMessage.groupId = wdMsg1.getGroupid();
                            buyingMessage.originalGroupId = wdMsg1.getOriginalGroupId();
                            buyingMessage.count = 1;
                            if (wdMsg1.getType() == 9) {
                                try {
                                    JSONObject object = new JSONObject(wdMsg1.getContent());
                                    buyingMessage.count = Math.max(1, object.optInt("count", 1));
                                } catch (JSONException ex) {
                                }
                            }
                            if (listener != null) {
                                listener.onMsgModel(buyingMessage);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The gathered comment and 205/207 items are delivered in one call.
                if (msgList.size() > 0) {
                    listener.onMsgList(msgList);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries three sources in order and returns the first that applies: the message's msgIds list,
     * then its single msgId, then its content parsed as JSON. Null input, empty sources or a parse
     * failure give null.
     */
    private WDCommentWithdrawMsg parseWithdrawMsg(WDMsg msg) {
        if (msg == null) {
            return null;
        }
        try {
            if (msg.getMsgIds() != null && msg.getMsgIds().size() > 0) {
                WDCommentWithdrawMsg withdrawMsg = new WDCommentWithdrawMsg();
                withdrawMsg.setMsgIds(msg.getMsgIds());
                return withdrawMsg;
            }
            if (!TextUtils.isEmpty(msg.getMsgId())) {
                WDCommentWithdrawMsg withdrawMsg = new WDCommentWithdrawMsg();
                withdrawMsg.setMsgId(msg.getMsgId());
                return withdrawMsg;
            }
            if (!TextUtils.isEmpty(msg.getContent())) {
                return JSON.parseObject(msg.getContent(), WDCommentWithdrawMsg.class);
            }
        } catch (Exception e) {
            LOG.i("parse comment withdraw failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Empty and duplicate ids are ignored, so an id keeps its original place in the eviction
     * order. When the queue passes MAX_MSG_ID_CACHE, the oldest ids are removed from the queue and
     * the set together.
     */
    private void addReceivedMsgId(String msgId) {
        if (TextUtils.isEmpty(msgId) || receivedMsgIds.contains(msgId)) {
            return;
        }
        receivedMsgIds.add(msgId);
        receivedMsgQueue.add(msgId);
        // 超出上限时淘汰最早记录的 msgId
        while (receivedMsgQueue.size() > MAX_MSG_ID_CACHE) {
            String oldId = receivedMsgQueue.remove(0);
            receivedMsgIds.remove(oldId);
        }
    }

    /**
     * Empty or null ids are never treated as received.
     */
    private boolean isReceivedMsg(String msgId) {
        return !TextUtils.isEmpty(msgId) && receivedMsgIds.contains(msgId);
    }

    /**
     * Hashes the string "timestamp-fromUserId" to an int and widens it to long, so the result can
     * be negative. Two messages built by the same user in the same millisecond get the same id.
     * The id is recorded as local before it is returned. A null message returns "" and records
     * nothing.
     */
    public String generateMsgId(WDMsg wdMsg) {
        if (null == wdMsg) {
            return "";
        }
        long t = (wdMsg.getTimeStamp() + "-" + wdMsg.getFromUserId()).hashCode();
        localMsgIds.add(t + "");
        if (PurpleVGiftMessage.isVGiftMessageType(wdMsg.getType())) {
            WdzbLog.info("[PurpleVGiftEcho] local msgId registered: msgId=" + t
                    + ", type=" + wdMsg.getType() + ", localMsgCount=" + localMsgIds.size());
        }
        return String.valueOf(t);
    }

    /**
     * Empty ids are never local, so messages without an id are not filtered out.
     */
    public boolean isLocalMsg(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return false;
        }
        return localMsgIds.contains(msgId);
    }

    /**
     * Passes each non-empty payload to the analyser when the message has no room id or its room id
     * equals groupId. Null lists, empty lists, null entries and empty data are skipped. A throw
     * while handling the batch is printed and the rest of that batch is dropped.
     */
    private IChannelMessageListener channelListener = new IChannelMessageListener() {
        @Override
        public void onReceive(List<ChannelMessage> list) {
            if (list != null) {
                LOG.i("mIChannelMessageListener::::---- " + list.size());
                if (list.isEmpty()) {
                    return;
                }
                try {
                    for (ChannelMessage message : list) {
                        if (null != message) {
                            if (!TextUtils.isEmpty(message.getData())) {
                                LOG.i("mIChannelMessageListener data:::" + message.getData());
                                if ((message.getLiveRoomId() == null || message.getLiveRoomId().equals(groupId))) {
                                    if (!TextUtils.isEmpty(message.getData())
                                            && msgAnalyseTool != null) {
                                        msgAnalyseTool.addMsgData(message.getData());
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Each call creates a new main-looper Handler. Runnables posted this way are not tied to
     * mainHandler, so release does not cancel them.
     */
    private void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void postToMainDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * Result of a send. onSuccess fires only when the channel returns a non-empty message list.
     * onFailure receives a description that may come from the channel, the server or an exception
     * message.
     */
    public interface SendCallback {
        void onSuccess();

        void onFailure(String error);
    }
}
