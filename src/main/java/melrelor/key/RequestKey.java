package melrelor.key;

import com.fenvolin.lib.im.packet.Packet;

import melrelor.filter.PacketFilter;

/**
 * 一次请求的回包：序号与子命令都对上才算
 */
public class RequestKey implements PacketFilter {
    private final PacketFilter[] keys;

    public RequestKey(PacketFilter... keys) {
        this.keys = keys;
    }

    @Override
    public boolean accept(Packet packet) {
        for (PacketFilter key : keys) {
            if (!key.accept(packet)) {
                return false;
            }
        }
        return true;
    }
}
