/*
 * Single-method listener that LivenessSdk.setMessageCallback installs as the shared engine's
 * message receiver.
 */
package framework.callback;

public interface MessageCallback {
    void onMessage(String message);
}
