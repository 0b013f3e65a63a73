package channel;

import android.content.Context;

import channel.api.ChannelMessage;
import channel.api.IChannelCommonCallback;
import channel.api.IChannelMessageListener;
import channel.api.IMessageCallback;
import channel.httpsend.HttpSendChannel;
import channel.link.LinkChannel;

/**
 * Live room messaging: the long link joins the room and receives; sending goes over the long
 * link when the config's switch is on, else over http.
 */
public class ChannelHelper {

    private static final ChannelHelper INSTANCE = new ChannelHelper();

    private final AbsChannel linkChannel = new LinkChannel();
    private final AbsChannel httpChannel = new HttpSendChannel();
    private ChannelConfig config = new ChannelConfig();
    private boolean initialized;

    public static ChannelHelper getInstance() {
        return INSTANCE;
    }

    ChannelConfig getConfig() {
        return config;
    }

    public void enterLiveRoomSession(Context context, ChannelConfig config, String userId, String token,
                                     final String liveRoomId, final int identityType, final IChannelCommonCallback callback) {
        this.config = config;
        linkChannel.setChannelConfig(config);
        httpChannel.setChannelConfig(config);
        if (!initialized) {
            initialized = true;
            linkChannel.init(context.getApplicationContext());
            httpChannel.init(context.getApplicationContext());
        }
        linkChannel.login(userId, token, new IChannelCommonCallback() {
            @Override
            public void onSuccess(String channel) {
                linkChannel.enterLiveRoom(liveRoomId, identityType, callback);
            }

            @Override
            public void onError(String channel, int code, String msg) {
                if (callback != null) {
                    callback.onError(channel, code, msg);
                }
            }
        });
    }

    public void leaveLiveRoomSession(String liveRoomId, IChannelCommonCallback callback) {
        linkChannel.leaveLiveRoom(liveRoomId, callback);
    }

    public void addNewMessageListener(IChannelMessageListener listener) {
        linkChannel.addNewMessageListener(listener);
    }

    public void removeNewMessageListener(IChannelMessageListener listener) {
        linkChannel.removeNewMessageListener(listener);
    }

    public void sendMessage(ChannelMessage message, IMessageCallback callback) {
        (config.mLinkChannelSwitch ? linkChannel : httpChannel).sendMessage(message, callback);
    }
}
