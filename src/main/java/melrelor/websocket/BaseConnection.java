/*
 * Defines the shared lifecycle for a connection to a ServerAddress. Subclasses supply doConnect,
 * doDisconnect, doSend and isConnected, and the final connect, disconnect and send methods wrap
 * them with state checks. connect returns early when already connected. disconnect returns early
 * when not connected and otherwise tells the SessionManager afterwards. send drops null packets
 * and throws NotConnectedException before delegating. Every instance takes a distinct connectionId
 * from one static counter shared by all subclasses, and onError forwards failures to the
 * SessionManager for the stored context.
 */
package melrelor.websocket;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.network.packet.Packet2;

import java.util.concurrent.atomic.AtomicInteger;

import melrelor.link2.ServerAddress;
import melrelor.session.SessionManager;

public abstract class BaseConnection {
    /**
     * Shared by every instance of every subclass, so ids start at 0 and rise by one per
     * construction; the atomic increment keeps them distinct when connections are built on several
     * threads.
     */
    private final static AtomicInteger idCounter = new AtomicInteger(0);
    public final int connectionId = idCounter.getAndIncrement();

    protected Context context;
    protected final ServerAddress config;

    protected abstract void doConnect() throws LinkException;
    protected abstract void doDisconnect();

    /**
     * 必须子类自己重写！
     */
    protected abstract void doSend(Packet2 packet);
    public abstract boolean isConnected();

    public final void connect() throws Exception {
        if (isConnected()) {
            return;
        }
        // The early return above already covers the connected case, so this throws only if the
        // state changes between the two isConnected calls.
        checkNotConnected();
        doConnect();
    }

    public final void disconnect() {
        if (!isConnected()) {
            return;
        }
        doDisconnect();
        // Runs only after the subclass has torn down a live transport, so the session is told only
        // when something was actually closed.
        SessionManager.getInstance(context).disconnect();
    }

    /**
     * 发包
     * @param packet
     * @throws LinkException.NotConnectedException
     */
    public final void send(Packet2 packet) throws LinkException.NotConnectedException {

        // A null packet is dropped before the connection check, so it never raises
        // NotConnectedException.
        if (packet == null) return;

        checkConnected();
        doSend(packet);
    }

    public String getHost() {
        return config.host;
    }

    public int getPort() {
        return config.port;
    }

    protected int getTimeout() {
        return config.connectTimeout;
    }

    public ServerAddress getConfig() {
        return config;
    }

    public BaseConnection(Context context, ServerAddress config) {
        this.context = context;
        this.config = config;
    }

    protected Context getContext() {
        return context;
    }
    /**
     * Subclasses call this from their handleError after tearing down the transport.
     */
    public void onError(Exception e){
        SessionManager.getInstance(context).onConnectError(e);
    }
    protected void checkConnected() throws LinkException.NotConnectedException {
        if (!isConnected()) {
            throw new LinkException.NotConnectedException();
        }
    }

    protected void checkNotConnected() throws LinkException.AlreadyConnectedException {
        if (isConnected()) {
            throw new LinkException.AlreadyConnectedException();
        }
    }
    protected int getId() {
        return connectionId;
    }
}
