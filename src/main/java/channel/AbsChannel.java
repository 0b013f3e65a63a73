package channel;

import android.content.Context;

import channel.api.ChannelMessage;
import channel.api.IChannelCommonCallback;
import channel.api.IChannelMessageListener;
import channel.api.IConnectListener;
import channel.api.IMessageCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * One message transport of the live room (long link or http); ChannelHelper drives it.
 */
public abstract class AbsChannel {

    protected ChannelConfig mChannelConfig = new ChannelConfig();
    protected IConnectListener mConnectListener;
    protected String mUserId = "";
    protected String mCurrentRoomId = "";
    protected int mIdentity = 1;

    protected ChannelConfig getChannelConfig() {
        return mChannelConfig;
    }

    void setChannelConfig(ChannelConfig config) {
        mChannelConfig = config;
        mConnectListener = config.getConnectListener();
    }

    protected abstract void init(Context context);

    protected abstract void login(String userId, String token, IChannelCommonCallback callback);

    protected abstract void logout(IChannelCommonCallback callback);

    protected abstract void sendMessage(ChannelMessage message, IMessageCallback callback);

    protected abstract void addNewMessageListener(IChannelMessageListener listener);

    protected abstract void removeNewMessageListener(IChannelMessageListener listener);

    protected abstract void enterLiveRoom(String liveRoomId, int identityType, IChannelCommonCallback callback);

    protected abstract void leaveLiveRoom(String liveRoomId, IChannelCommonCallback callback);

    /**
     * Message data travels URL-encoded; text that is not valid encoding is returned as it is.
     */
    protected static String urlDecode(String data) {
        try {
            return URLDecoder.decode(data, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return data;
        }
    }
}
