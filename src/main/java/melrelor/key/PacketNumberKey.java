package melrelor.key;

import com.fenvolin.lib.im.packet.Packet;

import melrelor.filter.PacketFilter;

/**
 * 按包序号匹配：回包带着请求包的序号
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
