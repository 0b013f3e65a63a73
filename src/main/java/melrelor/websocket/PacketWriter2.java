/*
 * Sends outgoing packets on a dedicated daemon writer thread started in the constructor. enqueue
 * adds a Packet2 to a bounded queue and wakes the thread. writeLoop takes packets one at a time
 * through poll, serialises each with toByteArray and sends it as a binary frame on the okhttp
 * WebSocket taken from the owner. After stop, packets still queued are sent before the thread
 * exits; any exception ends the thread and may be reported to the owner.
 */
package melrelor.websocket;

import com.fenvolin.lib.link.network.packet.Packet2;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import okhttp3.WebSocket;

import okio.ByteString;

import melrelor.linkutil.LinkLog;

//发送消息，各自开启
class PacketWriter2 {

    private Thread writerThread;
    private volatile boolean stopped = false;
    private final BlockingQueue<Packet2> queue = new ArrayBlockingQueue<>(500, true);

    private WebSocket socket;
    private WebSocketConnection owner;

    public PacketWriter2(WebSocketConnection owner) {
        this.owner = owner;
        // The socket is read once here, so owner.socket must already be set.
        this.socket = owner.socket;

        writerThread = new Thread("\u200bcom.fenvolin.lib.link.network.connect.WSSocketWriter$1") {
            @Override
            public void run() {
                writeLoop();
            }
        };
        writerThread.setName(ShadowThread.makeThreadName("ConnectPacketWriter(" + owner.getId() + ")",
                "\u200bcom.fenvolin.lib.link.network.connect.WSSocketWriter"));
        writerThread.setDaemon(true);
        ShadowThread.setThreadName(writerThread, "\u200bcom.fenvolin.lib.link.network.connect.WSSocketWriter").start();
    }

    public void enqueue(Packet2 pkt) {
        try {
            // put blocks the caller while 500 packets are waiting.
            queue.put(pkt);
        } catch (Exception e) {
            LinkLog.error("发送包添加到队列异常: ", e);
            return;
        }
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    private void writeLoop() {
        try {
            while (!isStopped()) {
                LinkLog.debug("准备发送一个新的包");
                Packet2 pkt = poll();//线程在此处等待
                // poll returns null only after stop, and write ignores null.
                write(pkt);
            }

            try {
                while (!queue.isEmpty()) {
                    // After stop, queued packets are still sent in order.
                    write(queue.remove());
                }
            } catch (Exception e) {
                LinkLog.error("清空发送包队列错误: ", e);
            }

            queue.clear();

        } catch (Exception e) {
            LinkLog.error("发送包错误", e);

            // The error goes to the owner when the writer was not stopped, or when the owner is
            // closed.
            if (!isStopped() || owner.isClosed()) {
                owner.handleError(e);
            }
        }
    }

    //发送消息
    private void write(Packet2 pkt) {

        if(pkt == null) {
            return;
        }

        byte[] pktByte = pkt.toByteArray();

        LinkLog.info("发送一个包 - start: " + pkt.toString());
        // okhttp's send queues the frame and returns at once; its boolean result is not checked
        // here.
        socket.send(ByteString.of(pktByte));
        LinkLog.debug("发送一个包 - end: " + ByteString.of(pktByte));
    }

    /**
     * The poll and the wait happen inside one synchronized block, so a notify from enqueue cannot
     * slip in between them; break leaves the monitor.
     */
    private Packet2 poll() {
        Packet2 pkt = null;
        while (!isStopped()) {
            try {
                synchronized (queue) {
                    pkt = queue.poll();
                    if (pkt != null) {
                        break;
                    }
                    if (!isStopped()) {
                        queue.wait();
                    }
                }
            }catch (Exception e) {
                LinkLog.error("发送包队列等待异常: ", e);
            }
        }
        return pkt;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }
}
