package channel.api;

import java.util.ArrayList;

/**
 * On success, both channels pass a one-element list holding the sent message.
 */
public interface IMessageCallback {

    /**
     * 成功
     *
     * @param msgs 消息列表
     */
    void onSuccess(ArrayList<ChannelMessage> msgs);

    /**
     * 失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onError(int errorCode, String errorMsg);

}
