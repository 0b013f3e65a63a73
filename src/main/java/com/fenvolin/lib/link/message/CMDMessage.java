/*
 * A link message that carries only a short command code and reports itself as TYPE_COMMAND.
 */
package com.fenvolin.lib.link.message;

import melrelor.linkutil.LinkUtils;

/**
 * 命令报文
 */
public class CMDMessage extends LinkMessage {
    private static final long serialVersionUID = -8520172762779478638L;

    private short mCommand;

    public CMDMessage(short command) {
        // Each new command takes the next packet id from LinkUtils.
        super(LinkUtils.nextPacketId());
        mCommand = command;
    }

    public short getCommand() {
        return mCommand;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.TYPE_COMMAND;
    }

    @Override
    public String toString() {
        return super.toString() + ", command: " + mCommand;
    }
}
