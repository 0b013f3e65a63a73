/*
 * Sends chat messages through the live API's HTTP request instead of a persistent connection. Only
 * sending does any work here; init, login, logout, the listener methods and the room methods are
 * empty. A send copies the room ID and text into a SendMsgRequest. The asynchronous result then
 * comes back to the caller's IMessageCallback as a one-item list or as an error.
 */
package channel.httpsend;

import android.content.Context;

import channel.AbsChannel;
import channel.api.ChannelMessage;
import channel.api.IChannelCommonCallback;
import channel.api.IChannelMessageListener;
import channel.api.IMessageCallback;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.ArrayList;

import melrelor.api4.LiveApiFactory;

/**
 * Http 发送方式
 */
public class HttpSendChannel extends AbsChannel {

    @Override
    protected void init(Context context) {

    }

    @Override
    protected void login(String userId, String token, IChannelCommonCallback callback) {

    }

    @Override
    protected void logout(IChannelCommonCallback callback) {

    }

    @Override
    protected void sendMessage(final ChannelMessage message, final IMessageCallback callback) {
        SendMsgRequest request = new SendMsgRequest();
        request.setLiveRoomId(message.getLiveRoomId());
        request.setMsgData(message.getData());
        LiveApiFactory.getLiveApi().sendMessage(request, new ThorCallback<String>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, String s) {
                // The message is tagged "thor" before the callback sees it, so receivers can tell
                // which path delivered it.
                message.setChannel("thor");
                if (callback != null) {
                    ArrayList<ChannelMessage> msgs = new ArrayList<>();
                    msgs.add(message);
                    callback.onSuccess(msgs);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (callback != null) {
                    // Every failure of this request becomes error code -10 with the exception's
                    // message. A null callback means the result is dropped.
                    callback.onError(-10, e.getMessage());
                }
            }
        });
    }

    /**
     * No listener is registered, so incoming messages never arrive through this channel.
     */
    @Override
    protected void addNewMessageListener(IChannelMessageListener listener) {

    }

    @Override
    protected void removeNewMessageListener(IChannelMessageListener listener) {

    }

    @Override
    protected void enterLiveRoom(String liveRoomId, int identityType, IChannelCommonCallback callback) {

    }

    @Override
    protected void leaveLiveRoom(String liveRoomId, IChannelCommonCallback callback) {

    }
}
