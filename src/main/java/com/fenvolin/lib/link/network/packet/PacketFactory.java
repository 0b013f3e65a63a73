/*
 * Builds outgoing Packet2 instances, one builder per request type. Each builder sets the command
 * and a sequence number. The number comes from the message's packet number when a message is
 * supplied, and otherwise from the no-argument Packet2 constructor. Builders for requests with
 * content encode a Wire protobuf message into payload. Ping, ack and command packets carry no
 * payload, so their headers report orgLength 0.
 */
package com.fenvolin.lib.link.network.packet;

import android.content.Context;

import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CMDMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;
import com.fenvolin.lib.link.wire.EConstSourceTypes;
import com.fenvolin.lib.link.wire.PB_Header;
import com.fenvolin.lib.link.wire.UserCancelSubscribeGroupReq;
import com.fenvolin.lib.link.wire.UserLoginReq;
import com.fenvolin.lib.link.wire.UserSubscribeGroupReq;
import com.jalnelix.android.lib.ut.WDUT;

import okio.ByteString;

import melrelor.link.LinkManager;

public class PacketFactory {

    /**
     * Only the static builders are exposed.
     */
    private PacketFactory() {
        // no instantiation
    }


    /**
     * Wraps a common message into a PB_Header data packet.
     */
    public static Packet2 buildPbPacket(CommonMessage message) {
        PB_Header.Builder builder = new PB_Header.Builder();

        builder.bname = message.getBName();
        // The inner header version is the fixed string "1.0", separate from the version field in
        // Packet2's own header.
        builder.version = "1.0";
        builder.protocol_content = ByteString.of(message.getByteContent());

        final PB_Header header = builder.build();
        // The packet seq equals the message's packet number, and the processor keys its ack
        // handling on that same seq.
        Packet2 packet2 = new Packet2(message.getPacketNum());
        packet2.command = PacketConstants.PacketCommand.PBDATA;
        packet2.payload  = ByteString.of(PB_Header.ADAPTER.encode(header));
        return packet2;
    }

    /**
     * The ack echoes the seq it acknowledges and has no body.
     */
    public static Packet2 buildPbAckPacket(int seq) {
        Packet2 packet2 = new Packet2(seq);
        packet2.command = PacketConstants.PacketCommand.PBDATA_ACK;
        return packet2;
    }

    public static Packet2 buildBindPacket(Context context, BindMessage bindMessage) {
        UserLoginReq.Builder builder = new UserLoginReq.Builder();

        builder.packageName = context.getPackageName();
        // The cuid comes from WDUT.getCUIDSync, which is called on the building thread.
        builder.cuid = WDUT.getCUIDSync();
        builder.userId = bindMessage.getUserId();
        builder.clientType = EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_QUALATOR;

        final UserLoginReq build = builder.build();
        Packet2 packet2 = new Packet2(bindMessage.getPacketNum());
        packet2.command = PacketConstants.PacketCommand.BIND;
        packet2.payload = ByteString.of(UserLoginReq.ADAPTER.encode(build));

        return packet2;
    }

    public static Packet2 buildPingPacket() {
        Packet2 packet2 = new Packet2();
        packet2.command = PacketConstants.PacketCommand.PING;
        return packet2;
    }

    public static Packet2 buildSubscribePacket(Context context, SubscribeMessage subscribeMessage) {
        UserSubscribeGroupReq.Builder builder = new UserSubscribeGroupReq.Builder();
        // The token is read from LinkManager at build time, so the request carries whatever token
        // LinkManager holds at that moment.
        builder.token = LinkManager.getInstance(context).getToken();
        builder.groupId = subscribeMessage.getGroupId();
        builder.businessId = subscribeMessage.getBusinessId();

        final UserSubscribeGroupReq build = builder.build();
        Packet2 packet2 = new Packet2(subscribeMessage.getPacketNum());
        packet2.command = PacketConstants.PacketCommand.SUBSCRIBE;
        packet2.payload  = ByteString.of(UserSubscribeGroupReq.ADAPTER.encode(build));

        return packet2;
    }

    public static Packet2 buildUnsubscribePacket(Context context, SubscribeMessage subscribeMessage) {
        // The fields match the subscribe request, but they are encoded as the cancel request type
        // and sent with the UNSUBSCRIBE command.
        UserCancelSubscribeGroupReq.Builder builder = new UserCancelSubscribeGroupReq.Builder();
        builder.token = LinkManager.getInstance(context).getToken();
        builder.groupId = subscribeMessage.getGroupId();
        builder.businessId = subscribeMessage.getBusinessId();

        final UserCancelSubscribeGroupReq build = builder.build();
        Packet2 packet2 = new Packet2(subscribeMessage.getPacketNum());
        packet2.command = PacketConstants.PacketCommand.UNSUBSCRIBE;
        packet2.payload = ByteString.of(UserCancelSubscribeGroupReq.ADAPTER.encode(build));

        return packet2;
    }

    public static Packet2 buildCommandPacket(CMDMessage cmdMessage) {
        // Produces a COMMAND packet with a fresh seq and a null payload.
        Packet2 packet2 = new Packet2();
        packet2.command = PacketConstants.PacketCommand.COMMAND;
        return packet2;
    }
}
