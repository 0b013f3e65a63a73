package melrelor.filter;

import com.fenvolin.lib.im.packet.Packet;

/**
 * 决定一个收到的包是否交给某个等待者或处理器
 */
public interface PacketFilter {
    boolean accept(Packet packet);
}
