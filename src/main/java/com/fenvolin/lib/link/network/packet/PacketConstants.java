package com.fenvolin.lib.link.network.packet;

/**
 * Commands of the link's packet header (a short on the wire).
 */
public final class PacketConstants {

    private PacketConstants() {
    }

    public enum PacketCommand {
        UNDEFINE(0),
        BIND(1),
        PING(2),
        REPING(3),
        PBDATA(4),
        PBDATA_ACK(5),
        SUBSCRIBE(6),
        UNSUBSCRIBE(7),
        COMMAND(8),
        KICKED(9),
        CONFIG(10);

        private final short value;

        PacketCommand(int value) {
            this.value = (short) value;
        }

        public short getValue() {
            return value;
        }

        public static PacketCommand fromValue(short value) {
            for (PacketCommand command : values()) {
                if (command.value == value) {
                    return command;
                }
            }
            return UNDEFINE;
        }
    }
}
