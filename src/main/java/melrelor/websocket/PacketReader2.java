/*
 * Parses incoming WebSocket frames on a dedicated daemon thread started in the constructor. The
 * socket side calls enqueue with each received ByteString. readLoop blocks in poll until data
 * arrives or stop() is called. parsePacket then decodes a 24-byte header into a Packet2, checks
 * its magic number, copies the body and hands the packet to PacketProcessor. After stop, frames
 * still queued are parsed before the thread exits; an exception ends the thread and may be
 * reported to the owning WebSocketConnection.
 */
package melrelor.websocket;

import com.fenvolin.lib.link.network.packet.Packet2;
import com.fenvolin.lib.link.network.packet.PacketProcessor;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import okio.ByteString;

import melrelor.link.PacketBuffer;
import melrelor.linkutil.LinkLog;

/**
 * 读取协程
 */

class PacketReader2 {

    private Thread readerThread;
    private volatile boolean stopped = false;
    private WebSocketConnection owner;
    /**
     * Fair, bounded to 500 frames.
     */
    private final BlockingQueue<ByteString> queue = new ArrayBlockingQueue<>(500, true);

    public PacketReader2(WebSocketConnection owner) {
        this.owner = owner;

        readerThread = new Thread("\u200bcom.fenvolin.lib.link.network.connect.WSSocketReader$1") {
            @Override
            public void run() {
                readLoop();
            }
        };
        readerThread.setName(ShadowThread.makeThreadName("ConnectPacketReader(" + owner.getId() + ")",
                "\u200bcom.fenvolin.lib.link.network.connect.WSSocketReader"));
        readerThread.setDaemon(true);
        // The thread starts inside the constructor. readLoop uses only the queue and owner, and
        // both are assigned before this point.
        ShadowThread.setThreadName(readerThread, "\u200bcom.fenvolin.lib.link.network.connect.WSSocketReader").start();
    }

    public void enqueue(ByteString data) {
        try {
            // put blocks the caller while 500 frames are waiting; if interrupted, the frame is
            // logged and dropped.
            queue.put(data);
        } catch (Exception e) {
            LinkLog.error("添加收到的数据出错: ", e);
            return;
        }
        // notifyAll on the queue's monitor wakes a reader parked in poll's wait(); the
        // BlockingQueue's own locking does not do this.
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    private void readLoop() {
        try {
            // Any exception from parsing escapes this loop to the outer catch and ends the reader
            // thread, so later frames are not parsed.
            while (!isStopped()) {
                LinkLog.debug("准备解析一个新的收到的消息");
                ByteString data = poll();
                if (data != null) {
                    parsePacket(data);
                }
            }

            try {
                // After stop, the remaining frames are parsed in order, so data received before
                // stop still reaches dispatch.
                while (!queue.isEmpty()) {
                    ByteString ele = queue.remove();
                    parsePacket(ele);
                }
            } catch (Exception e) {
                LinkLog.error("清空接收包队列异常: ", e);
            }

            queue.clear();

        } catch (Exception e) {
            LinkLog.error("解析接收数据包异常: ", e);
            // The error goes to the owner when the reader was not stopped, or when the owner is
            // closed.
            if (!isStopped() || owner.isClosed()) {
                owner.handleError(e);
            }
        }
    }

    private void parsePacket(ByteString data) {
        byte[] byteResult = data.toByteArray();

        Packet2 pkt = new Packet2();
        // 解析 header
        LinkLog.debug("准备解析 CSHeader 数据");
        {
            // The header is a fixed 24 bytes. A frame shorter than that makes arraycopy throw,
            // which ends the read loop.
            PacketBuffer headerBuff = new PacketBuffer(24);
            int headerSize = 24;
            byte[] header = new byte[headerSize];
            System.arraycopy(byteResult, 0, header, 0, headerSize);
            headerBuff.putBytes(header);
            pkt.parseFrom(headerBuff);
        }
        // A header whose magicNum differs from the expected constant is rejected with a
        // RuntimeException.
        if (pkt.magicNum != 538968870) {
            discardPacket(pkt);
            throw new RuntimeException("数据包协议校验错误");
        }
        LinkLog.debug("解析 CSHeader 数据完成: " + pkt.describe());
        int orgLength = pkt.orgLength;
        // 接收数据
        if (orgLength > 0) {
            // Bodies over 1048576 bytes are rejected. The body is copied from bytes 24 to
            // 24+orgLength, so orgLength 100 needs a frame of at least 124 bytes. A value of 0 or
            // less leaves payload unset.
            if (orgLength > 1048576) {
                throw new RuntimeException("接受的数据包过大: " + orgLength);
            }

            int headerLen = 24;
            byte[] body = new byte[orgLength];
            System.arraycopy(byteResult, headerLen, body, 0, orgLength);
            pkt.payload = ByteString.of(body);
        }

        dispatch(pkt);
    }

    // 事件分发处理
    private void dispatch(Packet2 pkt) {
        if (pkt != null) {
            PacketProcessor dispatcher = PacketProcessor.getInstance();
            if (dispatcher != null) {
                dispatcher.dispatch(pkt);
            }
        }
    }

    private void discardPacket(Packet2 pkt) {
        if (owner == null) {}
    }

    /**
     * Returns the next frame, or null once stopped. enqueue and stop notify under the same monitor
     * where the queue is rechecked before wait, so no wakeup is lost between the failed poll and
     * the wait.
     */
    private ByteString poll() {
        ByteString pkt = null;
        while (!isStopped()) {
            pkt = queue.poll();
            if (pkt != null) {
                break;
            }

            try {
                synchronized (queue) {
                    if (queue.isEmpty() && !isStopped()) {
                        queue.wait();
                    }
                }
            }catch (Exception e) {
                LinkLog.error("接收数据包等待异常", e);
            }
        }
        return pkt;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * The volatile flag is set before notifying, so a woken reader sees it and leaves poll.
     */
    public void stop() {
        this.stopped = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }

}
