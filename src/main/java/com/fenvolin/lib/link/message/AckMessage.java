package com.fenvolin.lib.link.message;

/**
 * The server's acknowledgement of a sent data packet. Its label is LinkUtils.packetLabel of the
 * acknowledged packet ("packetNum:42"), so it carries that packet's number.
 */
public class AckMessage extends LinkMessage {
    private static final long serialVersionUID = 6038811707315441917L;

    private final String label;

    public AckMessage(String label) {
        super(parsePacketNum(label));
        this.label = label;
    }

    private static int parsePacketNum(String label) {
        if (label == null) {
            return 0;
        }
        try {
            return Integer.parseInt(label.substring(label.indexOf(':') + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getLabel() {
        return label;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.TYPE_ACK;
    }
}
