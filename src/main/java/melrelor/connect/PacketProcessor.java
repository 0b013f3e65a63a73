/*
 * Consumer of one packet, which may throw IOException.
 */
package melrelor.connect;

import com.fenvolin.lib.im.packet.Packet;

import java.io.IOException;

public interface PacketProcessor {
    void process(Packet packet) throws IOException;
}
