/*
 * Carries packets over an OkHttp WebSocket whose URL is taken from the host field of the
 * configured address. Opening is asynchronous: doConnect starts the handshake and creates the
 * reader and writer, but isConnected stays false until the listener's onOpen runs. Until then,
 * send throws NotConnectedException. Incoming binary frames go to the reader, and close or failure
 * events become ConnectionCallback calls.
 */
package framework.connect;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.network.packet.Packet;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import framework.host.HostAddress;
import framework.link2.LinkLogger;
import framework.link2.NetworkUtil;

public class WebSocketConnection extends Connection2 {
    protected WebSocket webSocket;
    private OkHttpClient client;
    private WebSocketWriter writer;
    private WebSocketReader reader;

    /**
     * Set true only in onOpen, on the listener's thread, and cleared by every close path and by
     * doDisconnect.
     */
    private boolean connected = false;
    private volatile boolean closed = false; // 连接是否关闭。
    private ConnectionCallback callback;

    public WebSocketConnection(Context context, HostAddress config, ConnectionCallback callback) {
        super(context, config);
        this.callback = callback;
    }

    @Override
    protected void doConnect() throws LinkException {
        openWebSocket();
        if (reader == null || writer == null) {
            writer = new WebSocketWriter(this);
            reader = new WebSocketReader(this);
        }
    }

    @Override
    protected void doSend(Packet packet) {
        writer.enqueue(packet);
    }

    @Override
    public boolean isConnected() {
        return connected && !isClosed();
    }

    protected boolean isClosed() {
        return closed;
    }

    private void openWebSocket() {
        LinkLogger.debug("WebSocket 开始初始化");
        // A new client is built on every open, with a 10-second connect timeout and 5-second read
        // and write timeouts.
        client = new OkHttpClient.Builder()
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        if (webSocket != null) {
            webSocket.cancel();
        }
        Request request = new Request.Builder().url(getHost()).build();
        webSocket = client.newWebSocket(request, new WebSocketEventListener());
        closed = false;
        LinkLogger.debug("WebSocket 初始化完毕，等待链接回调");
    }

    public class WebSocketEventListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            connected = true;
            LinkLogger.info("WebSocket 链接成功: " + response);
            callback.onConnected();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            LinkLogger.info("WebSocket 收到消息 - text: " + text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            // The field is copied to a local because doDisconnect can null it on another thread
            // between the check and the call.
            WebSocketReader currentReader = reader;
            if (currentReader != null) {
                currentReader.dispatch(bytes);
            }
            LinkLogger.info("WebSocket 收到消息 - bytes: " + bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            // A close that arrives while open, with the network available, is reported as an
            // error; otherwise it is a plain disconnect. onClosing clears connected, so the later
            // onClosed for the same socket reports onDisconnected.
            if (connected && NetworkUtil.isNetworkAvailable(context)) {
                callback.onError(new LinkException.WSSocketException());
            } else {
                callback.onDisconnected();
            }
            closed = true;
            connected = false;
            LinkLogger.debug("WebSocket 关闭中 - code: " + code + ", reason: " + reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            if (connected && NetworkUtil.isNetworkAvailable(context)) {
                callback.onError(new LinkException.WSSocketException());
            } else {
                callback.onDisconnected();
            }
            closed = true;
            connected = false;
            LinkLogger.debug("WebSocket 关闭 - code: " + code + ", reason: " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            LinkLogger.warn("WebSocket 链接失败: " + response, t);
            // A failure during the handshake arrives with connected still false, so it is reported
            // as a disconnect rather than an error.
            if (connected && NetworkUtil.isNetworkAvailable(context)) {
                callback.onError(new LinkException.WSSocketException());
            } else {
                callback.onDisconnected();
            }
            closed = true;
            connected = false;
        }
    }

    /**
     * doDisconnect clears both workers, so errors that arrive after the first one trigger nothing
     * further.
     */
    protected synchronized void onIoError(Exception e) {
        if ((reader != null && !reader.isStopped()) || (writer != null && !writer.isStopped())) {
            doDisconnect();
            handleError(e);
        }
    }

    @Override
    protected void doDisconnect() {
        if (reader != null) {
            reader.stop();
            reader = null;
        }
        if (writer != null) {
            writer.stop();
            writer = null;
        }
        // State is cleared before close, so the close events for this local close see connected as
        // false and report onDisconnected.
        closed = true;
        connected = false;
        if (webSocket != null) {
            // 4000 lies in the close-code range that RFC 6455 leaves to applications.
            webSocket.close(4000, "主动关闭长链接");
            webSocket = null;
        }
    }
}
