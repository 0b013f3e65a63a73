package melrelor.key;

import com.fenvolin.lib.im.packet.Packet;

import melrelor.filter.PacketFilter;

/**
 * Accepts the reply to one request: the packet that carries the same packet number.
 */
public class PacketNumberKey implements PacketFilter {
    private final int packetNum;

    public PacketNumberKey(int packetNum) {
        this.packetNum = packetNum;
    }

    @Override
    public boolean accept(Packet packet) {
        return packet != null && packet.mPacketNum == packetNum;
    }
}
