package melrelor.key;

import android.text.TextUtils;

import com.fenvolin.lib.im.packet.Packet;

import melrelor.filter.PacketFilter;

/**
 * 按子命令匹配，如服务端推来的 "kickout"
 */
public class SubCmdKey implements PacketFilter {
    private final String subCmd;

    public SubCmdKey(String subCmd) {
        this.subCmd = subCmd;
    }

    @Override
    public boolean accept(Packet packet) {
        return packet != null && TextUtils.equals(packet.mSubCmd, subCmd);
    }
}
