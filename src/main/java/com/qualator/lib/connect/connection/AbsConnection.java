package com.qualator.lib.connect.connection;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.ConnectException;
import com.qualator.lib.connect.utils.ConnectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One connection to a server: opens, sends packets, closes, and tells its listeners. Each
 * connection gets a number, used to name its threads.
 */
public abstract class AbsConnection {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    protected final Logger logger = ConnectUtils.getDefaultLogger();
    protected final Context mContext;
    protected final ConnConfiguration mConfig;
    final int mConnectionCounterValue = COUNTER.incrementAndGet();
    protected InputStream mReader;
    protected OutputStream mWriter;
    private final List<ISocketConnListener> listeners = new CopyOnWriteArrayList<>();

    protected AbsConnection(Context context, ConnConfiguration config) {
        this.mContext = context;
        this.mConfig = config;
    }

    protected abstract void connectInternal() throws ConnectException, IOException;

    protected abstract boolean isConnected();

    protected abstract void sendPacketInternal(Packet packet);

    protected abstract void shutdown();

    public void connect() throws ConnectException, IOException {
        connectInternal();
        for (ISocketConnListener listener : listeners) {
            listener.onSocketConnected();
        }
    }

    public void sendPacket(Packet packet) throws ConnectException.NotConnectedException {
        if (!isConnected()) {
            throw new ConnectException.NotConnectedException();
        }
        sendPacketInternal(packet);
    }

    public void disconnect() {
        shutdown();
        for (ISocketConnListener listener : listeners) {
            listener.onSocketClosed();
        }
    }

    void addConnectionListener(ISocketConnListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    protected void callConnectionClosedOnErrorListener(Exception e) {
        for (ISocketConnListener listener : listeners) {
            listener.onSocketClosedOnError(e);
        }
    }

    public String getHost() {
        return mConfig.host;
    }

    public int getPort() {
        return mConfig.port;
    }

    public int getTimeout() {
        return mConfig.timeout;
    }

    public ConnConfiguration getConfig() {
        return mConfig;
    }

    public int getConnectionCounter() {
        return mConnectionCounterValue;
    }
}
