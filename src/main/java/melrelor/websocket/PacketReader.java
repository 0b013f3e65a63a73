/*
 * Reads framed packets from the owning TcpConnection's input stream on a daemon thread until
 * stopped. Each frame is a 24-byte header parsed into a Packet2, followed by orgLength payload
 * bytes when that length is positive. The finished packet goes to the PacketProcessor singleton.
 * Any read or parse failure ends the loop and is reported through owner.handleError, which
 * disconnects and stops this reader. The thread starts in the constructor, so the owner's input
 * must already be open when the reader is built.
 */
package melrelor.websocket;

import android.os.SystemClock;

import com.fenvolin.lib.link.network.packet.Packet2;
import com.fenvolin.lib.link.network.packet.PacketProcessor;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.io.InputStream;

import okio.ByteString;

import melrelor.link.PacketBuffer;
import melrelor.linkutil.LinkLog;

class PacketReader {
    private TcpConnection owner;
    private Thread thread;
    private InputStream input;
    /**
     * Volatile because stop() runs on another thread while readLoop polls this flag.
     */
    private volatile boolean stopped = false;

    private void readLoop() {
        Exception exception = null;
        try {
            while (!isStopped()) {
                // A fresh 24-byte buffer per frame, matching the fixed header size read just
                // below.
                PacketBuffer buffer = new PacketBuffer(24);
                byte[] header = new byte[24];
                LinkLog.debug("ready to read cs header");
                readFully(header);
                buffer.putBytes(header);

                Packet2 packet = new Packet2();
                packet.parseFrom(buffer);
                // A header with any other magic number means the stream is out of step, so the
                // loop ends with an error.
                if (packet.magicNum != 538968870) {
                    handlePacket(packet);
                    throw new RuntimeException("magic number is wrong");
                }

                int packetLen = packet.orgLength;
                LinkLog.debug("receive cs header:[" + packet.describe() + "]");
                if (packetLen > 0) {
                    // Lengths above 1048576 bytes (1 MiB) are rejected before allocation, so a
                    // corrupt header cannot force a huge array.
                    if (packetLen > 1048576) {
                        throw new RuntimeException("receive packet too large");
                    }
                    byte[] dataBuf = new byte[packetLen];
                    readFully(dataBuf);
                    if (packetLen != packetLen) {
                        throw new RuntimeException("Can't read the complete data，readCount:[" + packetLen
                                + "] responseDataLength:[" + packetLen + "]");
                    }
                    packet.payload = ByteString.of(dataBuf);
                }

                dispatch(packet);
                LinkLog.debug("receive packet, info [" + packet.toString() + "]");
            }
        } catch (Exception e) {
            exception = e;
            LinkLog.error("packet reader error",e);
        }

        if (exception != null) {
            // After stop() a failing read is expected once the socket closes, so the error is
            // reported only when the reader was not stopped or the owner is already marked closed.
            if (!isStopped() || owner.isClosed()) {
                LinkLog.error("receive message error", exception);
                owner.handleError(exception);
            }

            LinkLog.error("packet reader shutdown");
        }
        }

    /**
     * 从input流中读取数据
     */
    private void readFully(byte[] buffer) throws Exception {

        // Loops because InputStream.read may return fewer bytes than asked; a 24-byte header can
        // arrive as 10 then 14 bytes. End of stream (-1) becomes an exception. The socket timeout
        // is 0, so each read blocks until data arrives.
        long time = SystemClock.elapsedRealtime();
        int nread = 0;
        while (true) {
            int readCount = input.read(buffer, nread, buffer.length - nread);
            if (readCount == -1) {
                throw new RuntimeException("socket closed by server");
            }

            nread += readCount;
            if (nread >= buffer.length) {
                break;
            }
        }
        time = SystemClock.elapsedRealtime() - time;
        LinkLog.info("read data spent time:" + time);
    }

    private void dispatch(Packet2 packet) {
        if (packet == null) {
            return;
        }

        // When getInstance returns null, the packet is discarded.
        PacketProcessor dispatcher = PacketProcessor.getInstance();
        if (dispatcher != null) {
            dispatcher.dispatch(packet);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop(){
        stopped = true;
    }

    private  void handlePacket(Packet2 packet){

        if(owner == null){

        }

    }

    public PacketReader(TcpConnection connection) {
        this.owner = connection;
        // Captures the owner's input stream now, so the connection must have opened its socket
        // before creating the reader.
        this.input = connection.input;
        thread = new Thread("\u200bcom.fenvolin.lib.link.network.connect.TCPSocketReader$1") {
            @Override
            public void run() {
                readLoop();
            }
        };
        thread.setName(ShadowThread.makeThreadName("ConnectPacketReader(" + owner.getId() + ")", "\u200bcom.fenvolin.lib.link.network.connect.TCPSocketReader"));
        // Daemon, so a thread blocked in read does not keep the process alive.
        thread.setDaemon(true);
        ShadowThread.setThreadName(thread, "\u200bcom.fenvolin.lib.link.network.connect.TCPSocketReader").start();
    }
    }
