/*
 * Listener for the open, error and disconnect events that WebSocketConnection reports.
 */
package framework.connect;

public interface ConnectionCallback {
    void onConnected();
    void onError(Exception e);
    void onDisconnected();
}
