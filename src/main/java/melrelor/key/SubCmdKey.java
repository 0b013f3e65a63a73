package melrelor.key;

import com.fenvolin.lib.im.packet.Packet;

import melrelor.filter.PacketFilter;

/**
 * Accepts packets of one sub-command.
 */
public class SubCmdKey implements PacketFilter {
    private final String subCmd;

    public SubCmdKey(String subCmd) {
        this.subCmd = subCmd == null ? "" : subCmd;
    }

    @Override
    public boolean accept(Packet packet) {
        return packet != null && subCmd.equals(packet.mSubCmd == null ? "" : packet.mSubCmd);
    }
}
