/*
 * Makes repeated TCP connection attempts to a single server address on a worker thread. It loops
 * while the address's connectCount stays positive and the task is not cancelled, and reports each
 * success or failure to the event tracker. The first live connection goes to the listener through
 * onTaskSucceeded. If attempts run out without a cancellation, onTaskFailed is called once.
 * initSocket turns low-level socket exceptions into LinkException with a readable message, so
 * run() only has to handle that one type.
 */
package melrelor.session;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.link.LinkEventTracker;
import com.fenvolin.lib.link.LinkException;
import melrelor.link2.ServerAddress;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.NetworkUtil;
import melrelor.websocket.TcpConnection;

import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class TcpConnectTask extends ConnectionTask {

    TcpConnectTask(Context context, ServerAddress address, ConnectionScheme.ConnectionListener listener) {
        super(context, address, listener);
    }

    @Override
    public void run() {
        // The count is stored on the address object itself, so it stays reduced after this task
        // ends. Example: connectCount 3 allows three tries; after the third failure it reaches 0
        // and the loop exits.
        while (address.connectCount > 0 && !cancelled) {
            LinkLog.debug("connect task will init socket  " + address.toString());
            long startTime = SystemClock.elapsedRealtime();
            String serverAddress = address.host + ":" + address.port;
            try {
                initSocket();
                if (connection != null && connection.isConnected()) {
                    LinkLog.info("connect build success : " + address.toString());
                    // If the task was cancelled during the connect, the new socket is closed and
                    // not reported, so a losing task does not leave a connection open.
                    if (!cancelled) {
                        listener.onTaskSucceeded(this);
                        LinkEventTracker.reportConnectionSucceed(context, connection.getHost(),
                                SystemClock.elapsedRealtime() - startTime);
                    } else {
                        connection.disconnect();
                    }
                    // Returning here skips the failure callback after the loop.
                    return;
                }
            } catch (LinkException e) {
                e.printStackTrace();
                LinkLog.error(e.toString() + address.toString());
                // The network check only changes the reported code; the attempt is still counted
                // below.
                int error = 60003;
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    error = 60004;
                }
                LinkEventTracker.reportConnectionFailed(context, serverAddress, error, e.getMessage());
            }
            // Reached both after a caught LinkException and when connect returned without a live
            // connection.
            address.connectCount--;
        }
        if (!cancelled) {
            listener.onTaskFailed(this);
        }
    }

    private void initSocket() throws LinkException {
        LinkLog.debug("初始化 TCP Socket 链接");
        try {
            // Assigned before connect, so the field holds the latest attempt even if connect
            // throws.
            connection = new TcpConnection(context, address);
            connection.connect();
            LinkLog.debug("Socket connected");
        } catch (UnknownHostException e) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                throw new LinkException("网络不可用(" + e.getMessage() + ")");
            } else {
                throw new LinkException("DNS 错误，无法连接到服务器(" + e.getMessage() + ")");
            }
        } catch (NoRouteToHostException e) {
            throw new LinkException("无法连接到服务器(" + e.getMessage() + ")");
        } catch (SocketException e) {
            throw new LinkException("无法与服务器建立连接(" + e.getMessage() + ")");
        } catch (SocketTimeoutException e) {
            throw new LinkException("连接服务器超时(" + e.getMessage() + ")");
        } catch (Exception e) {
            throw new LinkException("未知错误(" + e.getMessage() + ")");
        }
    }

}
