package channel.httpsend;

import java.io.Serializable;

/**
 * Request of livemessage.sendMessage: a message sent into a live room through the gateway.
 */
public class SendMsgRequest implements Serializable {
    private String liveRoomId;
    private String msgData;

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public String getMsgData() {
        return msgData;
    }

    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }
}
