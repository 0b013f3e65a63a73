package channel.api;

/**
 * 用户踢下线事件回调
 */
public interface IUserStatusCallback {

    /**
     * 用户 userSig 过期
     */
    void onUserSigExpired();

    /**
     * 被踢下线
     *
     * @param channel    当前的消息通道
     * @param liveRoomId 直播间ID
     * @param identity   踢人用户的身份
     */
    void onForceOffline(String channel, String liveRoomId, int identity);

}
