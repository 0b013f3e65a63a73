package channel.api;

/**
 * channel names the transport that answered, such as "link".
 */
public interface IChannelCommonCallback {

    /**
     * 成功
     *
     * @param channel 通道
     */
    void onSuccess(String channel);

    /**
     * 失败回调
     *
     * @param channel 通道
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(String channel, int code, String msg);

}
