package framework.connect;

import android.os.SystemClock;

import com.fenvolin.lib.link.network.packet.Packet;
import com.fenvolin.lib.link.network.packet.PacketDispatcher;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.io.InputStream;

import framework.link.PacketBuffer;
import framework.link2.LinkLogger;

import okio.ByteString;

class TcpSocketReader {
    private Thread thread;
    private InputStream input;
    private TcpConnection connection;
    private volatile boolean stopped = false;

    public TcpSocketReader(TcpConnection conn) {
        this.connection = conn;
        // The stream is captured once here, so a reconnect needs a new reader; TcpConnection
        // creates one after doDisconnect has nulled this one.
        this.input = conn.input;
        this.thread = new Thread("\u200bcom.fenvolin.lib.link.network.connect.TCPSocketReader$1") {
            @Override
            public void run() {
                readLoop();
            }
        };
        thread.setName(ShadowThread.makeThreadName("ConnectPacketReader(" + this.connection.getConnectionId() + ")", "\u200bcom.fenvolin.lib.link.network.connect.TCPSocketReader"));
        // Daemon status keeps a reader blocked on the socket from holding the process open.
        thread.setDaemon(true);
        ShadowThread.setThreadName(thread, "\u200bcom.fenvolin.lib.link.network.connect.TCPSocketReader").start();
    }

    private void readLoop() {
        int responseDataLength = 0;
        Packet packet = null;
        try {
            while (!isStopped()) {
                //1. 解析出包大小
                PacketBuffer headerBuffer = new PacketBuffer(24);
                byte[] headerData = new byte[24];
                LinkLogger.debug("ready to read cs header");
                readFully(headerData);
                headerBuffer.putBytes(headerData);
                packet = new Packet();
                packet.decode(headerBuffer);
                // A header without the expected magic value ends the loop with an exception, which
                // disconnects the link instead of dispatching the packet.
                if (packet.magic != 538968870) {
                    checkConnection(packet);
                    throw new RuntimeException("magic number is wrong");
                }
                // A zero or negative length leaves the body unset and dispatches the header-only
                // packet. A length above 1048576 bytes (1 MiB), for example 2000000, throws before
                // any buffer is allocated.
                responseDataLength = packet.length;
                LinkLogger.debug("receive cs header:[" + packet.headerInfo() + "]");
                // 2. 解析包体
                if (responseDataLength > 0) {
                    // 数据包大小不能超过1M
                    if (responseDataLength > 1048576) {
                        throw new RuntimeException("receive packet too large");
                    }
                    byte[] responseData = new byte[responseDataLength];
                    // 4. 读收到的包
                    readFully(responseData);
                    if (responseData.length != responseDataLength) {
                        throw new RuntimeException("Can't read the complete data，readCount:[" + responseData.length + "] responseDataLength:[" + responseDataLength + "]");
                    }
                    packet.body = ByteString.of(responseData);
                }
                dispatch(packet);
                LinkLogger.debug("receive packet, info [" + packet.toString() + "]");
            }
        } catch (Exception e) {
            LinkLogger.error("packet reader error", e);
            // After stop, doDisconnect closes the socket under a blocked read, so the resulting
            // exception lands here; onIoError then finds the reader and writer already cleared and
            // does nothing.
            if (!isStopped() || connection.isClosed()) {
                LinkLogger.error("receive message error", e);
                connection.onIoError(e);
            }
            LinkLogger.error("packet reader shutdown");
        }
    }

    /**
     * 读取数据字节直到buf的长度为止，如果buf一直都填不满的话就会等待。
     *
     * @param buf 需要填充的buf数组
     * @throws Exception 读取出错或套接字被服务端关闭
     */
    private void readFully(byte[] buf) throws Exception {
        long timeBeginReadData = SystemClock.elapsedRealtime();
        int left = buf.length;
        int pos = 0;
        // read may return fewer bytes than asked. With a 24-byte buffer and a first read of 10,
        // pos becomes 10 and the next read asks for the remaining 14.
        while (pos < buf.length) {
            int len = input.read(buf, pos, left);
            // -1 marks end of stream, which readLoop treats like any other read failure.
            if (len == -1) {
                throw new RuntimeException("socket closed by server");
            }
            left -= len;
            pos += len;
        }
        long time = SystemClock.elapsedRealtime() - timeBeginReadData;
        LinkLogger.info("read data spent time:" + time);
    }

    private void dispatch(Packet packet){
        if (packet != null){
            PacketDispatcher dispatcher = PacketDispatcher.getInstance();
            if (dispatcher != null){
                dispatcher.dispatch(packet);
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only sets the flag; a read that is already blocked returns only when the socket closes.
     */
    public void stop() {
        this.stopped = true;
    }

    private void checkConnection(Packet packet) {
        if (connection == null) {
            return;
        }
    }
}
