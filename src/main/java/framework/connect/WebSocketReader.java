package framework.connect;

import com.fenvolin.lib.link.network.packet.Packet;
import com.fenvolin.lib.link.network.packet.PacketDispatcher;

import framework.link.PacketBuffer;
import framework.link2.LinkLogger;

import okio.ByteString;

/**
 * Decodes the binary messages of a WebSocket connection into packets (a 24 byte header, then the
 * body) and hands them to the packet dispatcher.
 */
class WebSocketReader {
    private static final int HEADER_LENGTH = 24;
    private static final int MAGIC = 538968870;
    private static final int MAX_BODY = 1048576;

    private final WebSocketConnection connection;
    private volatile boolean stopped = false;

    WebSocketReader(WebSocketConnection connection) {
        this.connection = connection;
    }

    public void dispatch(ByteString bytes) {
        if (isStopped() || bytes == null) {
            return;
        }
        try {
            byte[] data = bytes.toByteArray();
            if (data.length < HEADER_LENGTH) {
                throw new RuntimeException("packet shorter than its header: " + data.length);
            }
            PacketBuffer headerBuffer = new PacketBuffer(HEADER_LENGTH);
            headerBuffer.putBytesRange(data, 0, HEADER_LENGTH);
            Packet packet = new Packet();
            packet.decode(headerBuffer);
            if (packet.magic != MAGIC) {
                throw new RuntimeException("magic number is wrong");
            }
            int length = packet.length;
            if (length > MAX_BODY) {
                throw new RuntimeException("receive packet too large");
            }
            if (length > 0) {
                if (data.length < HEADER_LENGTH + length) {
                    throw new RuntimeException("Can't read the complete data, readCount:["
                            + (data.length - HEADER_LENGTH) + "] responseDataLength:[" + length + "]");
                }
                packet.body = ByteString.of(data, HEADER_LENGTH, length);
            }
            PacketDispatcher dispatcher = PacketDispatcher.getInstance();
            if (dispatcher != null) {
                dispatcher.dispatch(packet);
            }
            LinkLogger.debug("receive packet, info [" + packet + "]");
        } catch (Exception e) {
            LinkLogger.error("websocket packet reader error", e);
            connection.handleError(e);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
    }
}
