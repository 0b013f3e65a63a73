package melrelor.filter;

import com.fenvolin.lib.im.packet.Packet;

/**
 * Picks the incoming chat packets that a collection or processor wants.
 */
public interface PacketFilter {
    boolean accept(Packet packet);
}
