/*
 * Carries packets over a TLS socket. doConnect opens the socket through TlsCertHelper, wraps its
 * streams in buffers, and then starts a reader thread and a writer thread that take those streams.
 * Sends are queued to the writer. An I/O error in either thread comes back through onIoError,
 * which tears everything down once and reports to the manager. A TLS or handshake failure deletes
 * and re-downloads the certificate file, so the next attempt uses the new one.
 */
package framework.connect;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.network.packet.Packet;
import com.fenvolin.lib.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLHandshakeException;

import framework.host.HostAddress;
import framework.link2.LinkLogger;

public class TcpConnection extends Connection2 {
    private Socket socket;
    protected InputStream input;
    protected OutputStream output;
    private TcpSocketWriter writer;
    private TcpSocketReader reader;
    private boolean connected = false;
    // 连接是否关闭。
    private volatile boolean closed = false;

    public TcpConnection(Context context, HostAddress config) {
        super(context, config);
    }

    @Override
    protected void doConnect() throws LinkException {
        // The socket must open first, because the reader and writer copy input and output in their
        // constructors and start their threads at once.
        openSocket();
        if (reader == null || writer == null) {
            writer = new TcpSocketWriter(this);
            reader = new TcpSocketReader(this);
        }
        connected = true;
    }

    @Override
    public boolean isConnected() {
        return connected && !isClosed();
    }

    protected boolean isClosed() {
        return closed;
    }

    @Override
    protected void doSend(Packet packet) {
        try {
            writer.enqueue(packet);
        } catch (Exception e) {
            onIoError(e);
        }
    }

    private void openSocket() throws LinkException {
        try {
            long timeBeginCreateSocket = SystemClock.elapsedRealtime();
            socket = TlsCertHelper.createTlsSocket(getContext());
            socket.setKeepAlive(true);
            // A zero timeout makes reads block without limit, so the reader thread only leaves a
            // blocked read when the socket is closed or fails.
            socket.setSoTimeout(0);
            socket.connect(new InetSocketAddress(getHost(), getPort()), getTimeout());
            long time = SystemClock.elapsedRealtime() - timeBeginCreateSocket;
            LinkLogger.info("[time monitor]-create socket(" + getHost() + ":" + getPort() + ") spent time:" + time);
            InputStream socketIn = socket.getInputStream();
            OutputStream socketOut = socket.getOutputStream();
            output = new BufferedOutputStream(socketOut);
            input = new BufferedInputStream(socketIn);
            closed = false;
        } catch (SSLHandshakeException e) {
            IoUtils.closeQuietly(socket);
            TlsCertHelper.downloadCert(getContext());
            throw new LinkException(e);
        } catch (LinkException.TLSSocketException e) {
            IoUtils.closeQuietly(socket);
            TlsCertHelper.downloadCert(getContext());
            throw e;
        } catch (Exception e) {
            IoUtils.closeQuietly(socket);
            throw new LinkException(e);
        }
    }

    /**
     * Reader and writer can both fail. doDisconnect nulls them, so only the first error to take
     * the lock disconnects and reports; later calls find both null and do nothing.
     */
    protected synchronized void onIoError(Exception e) {
        if ((reader != null && !reader.isStopped()) || (writer != null && !writer.isStopped())) {
            doDisconnect();
            handleError(e);
        }
    }

    @Override
    protected synchronized void doDisconnect() {
        if (reader != null) {
            reader.stop();
            reader = null;
        }
        if (writer != null) {
            writer.stop();
            writer = null;
        }
        try {
            socket.close();
            socket = null;
        } catch (Exception e) {
            LinkLogger.error("shutdown error", e);
        }
        closed = true;
        connected = false;
        input = null;
        output = null;
    }
}
