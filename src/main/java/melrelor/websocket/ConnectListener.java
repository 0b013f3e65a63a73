package melrelor.websocket;

/**
 * WebSocket 长链接 监听器
 */
public interface ConnectListener {

    /**
     * 长链接建立
     */
    void onConnected();

    /**
     * 长链接失败
     */
    void onError(Exception e);

    /**
     * 长链接关闭
     */
    void onDisconnected();
}
