/*
 * Wraps the LinkHelper long-lived connection for chat. init stores the context, configures
 * LinkHelper with an environment-based LinkConfig, sends data from the "space" channel to
 * NotifyManager and forwards connection events to ConversationManager. Outgoing messages are built
 * by UpStreamProtocolBuilder, turned into a JSON string and sent as bytes on the same channel.
 * bind, subscribe2 and cancelSubscribe pass user and topic operations through, and reconnect
 * re-runs LinkHelper init with the stored context.
 */
package com.jalnelix.android.wdb.talk.link;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.env.EnvController;
import com.fenvolin.lib.link.api.ILinkConnectListener;
import com.fenvolin.lib.link.api.ILinkSendCallback;
import com.fenvolin.lib.link.api.LinkConfig;
import com.fenvolin.lib.link.api.LinkHelper;
import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.link.protocol.UpStreamProtocol;
import com.jalnelix.android.wdb.talk.util.UserSession;

/**
 * Eager singleton. context stays null until init runs, so reconnect returns early and sendMessage
 * builds with a null context before then.
 */
public class LinkManager {
    /**
     * Channel name shared by the data listener, outgoing sends and topic subscriptions.
     */
    private static final String SPACE = "space";
    private static LinkManager instance = new LinkManager();


    /**
     * Read once, when the singleton is built at class load.
     */
    Logger logger = UserSession.instance.getLogger();
    private int retryCount = 0;


    private LinkManager() {
    }


    private Context context;

    public static LinkManager getInstance() {
        return instance;
    }

    /**
     * Close, error and failure events all tell ConversationManager the link is down,
     * connectSuccess alone reports it up, and connectStart only logs.
     */
    private ILinkConnectListener connectListener = new ILinkConnectListener() {
        @Override
        public void connectStart() {
            UserSession.instance.getLogger().d("ILinkConnectListener connectStart");
        }

        @Override
        public void connectSuccess() {
            ConversationManager.INSTANCE.onLinkConnected();
            UserSession.instance.getLogger().d("ILinkConnectListener connectSuccess");
        }

        @Override
        public void connectClosed() {
            ConversationManager.INSTANCE.onLinkDisconnect();

            UserSession.instance.getLogger().d("ILinkConnectListener connectClosed");
        }

        @Override
        public void connectErrorWithReconnect() {
            ConversationManager.INSTANCE.onLinkDisconnect();
            UserSession.instance.getLogger().d("ILinkConnectListener connectErrorWithReconnect");
        }

        @Override
        public void connectFail() {
            ConversationManager.INSTANCE.onLinkDisconnect();

            UserSession.instance.getLogger().d("ILinkConnectListener connectFail");
        }
    };


    /**
     * Must run before reconnect can work and before sendMessage has a context to build with.
     */
    public void init(Context context) {
        this.context = context;
        LinkHelper.getInstance().init(context, buildConfig());
        LinkHelper.getInstance().addDataListener(SPACE,
                NotifyManager.getInstance());
        LinkHelper.getInstance().addConnectListener(connectListener);
    }

    public void bind(String tid) {
        // The bind outcome is only logged and is not reported to callers.
        LinkHelper.getInstance().bind(tid, new ILinkSendCallback() {
            @Override
            public void onSuccess() {
                logger.d("绑定成功");
            }

            @Override
            public void onFailed(int i, String s) {
                logger.d("绑定用户失败 " + i + s);
            }
        });
    }

    public void sendMessage(Message message) {
        // The builder returns null when assign fails, and sendProtocol then sends nothing.
        sendProtocol(UpStreamProtocolBuilder.build(context, message));
    }

    public void subscribe2(final String topic, final ILinkSendCallback callback) {
        // Wrapping the callback lets callers pass null; a non-null callback gets the outcome
        // unchanged.
        LinkHelper.getInstance().subscribe(topic, SPACE, new ILinkSendCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(int i, String s) {
                if (callback != null) {
                    callback.onFailed(i, s);
                }
            }
        });
    }

    public void cancelSubscribe(String topic) {
        // No callback is passed, so the outcome of the cancel is not observed.
        LinkHelper.getInstance().subscribeCancel(topic, SPACE, null);
    }

    private void sendProtocol(UpStreamProtocol upStreamProtocol) {
        if (upStreamProtocol == null) {
            return;
        }
        byte[] bytes = toBytes(upStreamProtocol);
        // Empty payloads are not sent.
        if (bytes != null && bytes.length > 0) {
            LinkHelper.getInstance().sendCommonData(SPACE, bytes);
        }
    }

    private LinkConfig buildConfig() {
        LinkConfig mLinkConfig = new LinkConfig();
        // Daily maps to 2, Pre to 1, and any other environment to 0.
        if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily) {
            mLinkConfig.mConnEnv = 2;
        } else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre) {
            mLinkConfig.mConnEnv = 1;
        } else {
            mLinkConfig.mConnEnv = 0;
        }

        return mLinkConfig;
    }

    private byte[] toBytes(UpStreamProtocol upStreamProtocol) {
        if (upStreamProtocol == null) {
            return null;
        }
        String jsonStr = upStreamProtocol.toJsonStr();
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        // Uses the platform default charset, which is UTF-8 on Android.
        return jsonStr.getBytes();
    }

    public boolean isConnected() {
        // Any exception from LinkHelper is logged and reported as not connected.
        try {
            return LinkHelper.getInstance().isConnect();
        } catch (Exception e) {
            logger.e("check connection error", e);
        }
        return false;
    }

    public void reconnect() {
        // context is null until init has stored one.
        if (context == null) {
            logger.e("reconnect failed, context is null");
            return;
        }
        try {
            logger.d("manual reconnect link");
            // Re-runs init with a fresh config. The listeners added in init are not added again
            // here.
            LinkHelper.getInstance().init(context, buildConfig());
        } catch (Exception e) {
            logger.e("reconnect error", e);
        }
    }
}
