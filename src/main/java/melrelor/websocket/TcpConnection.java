/*
 * Implements BaseConnection over a TLS socket from TlsSocketFactory, with a PacketReader thread
 * and a PacketWriter thread carrying the traffic. doConnect opens the socket and wraps its streams
 * in buffered streams before creating the writer and reader, because both capture the streams in
 * their constructors. doSend only queues a packet for the writer. Errors from either thread arrive
 * at handleError, which tears the connection down and reports through BaseConnection.onError.
 * doDisconnect stops both threads, closes the socket and marks the connection closed.
 */
package melrelor.websocket;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.network.packet.Packet2;
import com.fenvolin.lib.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLHandshakeException;

import melrelor.link2.ServerAddress;
import melrelor.linkutil.LinkLog;

public class TcpConnection extends BaseConnection {

    private Socket socket;
    private PacketWriter writer;
    private PacketReader reader;
    private boolean connected = false;
    /**
     * Volatile because the reader and writer threads read it through isClosed, while only
     * doConnect and doDisconnect change connected.
     */
    private volatile boolean closed = false;

    protected InputStream input;
    protected OutputStream output;

    @Override
    public boolean isConnected() {
        return connected && !isClosed();
    }

    protected boolean isClosed() {
        return closed;
    }

    @Override
    protected void doSend(Packet2 packet) {

        try {
            writer.enqueue(packet);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void doConnect() throws LinkException {
        openSocket();
        // Threads are created only when one is missing; doDisconnect clears both, so each new
        // connect after a disconnect gets a fresh pair.
        if (reader == null || writer == null) {
            writer = new PacketWriter(this);
            reader = new PacketReader(this);
        }
        connected = true;
    }

    @Override
    protected synchronized void doDisconnect() {
            if(reader !=null){
                reader.stop();
                reader = null;
            }if(writer!=null){
                writer.stop();
                writer = null;
            }


            try {
                // Closing the socket unblocks the reader's pending read. Any error it reports
                // afterwards reaches handleError with both thread fields already null, so it
                // returns without tearing down again.
                socket.close();
                socket = null;
            } catch (Exception e) {
                LinkLog.error("shutdown error",e);
            }

            closed = true;
            connected = false;
            input = null;
            output = null;

    }

    public TcpConnection(Context context, ServerAddress config) {
        super(context, config);
    }

    private void openSocket() throws LinkException {
        long time = SystemClock.elapsedRealtime();
        try {

            socket = TlsSocketFactory.createSocket2(getContext());

            socket.setKeepAlive(true);
            // A read timeout of 0 lets the reader block indefinitely between packets; only the
            // connect call below uses getTimeout().
            socket.setSoTimeout(0);

            socket.connect(
                    new InetSocketAddress(getHost(), getPort()),
                    getTimeout());
            time = SystemClock.elapsedRealtime() - time;
            LinkLog.info("[time monitor]-create socket(" + getHost() + ":" + getPort() + ") spent time:" + time);

            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();

            output = new BufferedOutputStream(out);
            input = new BufferedInputStream(in);
            closed = false;

        } catch (SSLHandshakeException e) {
            IoUtils.closeQuietly(socket);
            // After a handshake failure the stored certificate is fetched again before rethrowing,
            // so the next connect attempt loads the new file.
            TlsSocketFactory.downloadCert(getContext());
            throw new LinkException(e);
        } catch (LinkException.TLSSocketException e) {
            IoUtils.closeQuietly(socket);
            TlsSocketFactory.downloadCert(getContext());
            throw e;
        } catch (Exception e) {
            IoUtils.closeQuietly(socket);
            throw new LinkException(e);
        }
    }

    protected synchronized void handleError(Exception e){

        // Returns early when both threads are absent or stopped, which is the state after
        // doDisconnect; of two threads failing at once, only the first triggers teardown and
        // onError.
        if (reader == null || reader.isStopped()) {
            if (writer == null || writer.isStopped()) {
                return;
            }
        }
        // Calls doDisconnect directly rather than disconnect, so SessionManager.disconnect is not
        // called here; onError reports through SessionManager.onConnectError instead.
        doDisconnect();
        onError(e);
    }

}
