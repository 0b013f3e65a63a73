/*
 * Mutable message holder passed between channels, callbacks and listeners. Each setter returns the
 * same instance, so calls can be chained. The getters for data, room and sender turn null into an
 * empty string, so readers need no null checks. The extra data getter and the channel getter
 * return the stored value as it is.
 */
package channel.api;

/**
 * 聊天消息体
 */
public class ChannelMessage {

    /**
     * 消息内容
     */
    String data;

    /**
     * 直播间ID
     */
    String liveRoomId;

    /**
     * 消息发送用户ID
     */
    String senderId;

    /**
     * 消息发送/接收时间
     */
    long sendTime;

    /**
     * 业务相关附加数据
     */
    Object extraData;

    /**
     * 底层通道，如 "thor"，"link"
     */
    String mChannel = "";

    /**
     * A message with no data set reads as "", not null.
     */
    public String getData() {
        return data == null ? "" : data;
    }

    public ChannelMessage setData(String data) {
        this.data = data;
        return this;
    }

    public String getLiveRoomId() {
        return liveRoomId == null ? "" : liveRoomId;
    }

    public ChannelMessage setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
        return this;
    }

    public String getSenderId() {
        return senderId == null ? "" : senderId;
    }

    public ChannelMessage setSenderId(String senderId) {
        this.senderId = senderId;
        return this;
    }

    public long getSendTime() {
        return sendTime;
    }

    public ChannelMessage setSendTime(long sendTime) {
        this.sendTime = sendTime;
        return this;
    }

    /**
     * Unlike the String getters, this returns null when no extra data was set.
     */
    public Object getEtraData() {
        return extraData;
    }

    public ChannelMessage setEtraData(Object extraData) {
        this.extraData = extraData;
        return this;
    }

    /**
     * Starts as "". The channel that sends or parses a message tags it, for example "link".
     */
    public String getChannel() {
        return mChannel;
    }

    public ChannelMessage setChannel(String channel) {
        this.mChannel = channel;
        return this;
    }
}
