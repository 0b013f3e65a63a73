/*
 * Keeps the two kinds of packet consumers in one replaceable static instance. PacketCollections
 * buffer matching packets for polling, and PacketProcessors are run for each packet by PacketTask.
 * Both containers are concurrent, so they can change while ConnectHandler's threads iterate over
 * them. resetInstance swaps in an empty dispatcher; code holding the old one keeps working but
 * gets no further packets.
 */
package melrelor.connect;

import com.fenvolin.lib.im.packet.Packet;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import melrelor.filter.PacketFilter;

/**
 * 服务请求派遣处理器
 */
public class PacketDispatcher {
    private static PacketDispatcher instance = new PacketDispatcher();
    public final Collection<PacketCollection> connCollections =
            new ConcurrentLinkedQueue<PacketCollection>();
    /**
     * Keyed by the processor itself, so registering the same processor again replaces its filter
     * instead of adding a second entry.
     */
    public final Map<PacketProcessor, ProcessorEntry> processors =
            new ConcurrentHashMap<PacketProcessor, ProcessorEntry>();

    public static PacketDispatcher getInstance() {
        return instance;
    }

    public static PacketDispatcher resetInstance() {
        instance = new PacketDispatcher();
        return instance;
    }

    public PacketCollection createCollection(PacketFilter filter) {
        PacketCollection collection = new PacketCollection(this, filter);
        connCollections.add(collection);
        return collection;
    }

    public Collection<PacketCollection> getCollections() {
        return connCollections;
    }

    public void removeCollection(PacketCollection filter) {
        connCollections.remove(filter);
    }

    public void register(PacketProcessor processor, PacketFilter filter) {
        if (processor == null) {
            return;
        }
        ProcessorEntry entry = new ProcessorEntry(processor, filter);
        processors.put(processor, entry);
    }

    public void unregister(PacketProcessor processor) {
        processors.remove(processor);
    }

    public void clear() {
        // Removes processors only; collections stay registered.
        processors.clear();
    }

    public static class ProcessorEntry {
        private PacketProcessor processor;
        private PacketFilter filter;

        public ProcessorEntry(PacketProcessor processor, PacketFilter filter) {
            this.processor = processor;
            this.filter = filter;
        }

        public void process(Packet packet) throws Exception {
            // A null filter accepts every packet.
            if (filter == null || filter.accept(packet)) {
                processor.process(packet);
            }
        }
    }
}
