package com.qualator.lib.connect.connection;

import com.qualator.lib.connect.EncryHelper;

/**
 * The connection's own packets: the handshake (command 1) carrying the session key, and the
 * heartbeat (command 3). The server answers both with the same command.
 */
final class PacketFactory {
    static final short CMD_HANDSHAKE = 1;
    static final short CMD_HEARTBEAT = 3;

    private PacketFactory() {
    }

    static Packet createHandShakePacket() {
        Packet packet = new Packet();
        packet.mCmdOfCsHeader = CMD_HANDSHAKE;
        packet.mEncryptStatus = Packet.ENCRYPT_NONE;
        packet.mContent = EncryHelper.getAESKey();
        return packet;
    }

    static Packet createHeartBeatPacket() {
        Packet packet = new Packet();
        packet.mCmdOfCsHeader = CMD_HEARTBEAT;
        packet.mEncryptStatus = Packet.ENCRYPT_NONE;
        packet.mContent = new byte[0];
        return packet;
    }
}
