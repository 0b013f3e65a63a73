package channel.api;

import java.util.List;

/**
 * LinkChannel may pass an empty list when a packet yields no message.
 */
public interface IChannelMessageListener {

    /**
     * 接收到消息 交给业务方反序列化 并解析
     *
     * @param messages 消息列表
     */
    void onReceive(List<ChannelMessage> messages);
}
