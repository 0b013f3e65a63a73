package framework.connect;

import com.fenvolin.lib.link.network.packet.Packet;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import framework.link2.LinkLogger;

import okio.ByteString;

/**
 * Sends the packets queued on a WebSocket connection, in order, from its own thread; each packet
 * goes out as one binary message.
 */
class WebSocketWriter {
    private final WebSocketConnection connection;
    private final BlockingQueue<Packet> queue = new ArrayBlockingQueue<>(500, true);
    private volatile boolean stopped = false;

    WebSocketWriter(WebSocketConnection connection) {
        this.connection = connection;
        Thread thread = new Thread("WebSocketPacketWriter(" + connection.connectionId + ")") {
            @Override
            public void run() {
                writeLoop();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public void enqueue(Packet packet) {
        try {
            queue.put(packet);
        } catch (Exception e) {
            LinkLogger.error("put send packet queue error : ", e);
        }
    }

    private void writeLoop() {
        try {
            while (!isStopped()) {
                Packet packet = queue.take();
                if (isStopped()) {
                    break;
                }
                send(packet);
            }
        } catch (InterruptedException e) {
            LinkLogger.debug("websocket writer interrupted");
        } catch (Exception e) {
            LinkLogger.error("packet write error", e);
            if (!isStopped()) {
                connection.handleError(e);
            }
        }
        queue.clear();
    }

    private void send(Packet packet) {
        if (connection.webSocket == null || !connection.webSocket.send(ByteString.of(packet.encode()))) {
            throw new IllegalStateException("websocket closed, packet [" + packet + "] not sent");
        }
        LinkLogger.debug("send a packet, packet [:" + packet + "]");
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
        queue.offer(new Packet());
    }
}
