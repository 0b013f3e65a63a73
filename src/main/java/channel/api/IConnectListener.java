/*
 * Receives connection up and down events, tagged with the channel name.
 */
package channel.api;

/**
 * 连接监听器
 */
public interface IConnectListener {

    void onConnected(String channel);

    void onDisconnected(String channel, int errorCode, String errorMsg);
}
