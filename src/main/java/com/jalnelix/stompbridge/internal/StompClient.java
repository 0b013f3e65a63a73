package com.jalnelix.stompbridge.internal;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.jalnelix.stompbridge.Checks;
import com.jalnelix.stompbridge.StompHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A STOMP client over one WebSocket: it connects when made, keeps the SUBSCRIBE and SEND frames
 * given before the server's CONNECTED and sends them then, hands each MESSAGE to the callback of
 * its subscription (its body read as JSON into the callback's type) and to the message listeners.
 * Listeners and callbacks are called on the main thread.
 */
public class StompClient {

    public static final int STATE_CONNECTING = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTED = 2;

    /** Hears the connection's state: STATE_CONNECTING, STATE_CONNECTED or STATE_DISCONNECTED. */
    public interface StateListener {
        void onStateChanged(int state);
    }

    /** Hears every MESSAGE frame: its destination and body. */
    public interface MessageListener {
        void onMessage(String destination, String body);
    }

    public interface ConnectListener {
        void onConnected();
    }

    public interface ErrorListener {
        void onError(String message);
    }

    /** The messages of one subscription, each body read as JSON into type. */
    public abstract static class SubscribeCallback<T> {
        final Class<T> type;

        public SubscribeCallback(Class<T> type) {
            this.type = type;
        }

        public abstract void onMessage(T message);
    }

    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String address;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, SubscribeCallback<?>> subscriptions = new LinkedHashMap<>();
    private final List<String> pending = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private ConnectListener connectListener;
    private ErrorListener errorListener;
    private WebSocket socket;
    private volatile int state = STATE_DISCONNECTED;

    StompClient(String address) {
        this.address = Checks.checkNotNull(address, "address == null");
    }

    void connect() {
        setState(STATE_CONNECTING);
        socket = HTTP.newWebSocket(new Request.Builder().url(address).build(), new SocketListener());
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public int getState() {
        return state;
    }

    public void subscribe(String destination, SubscribeCallback<?> callback) {
        subscribe(destination, "sub-" + ids.incrementAndGet(), callback);
    }

    public void subscribe(String destination, String id, SubscribeCallback<?> callback) {
        synchronized (subscriptions) {
            subscriptions.put(id, callback);
        }
        sendFrame(Command.SUBSCRIBE, StompHeader.newHeader().destination(destination).id(id).getHeader(), null);
    }

    public void send(String destination, String body) {
        sendFrame(Command.SEND, StompHeader.newHeader().destination(destination).getHeader(), body);
    }

    public void disconnect() {
        WebSocket ws = socket;
        socket = null;
        if (ws != null) {
            if (state == STATE_CONNECTED) {
                ws.send(frame(Command.DISCONNECT, new LinkedHashMap<String, String>(), null));
            }
            ws.close(1000, null);
        }
        synchronized (pending) {
            pending.clear();
        }
        setState(STATE_DISCONNECTED);
    }

    private void sendFrame(Command command, Map<String, String> headers, String body) {
        String text = frame(command, headers, body);
        WebSocket ws;
        synchronized (pending) {
            ws = socket;
            if (state != STATE_CONNECTED || ws == null) {
                pending.add(text);
                return;
            }
        }
        ws.send(text);
    }

    static String frame(Command command, Map<String, String> headers, String body) {
        StringBuilder sb = new StringBuilder(command.name()).append('\n');
        for (Map.Entry<String, String> e : headers.entrySet()) {
            sb.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        sb.append('\n');
        if (body != null) {
            sb.append(body);
        }
        return sb.append('\0').toString();
    }

    private void setState(final int newState) {
        state = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StateListener l : stateListeners) {
                    l.onStateChanged(newState);
                }
            }
        });
    }

    void onFrame(String text) {
        int end = text.indexOf('\0');
        if (end >= 0) {
            text = text.substring(0, end);
        }
        int split = text.indexOf("\n\n");
        String head = split < 0 ? text : text.substring(0, split);
        final String body = split < 0 ? "" : text.substring(split + 2);
        String[] lines = head.split("\n");
        if (lines.length == 0 || lines[0].trim().isEmpty()) {
            return; // a heart-beat
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
        }
        Command command;
        try {
            command = Command.valueOf(lines[0].trim());
        } catch (IllegalArgumentException e) {
            return;
        }
        if (command == Command.CONNECTED) {
            List<String> queued;
            synchronized (pending) {
                state = STATE_CONNECTED;
                queued = new ArrayList<>(pending);
                pending.clear();
            }
            WebSocket ws = socket;
            for (String q : queued) {
                if (ws != null) {
                    ws.send(q);
                }
            }
            setState(STATE_CONNECTED);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectListener != null) {
                        connectListener.onConnected();
                    }
                }
            });
        } else if (command == Command.MESSAGE) {
            final String destination = headers.get(StompHeader.DESTINATION);
            final SubscribeCallback<?> callback;
            synchronized (subscriptions) {
                callback = subscriptions.get(headers.get(StompHeader.SUBSCRIPTION));
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (MessageListener l : messageListeners) {
                        l.onMessage(destination, body);
                    }
                    if (callback != null) {
                        deliver(callback, body);
                    }
                }
            });
        } else if (command == Command.ERROR) {
            fail(headers.containsKey(StompHeader.MESSAGE) ? headers.get(StompHeader.MESSAGE) : body);
        }
    }

    private static <T> void deliver(SubscribeCallback<T> callback, String body) {
        T message;
        try {
            message = JSON.parseObject(body, callback.type);
        } catch (RuntimeException e) {
            return;
        }
        callback.onMessage(message);
    }

    private void fail(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(message);
                }
            }
        });
    }

    private final class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Map<String, String> headers = StompHeader.newHeader().acceptVersion("1.1,1.2")
                    .host(response.request().url().host()).getHeader();
            webSocket.send(frame(Command.CONNECT, headers, null));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            onFrame(text);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (webSocket == socket || socket == null) {
                setState(STATE_DISCONNECTED);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (webSocket == socket) {
                socket = null;
                setState(STATE_DISCONNECTED);
                fail(String.valueOf(t.getMessage()));
            }
        }
    }
}
