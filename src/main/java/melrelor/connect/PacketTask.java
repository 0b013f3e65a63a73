/*
 * Runnable that hands one packet to every processor registered in the current dispatcher when it
 * runs.
 */
package melrelor.connect;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.util.ImLog;

class PacketTask implements Runnable {

    private Packet packet;

    public PacketTask(Packet packet) {
        this.packet = packet;
    }

    @Override
    public void run() {
        for (PacketDispatcher.ProcessorEntry p : PacketDispatcher.getInstance().processors.values()) {
            try {
                p.process(packet);
            } catch (Exception e) {
                ImLog.error("process packet(" + packet.mSubCmd + ") error", e);
            }
        }
    }
}
