/*
 * Implements BaseConnection over an OkHttp WebSocket whose URL is the config's host. doConnect
 * starts the asynchronous open and creates a PacketWriter2 sender and a PacketReader2 receiver.
 * connected becomes true only when the Listener's onOpen fires, so until then isConnected is false
 * and send throws. Binary messages go to the current receiver, while text messages are only
 * logged. Closing and failure callbacks report to the ConnectListener, as an error when the
 * connection was up and the network available and otherwise as a disconnect, then mark the
 * connection closed.
 */
package melrelor.websocket;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.api.LinkConfig;
import com.fenvolin.lib.link.network.packet.Packet2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import melrelor.link2.ServerAddress;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.NetworkUtil;

public class WebSocketConnection extends BaseConnection {

    /**
     * Receives the lifecycle events, which the Listener delivers from OkHttp's callback threads.
     */
    private ConnectListener listener;

    private OkHttpClient client;
    private PacketWriter2 sender;
    private PacketReader2 receiver;
    protected WebSocket socket;
    /**
     * Set true only in onOpen; cleared by doDisconnect and by each closing or failure callback.
     */
    private boolean connected = false;
    private volatile boolean closed = false;

    @Override
    public boolean isConnected() {
        return connected && !isClosed();
    }

    protected boolean isClosed() {
        return closed;
    }

    @Override
    protected void doSend(Packet2 packet) {
        // Reached through send() after its isConnected check; the queued packet is written by the
        // sender.
        sender.enqueue(packet);
    }

    @Override
    protected void doConnect() throws LinkException {
        openSocket();
        // Unlike TcpConnection, connected is not set here; the Listener's onOpen sets it once the
        // handshake completes.
        if (receiver == null || sender == null) {
            sender = new PacketWriter2(this);
            receiver = new PacketReader2(this);
        }
    }

    @Override
    protected void doDisconnect() {
        if (receiver != null) {
            receiver.stop();
            receiver = null;
        }
        if (sender != null) {
            sender.stop();
            sender = null;
        }

        // Cleared before the socket is closed, so the close callbacks that follow see connected
        // false and report onDisconnected rather than onError.
        closed = true;
        connected = false;

        if (socket != null) {
            // Close code 4000 lies in the range the WebSocket standard leaves to applications;
            // close starts the graceful closing handshake.
            socket.close(4000, "主动关闭长链接");
            socket = null;
        }
    }

    public WebSocketConnection(Context context, ServerAddress config, ConnectListener listener) {
        super(context, config);
        this.listener = listener;
    }

    private void openSocket() {
        LinkLog.debug("WebSocket 开始初始化");
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS);

        // The custom SSL setup applies only when both LinkConfig values are set; otherwise
        // OkHttp's default TLS setup is used.
        if (LinkConfig.mSSLSocketFactory != null && LinkConfig.mX509TrustManager != null) {
            LinkLog.debug("WebSocket 设置mSSLSocketFactory和mX509TrustManager成功");
            builder.sslSocketFactory(LinkConfig.mSSLSocketFactory, LinkConfig.mX509TrustManager);
        }
        client = builder.build();

        if (socket != null) {
            // Cancels a socket left from an earlier open, so its callbacks no longer change
            // connected and closed.
            socket.cancel();
        }

        Request request = new Request.Builder()
                .url(getHost())
                .build();
        socket = client.newWebSocket(request, new Listener());
        // Reset here so isConnected can turn true once onOpen sets connected.
        closed = false;
        LinkLog.debug("WebSocket 初始化完毕，等待链接回调");
    }

    protected synchronized void handleError(Exception e){

        // Same early return as in TcpConnection: once both sender and receiver are gone or
        // stopped, later errors are ignored.
        if (receiver == null || receiver.isStopped()) {
            if (sender == null || sender.isStopped()) {
                return;
            }
        }
        doDisconnect();
        onError(e);
    }

    public class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            connected = true;
            LinkLog.info("WebSocket 链接成功: " + response);
            listener.onConnected();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            LinkLog.info("WebSocket 收到消息 - text: " + text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            // Read into a local so that a doDisconnect clearing the field between the check and
            // the call cannot cause a NullPointerException.
            PacketReader2 currentReceiver = receiver;
            if (currentReceiver != null) {
                currentReceiver.enqueue(bytes);
            }
            LinkLog.info("WebSocket 收到消息 - bytes: " + bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);

            // For example, a server close while connected with the network up reports onError;
            // with the network down, or before the connection ever opened, it reports
            // onDisconnected.
            if (connected && NetworkUtil.isNetworkAvailable(context)) { //如果在链接状态下，onClosing头部当做是链接错误处理
                listener.onError(new LinkException.WSSocketException());
            } else {
                listener.onDisconnected();
            }
            closed = true;
            connected = false;
            LinkLog.debug("WebSocket 关闭中 - code: " + code + ", reason: " + reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            // onClosing usually runs first and clears connected, so a close that passes through
            // both callbacks yields onError (or onDisconnected) there and then onDisconnected
            // here.
            if (connected && NetworkUtil.isNetworkAvailable(context)) { //如果在链接状态下，onClosed当做是链接错误处理
                listener.onError(new LinkException.WSSocketException());
            } else {
                listener.onDisconnected();
            }
            closed = true;
            connected = false;
            LinkLog.debug("WebSocket 关闭 - code: " + code + ", reason: " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);

            LinkLog.warn("WebSocket 链接失败: " + response, t);
            // A failure before onOpen, such as a refused handshake, leaves connected false and is
            // reported as onDisconnected rather than onError.
            if (connected && NetworkUtil.isNetworkAvailable(context)) {
                listener.onError(new LinkException.WSSocketException());
            } else {
                listener.onDisconnected();
            }
            closed = true;
            connected = false;
        }
    }
}
