package melrelor.key;

import com.fenvolin.lib.im.packet.Packet;

import melrelor.filter.PacketFilter;

/**
 * Accepts a packet only when every one of its keys does.
 */
public class RequestKey implements PacketFilter {
    private final PacketFilter[] keys;

    public RequestKey(PacketFilter... keys) {
        this.keys = keys == null ? new PacketFilter[0] : keys;
    }

    @Override
    public boolean accept(Packet packet) {
        if (packet == null) {
            return false;
        }
        for (PacketFilter key : keys) {
            if (key != null && !key.accept(packet)) {
                return false;
            }
        }
        return true;
    }
}
