/*
 * Drives one WebSocket connection for a single address and reconnects it. Each call to
 * connectWebSocket uses up one unit of the address's connectCount, and a disconnect event calls it
 * again. When that count is used up, it reports failure to the listener and the event tracker. A
 * successful open reports success along with the elapsed time. Cancellation is checked on every
 * connect and reconnect, and it closes the current connection.
 */
package melrelor.session;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.link.LinkEventTracker;
import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.api.LinkError;
import melrelor.link2.ServerAddress;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.NetworkUtil;
import melrelor.websocket.ConnectListener;
import melrelor.websocket.WebSocketConnection;

public class WsConnectTask extends ConnectionTask {

    // 持有自身对象的引用，用于回调
    private WsConnectTask self = this;

    WsConnectTask(Context context, ServerAddress address, ConnectionScheme.ConnectionListener listener) {
        super(context, address, listener);
    }

    @Override
    public void run() {
        connectWebSocket();
    }

    private void connectWebSocket() {
        LinkLog.debug("初始化 WebSocket 链接");
        // Checked before every reconnect, so cancelling the task ends the reconnect chain and
        // closes its socket.
        if (cancelled) {
            // 如果任务已经被取消，那么关闭 socket 链接
            LinkLog.debug("WebSocket 链接已取消，断开连接");
            if (connection != null) {
                connection.disconnect();
            }
            return;
        }
        // Measured per attempt, so a reconnect reports only its own elapsed time.
        final long startTime = SystemClock.elapsedRealtime();
        // Example: connectCount 2 allows two connects; the third call, after a second disconnect,
        // finds 0 and reports failure.
        if (address.connectCount <= 0) {
            // WebSocket 重连次数过多，无法连接
            LinkLog.debug("WebSocket 链接已超过最大重试次数，取消链接");
            listener.onTaskFailed(self);
            int error = 60002;
            if (!NetworkUtil.isNetworkAvailable(context)) {
                error = 60004;
            }
            LinkEventTracker.reportConnectionFailed(context, address.host, error, LinkError.getErrMsg(error));
            return;
        }
        // Decremented before connecting, so each reconnect triggered by onDisconnected uses up the
        // count, even after an earlier success.
        address.connectCount--;

        connection = new WebSocketConnection(context, address, new ConnectListener() {
            @Override
            public void onConnected() {
                listener.onTaskSucceeded(self);
                LinkEventTracker.reportConnectionSucceed(context, connection.getHost(),
                        SystemClock.elapsedRealtime() - startTime);
            }

            @Override
            public void onDisconnected() {
                // 连接被断开，重新链接
                connectWebSocket();
            }

            @Override
            public void onError(Exception ex) {
                // WebSocket 错误
                connection.onError(new LinkException.WSSocketException());
            }
        });
        try {
            connection.connect();
        } catch (Exception e) {
            LinkLog.error("链接失败: ", e);
            // A connect exception goes through the connection's own onError handling instead of
            // leaving run().
            connection.onError(e);
        }
    }
}
