/*
 * Long-lived connection channel built on LinkHelper. init configures the library and registers
 * connect and log listeners. login binds the user, enterLiveRoom subscribes to a room under the
 * "live" business ID, and incoming frames are decoded into ChannelMessage lists for the registered
 * listener. The inherited fields mUserId, mCurrentRoomId and mIdentity are set by login and the
 * room calls and read later by submitEnterLiveRoom, so login must come before enterLiveRoom for
 * the kick-off request to carry a user. Connection events go to mConnectListener under the name
 * "link". Kick-out notices go to the user status callback instead of the message listener.
 */
package channel.link;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import channel.AbsChannel;
import channel.ChannelLogger;
import channel.ChannelReport;
import channel.api.ChannelMessage;
import channel.api.IChannelCommonCallback;
import channel.api.IChannelMessageListener;
import channel.api.IMessageCallback;
import channel.httpsend.KickOffRequest;

import com.fenvolin.env.EnvController;
import com.fenvolin.lib.link.api.ILinkConnectListener;
import com.fenvolin.lib.link.api.ILinkDataListener;
import com.fenvolin.lib.link.api.ILinkSendCallback;
import com.fenvolin.lib.link.api.LinkConfig;
import com.fenvolin.lib.link.api.LinkHelper;
import com.fenvolin.lib.link.api.LogCallback;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.admin.WdUtils;
import melrelor.api4.LiveApiFactory;

/**
 * 长连接通道
 */
public class LinkChannel extends AbsChannel {

    // 长链的 B_NAME
    private static final String B_NAME_DEMO = "live";
    // 长链的业务名
    private static final String B_BUSINESS_ID = "live";

    private static Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void init(final Context context) {
        // initLink is handed to WdUtils.post instead of running inline. The link setup and its
        // listeners therefore happen when that posted task runs, not when init returns.
        WdUtils.post(new Runnable() {
            @Override
            public void run() {
                initLink(context);
            }
        });
    }

    private void initLink(Context context) {
        final LinkConfig config = new LinkConfig();
        // Maps the app environment to the library's connection env: Daily gives 2, Pre gives 1,
        // and any other environment gives 0.
        if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily) {
            config.mConnEnv = 2;
        } else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre) {
            config.mConnEnv = 1;
        } else {
            config.mConnEnv = 0;
        }
        LinkHelper.getInstance().init(context, config);
        // 长链接监听
        LinkHelper.getInstance().addConnectListener(new ILinkConnectListener() {
            @Override
            public void connectStart() {
                ChannelLogger.i("长链接开始建立");
            }

            @Override
            public void connectSuccess() {
                ChannelLogger.i("长链接建立成功");
                // mConnectListener may be unset, so each forwarded event checks for null first.
                if (mConnectListener != null) {
                    mConnectListener.onConnected("link");
                }
            }

            @Override
            public void connectClosed() {
                ChannelLogger.e("长链接已关闭");
                if (mConnectListener != null) {
                    // A closed connection and a failed connect both report code 60003; only the
                    // message text tells them apart.
                    mConnectListener.onDisconnected("link", 60003, "长链接已关闭");
                }
            }

            @Override
            public void connectErrorWithReconnect() {
                // This case is only logged. Unlike connectClosed and connectFail, the connect
                // listener gets no event here.
                ChannelLogger.e("长链接异常导致的链接关闭，会自动重连");
            }

            @Override
            public void connectFail() {
                ChannelLogger.e("长链接建立失败");
                if (mConnectListener != null) {
                    mConnectListener.onDisconnected("link", 60003, "长链接建立失败");
                }
            }
        });

        // Forwards library logs to the configured log callback. The Throwable is dropped because
        // ILogCallback has no parameter for it.
        LinkHelper.getInstance().setLogCallback(new LogCallback() {
            @Override
            public void log(int level, String module, String contentMsg, Throwable e) {
                if (getChannelConfig().getLogCallback() != null) {
                    getChannelConfig().getLogCallback().log(level, module, contentMsg);
                }
            }
        });
    }

    @Override
    protected void login(final String userId, String token, final IChannelCommonCallback callback) {
        // mUserId is stored before bind completes, so it stays set even when binding fails.
        mUserId = userId;
        // 长链接绑定用户
        LinkHelper.getInstance().bind(mUserId, new ILinkSendCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess("link");
                }
            }

            @Override
            public void onFailed(int i, String errorMsg) {
                if (callback != null) {
                    callback.onError("link", i, errorMsg);
                }
            }
        });
    }

    @Override
    protected void logout(IChannelCommonCallback callback) {
        // Only clears the user id, then reports success to the callback.
        mUserId = "";
        if (callback != null) {
            callback.onSuccess("link");
        }
    }

    @Override
    protected void sendMessage(final ChannelMessage message, final IMessageCallback callback) {
        // The text is sent as bytes in the platform default charset under the "live" business ID.
        // The receive side rebuilds it with new String(buff), also in the default charset.
        LinkHelper.getInstance().sendCommonData(B_BUSINESS_ID, message.getData().getBytes(), new ILinkSendCallback() {
            @Override
            public void onSuccess() {
                ChannelLogger.i("消息发送成功");
                // The report gets the text after urlDecode, while the callback gets the message
                // object unchanged.
                ChannelReport.reportSendMessage(urlDecode(message.getData()));
                if (callback != null) {
                    ArrayList<ChannelMessage> msgs = new ArrayList<>();
                    msgs.add(message);
                    callback.onSuccess(msgs);
                }
            }

            @Override
            public void onFailed(int i, String errorMsg) {
                ChannelLogger.e("消息发送 失败 code: " + i + ", msg: " + errorMsg);
                if (callback != null) {
                    callback.onError(i, errorMsg);
                }
            }
        });
    }

    @Override
    protected void addNewMessageListener(final IChannelMessageListener listener) {
        // 监听消息
        LinkHelper.getInstance().addDataListener(B_BUSINESS_ID, new ILinkDataListener() {
            @Override
            public void onData(byte[] buff) {
                // onReceive is called for every frame, even when parsing yields nothing. In that
                // case the list is empty: the frame was a kick-out notice, an empty payload or
                // text that could not be parsed.
                String data = new String(buff);
                ChannelMessage msg = parseWrapMessage(data);
                ArrayList<ChannelMessage> messages = new ArrayList<>();
                if (msg != null) {
                    messages.add(msg);
                }
                listener.onReceive(messages);
            }
        });
    }

    @Override
    protected void removeNewMessageListener(IChannelMessageListener listener) {
        // Removal is keyed only by the business ID; the listener argument is not passed on to the
        // library.
        LinkHelper.getInstance().removeMessageListener(B_BUSINESS_ID);
    }

    @Override
    protected void enterLiveRoom(final String liveRoomId, int identityType, final IChannelCommonCallback callback) {
        // Room and identity are recorded before subscribe completes, so submitEnterLiveRoom in
        // onSuccess reads the values for this room.
        mIdentity = identityType;
        mCurrentRoomId = liveRoomId;
        // 订阅直播间
        LinkHelper.getInstance().subscribe(liveRoomId, B_BUSINESS_ID, new ILinkSendCallback() {
            @Override
            public void onSuccess() {
                // The kick-off request is started before the caller's success callback. Its
                // outcome does not affect that callback.
                submitEnterLiveRoom();
                if (callback != null) {
                    callback.onSuccess("link");
                }
            }

            @Override
            public void onFailed(int i, String errorMsg) {
                if (callback != null) {
                    callback.onError("link", i, errorMsg);
                }
            }
        });
    }

    @Override
    protected void leaveLiveRoom(final String liveRoomId, final IChannelCommonCallback callback) {
        // Leaving resets identity to 1 and clears the room right away, whether or not the
        // unsubscribe later succeeds.
        mIdentity = 1;
        mCurrentRoomId = "";
        // 取消订阅直播间
        LinkHelper.getInstance().subscribeCancel(liveRoomId, B_BUSINESS_ID, new ILinkSendCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess("link");
                }
                // destroy runs after the caller's callback, on success and on failure alike.
                destroy();
            }

            @Override
            public void onFailed(int i, String errorMsg) {
                if (callback != null) {
                    callback.onError("link", i, errorMsg);
                }
                destroy();
            }
        });
    }

    /**
     * 加入直播间提交到后台
     */
    private void submitEnterLiveRoom() {
        // Nothing is sent unless the channel config's needKickOut flag is set.
        if (!getChannelConfig().needKickOut) {
            return;
        }
        KickOffRequest request = new KickOffRequest();
        request.setLiveRoomId(mCurrentRoomId);
        request.setUserId(mUserId);
        request.setToken(LinkHelper.getInstance().getToken());
        request.setIdentityType(String.valueOf(mIdentity));
        // Both outcomes are only logged. The room callback has already been told of success,
        // whatever this request returns.
        LiveApiFactory.getLiveApi().maybeKickOffUser(request, new ThorCallback<String>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, String s) {
                ChannelLogger.i("告知后台加入直播间成功");
            }

            @Override
            public void onFailure(ThorException e) {
                ChannelLogger.i("告知后台加入直播间失败");
            }
        });
    }

    /**
     * 消息解包
     */
    private ChannelMessage parseWrapMessage(final String msg) {
        // Returns null for an empty payload, for a kick-out notice or when JSON parsing fails.
        // Otherwise it returns a message tagged "link".
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        // Kick-out frames are checked first, so they never reach the message listener. isKickOut
        // also fires the force-offline callback.
        if (isKickOut(msg)) {
            return null;
        }
        ChannelMessage message = null;
        try {
            String _msg = urlDecode(msg);
            JSONObject object = new JSONObject(_msg);
            String groupId = object.optString("groupid");
            String fromUserId = object.optString("fromUserId");
            message = new ChannelMessage();
            // data keeps the original text from before urlDecode, so listeners get it undecoded.
            // optString gives "" when groupid or fromUserId is absent.
            message.setData(msg);
            message.setLiveRoomId(groupId);
            message.setSenderId(fromUserId);
            message.setChannel("link");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 被踢下线消息
     */
    private boolean isKickOut(final String msg) {
        try {
            String _msg = urlDecode(msg);
            JSONObject object = new JSONObject(_msg);
            // optInt gives 0 for a missing key, so only an explicit kickOff of 1 counts. Example:
            // {"kickOff":1,"sendKickUserIdentity":2,"groupId":"r1"} calls
            // onForceOffline("link","r1",2) and returns true.
            int isKickOff = object.optInt("kickOff");
            int userType = object.optInt("sendKickUserIdentity");
            if (isKickOff == 1) {
                String groupId = object.optString("groupId");
                if (getChannelConfig().getUserStatusCallback() != null) {
                    getChannelConfig().getUserStatusCallback().onForceOffline("link", groupId, userType);
                }
                return true;
            }
        } catch (JSONException e) {
            // Input that does not parse is treated as no kick-out. parseWrapMessage then parses
            // the same text, fails the same way and returns null.
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private void destroy() {
    }
}
