package com.fenvolin.lib.im.request.tcp;

import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.packet.PacketConstants;
import com.fenvolin.lib.im.wire.msg.CMsgInputStatusReq;
import com.fenvolin.lib.im.wire.sys.CSysGetOfflineMsgReq;

import okio.ByteString;

/**
 * 长连接上的请求包
 */
public class TcpRequestFactory {

    /**
     * 拉一页系统离线消息；首轮 offset、now 为 0，之后带上一页回包里的值
     */
    public static Packet createSysOfflineRequest(long offset, long now) {
        CSysGetOfflineMsgReq.Builder builder = new CSysGetOfflineMsgReq.Builder();
        builder.offset = offset;
        builder.now = now;
        Packet packet = new Packet();
        packet.mCmdOfPBHeader = PacketConstants.ScopeName.MSG;
        packet.mSubCmd = PacketConstants.CmdName.GET_SYS_OFFLINE_MSG;
        packet.mContent = ByteString.of(builder.build().encode());
        return packet;
    }

    /**
     * 告诉对方 fromUid 的输入状态（InputStateManager 的 TYPE_*）
     */
    public static Packet createInputStateRequest(long fromUid, long toUid, int type) {
        CMsgInputStatusReq.Builder builder = new CMsgInputStatusReq.Builder();
        builder.fromUid = fromUid;
        builder.toUid = toUid;
        builder.type = type;
        Packet packet = new Packet();
        packet.mCmdOfPBHeader = PacketConstants.ScopeName.MSG;
        packet.mSubCmd = PacketConstants.CmdName.SEND_NOTIFY;
        packet.mContent = ByteString.of(builder.build().encode());
        return packet;
    }
}
