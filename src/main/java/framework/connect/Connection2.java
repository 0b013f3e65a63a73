/*
 * Defines the shared lifecycle of a link connection: the public connect, send and disconnect
 * methods check isConnected and then call the subclass hooks doConnect, doSend and doDisconnect.
 * Each instance gets a process-wide sequential id. Errors and disconnects are reported to the
 * ConnectionManager obtained from the stored context.
 */
package framework.connect;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.network.packet.Packet;

import java.util.concurrent.atomic.AtomicInteger;

import framework.host.HostAddress;
import framework.manager.ConnectionManager;

/**
 * 网络连接的抽象类，定义了连接的建立、断开、发包等操作。
 */
public abstract class Connection2 {
    /**
     * Shared by all subclasses, so each instance of either transport receives a distinct id,
     * starting at 0.
     */
    private final static AtomicInteger idCounter = new AtomicInteger(0);
    public final int connectionId = idCounter.getAndIncrement();
    protected final HostAddress config;

    protected Context context;

    public Connection2(Context context, HostAddress config) {
        this.context = context;
        this.config = config;
    }

    protected abstract void doConnect() throws LinkException;

    protected abstract void doSend(Packet packet);

    protected abstract void doDisconnect();

    public abstract boolean isConnected();

    /**
     * Returns without error when already connected. Otherwise the subclass opens the link, and any
     * failure propagates to the caller.
     */
    public final void connect() throws Exception {
        if (isConnected()) {
            return;
        }
        ensureNotConnected();
        doConnect();
    }

    /**
     * Only an instance that reports itself connected tears down and unregisters from the manager,
     * so a second call does nothing.
     */
    public final void disconnect() {
        if (!isConnected()) {
            return;
        }
        doDisconnect();
        ConnectionManager.getInstance(context).unregister();
    }

    /**
     * A null packet is dropped silently. A non-null one on a link that is not connected throws
     * NotConnectedException before it reaches the subclass.
     */
    public final void send(Packet packet) throws LinkException.NotConnectedException {
        if (packet == null) {
            return;
        }
        ensureConnected();
        doSend(packet);
    }

    public String getHost() {
        return config.host;
    }

    public int getPort() {
        return config.port;
    }

    protected int getTimeout() {
        return config.timeoutMillis;
    }

    public HostAddress getConfig() {
        return config;
    }

    protected Context getContext() {
        return context;
    }

    public void handleError(Exception exception) {
        ConnectionManager.getInstance(context).onError(exception);
    }

    protected void ensureConnected() throws LinkException.NotConnectedException {
        if (!isConnected()) {
            throw new LinkException.NotConnectedException();
        }
    }

    protected void ensureNotConnected() throws LinkException.AlreadyConnectedException {
        if (isConnected()) {
            throw new LinkException.AlreadyConnectedException();
        }
    }

    protected int getConnectionId() {
        return connectionId;
    }
}
