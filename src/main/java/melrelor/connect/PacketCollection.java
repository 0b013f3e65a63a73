package melrelor.connect;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.util.ImLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import melrelor.filter.PacketFilter;

/**
 * Bounded queue of packets accepted by a filter. When full, the oldest packets are dropped.
 */
public class PacketCollection {

    private PacketDispatcher dispatcher;
    private PacketFilter filter;
    private BlockingQueue<Packet> queue;
    private boolean started = false;

    public PacketCollection(PacketDispatcher dispatcher, PacketFilter filter) {
        // The default capacity is 5000 packets.
        this(dispatcher, filter, 5000);
    }

    protected PacketCollection(PacketDispatcher dispatcher,
                               PacketFilter filter, int maxSize) {
        this.dispatcher = dispatcher;
        this.filter = filter;
        queue = new ArrayBlockingQueue<Packet>(maxSize);
    }

    /**
     * Removes this collection from its dispatcher, only once.
     */
    public void start() {
        if (!started) {
            started = true;
            dispatcher.removeCollection(this);
        }
    }

    /**
     * Returns the next result or <tt>null</tt> if there are no more
     * results. Note that this method will not block to wait for results. If there
     * are no results when this method has been called, <tt>null</tt> will be
     * returned immediately.
     *
     * @return the next result or <tt>null</tt> if there are no more results.
     */
    public Packet poll() {
        return queue.poll();
    }

    /**
     * Returns the next available result packet. The method call will block (not
     * return) until a packet is available or the <tt>timeout</tt> has elapased. If
     * the timeout elapses without a result, <tt>null</tt> will be returned.
     *
     * @param timeout the amount of time to wait for the next available result.
     * @return the next available packet.
     */
    public Packet pollWithTimeout(long timeout) {
        Packet p = null;
        try {
            // Timeout is in milliseconds. An interrupt is logged and returns null.
            p = queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            ImLog.debug("packetCollection nextResult fail");
        }
        return p;
    }

    /**
     * Blocks with no timeout until a packet arrives.
     */
    public Packet take() throws InterruptedException {
        return queue.take();
    }

    /**
     * Tests whether or not this filter matches the result and processes it
     * if it does.
     *
     * @param result the packet to test the filter against.
     */
    public void offer(Packet result) {
        if (result == null) {
            return;
        }
        // A null filter accepts every packet.
        if (filter == null || filter.accept(result)) {
            // If the queue is full, heads are removed until the new packet fits, so the newest
            // packets are kept.
            while (!queue.offer(result)) {
                queue.poll();
            }
        }
    }
}
