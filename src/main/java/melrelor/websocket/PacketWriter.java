/*
 * Queues outgoing Packet2 objects and writes them to the owning TcpConnection's output stream on a
 * daemon thread started by the constructor. enqueue adds to a fair queue bounded at 500 and wakes
 * the writer through the queue's own monitor. takePacket polls under that monitor and waits while
 * the queue is empty. After stop(), the loop drains the remaining packets, then flushes and closes
 * the stream. A write failure while running is reported to owner.handleError.
 */
package melrelor.websocket;

import com.fenvolin.lib.link.network.packet.Packet2;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import melrelor.linkutil.LinkLog;

class PacketWriter {
    
    private final BlockingQueue<Packet2> queue;
    private Thread thread;
    private TcpConnection owner;
    private OutputStream output;
    private volatile boolean stopped = false;

    public PacketWriter(final TcpConnection conn) {
        // Capacity 500 with fair ordering; when the queue is full, put blocks the calling thread
        // until the writer takes a packet.
        this.queue = new ArrayBlockingQueue<>(500, true);
        this.owner = conn;
        this.output = conn.output;
        this.thread = new Thread("\u200bcom.fenvolin.lib.link.network.connect.TCPSocketWriter$1") {
            @Override
            public void run() {
                writeLoop();
            }
        };

        thread.setName(ShadowThread.makeThreadName("ConnectPacketWriter(" + conn.getId() + ")", "\u200bcom.fenvolin.lib.link.network.connect.TCPSocketWriter"));
        thread.setDaemon(true);
        ShadowThread.setThreadName(thread, "\u200bcom.fenvolin.lib.link.network.connect.TCPSocketWriter").start();
    }

    /**
     * For forwarding packets to the queue thread.
     */
    public void enqueue(Packet2 packet) {
        try {
            queue.put(packet);
        } catch (Exception e) {
            // An interrupt during put is logged and the packet is dropped.
            LinkLog.error("put send packet queue error : ", e);
            return;
        }

        // The writer waits on the queue object's own monitor rather than the queue's internal
        // condition, so this explicit notify is what wakes takePacket.
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    private void writeLoop() {
        Exception ex = null;
        try {
            while (!isStopped()) {

                LinkLog.debug("ready to send next packet");
                Packet2 packet = takePacket();
                if (packet != null) {
                    byte[] data = packet.toByteArray();
                    output.write(data);
                    String packetInfo = "send a packet, packet [:" + packet.toString() + "]";
                    LinkLog.debug(packetInfo);
                    // Flushes only when nothing more is queued, so a burst of packets leaves in
                    // one buffered write.
                    if(queue.isEmpty()){
                        output.flush();
                    }
                }
            }

            try {
                // Reached only after stop(), so packets queued before the stop are still written
                // before the stream closes.
                while (!queue.isEmpty()) {
                    Packet2 packet = queue.remove();
                    byte[] data = packet.toByteArray();
                    output.write(data);
                }
                output.flush();
            } catch (Exception e) {
                LinkLog.error("clear send packet queue error : ", e);
            }
            queue.clear();
            try {
                output.close();
            } catch (Exception e) {
                LinkLog.error("close send packet outstream error : ", e);
            }
        } catch (Exception e) {
            ex = e;
            LinkLog.error("packet write error",e);
        }

        if (ex != null) {
            if (!isStopped() || owner.isClosed()) {
                owner.handleError(ex);
                LinkLog.error("write packets error", ex);
            }
        }
    }

    /**
     * Returns null only once stopped. The stopped check and the wait both happen under the lock,
     * and stop() and enqueue notify under that same lock, so neither wake-up can slip in between
     * the check and the wait.
     */
    private Packet2 takePacket() {
        Packet2 packet = null;

        while (!isStopped()) {
            try {
                synchronized (queue) {
                    if ((packet = queue.poll()) != null) {
                        break;
                    }
                    if (!isStopped()) {
                        queue.wait();
                    }
                }
            } catch (Exception e) {
                // An interrupt while waiting is logged and the loop tries again.
                LinkLog.error("write queue wait Exception", e);
            }
        }
        return packet;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        this.stopped = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }
}
