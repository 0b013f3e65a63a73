/*
 * Models the fixed 28-byte header at the front of a packet and converts it to and from a
 * PacketBuffer. One constructor takes a command for an outgoing header, and the other parses a
 * received buffer. toBuffer and readFrom handle the same nine fields in the same order, so the two
 * must be changed together. Status and length fields are filled through setters between
 * construction and serialization.
 */
package com.fenvolin.lib.im.packet;

/**
 * 包头
 *
 */
public class PacketHeader {

    private int version = 1;//版本号
    private int magicNum = 0x20150130;//magic_num
    /**
     * headerLength is never written to or read from the buffer; it only reports the fixed size
     * through getHeaderLength.
     */
    private int headerLength = 28;//长度
    /**
     * A value of -1 marks a command that was never set, and toBuffer refuses to serialize while it
     * holds this value.
     */
    private short cmd = -1;//命令号
    private byte connectStatus;//连接状态
    private byte encryptStatus;//加密状态
    private int orgLength;//请求包原长度
    private int encLength;//请求包加密后的长度
    private int reserved1 = 0;//保留位1
    private int reserved2 = 0;//保留位2

    /**
     * These repeat PacketConstants.HeaderConstants with identical values.
     */
    public static final int VERSION = 1;
    public static final int MAGIC_NUM = 0x20150130;
    public static final byte STATUS_ONLINE = 0x01;
    public static final byte STATUS_OFFLINE = 0x02;

    public static final byte ENCRYPT_NONE = 0x01;
    public static final byte ENCRYPT_AES = 0x02;

    public PacketHeader(short cmd) {
        this.cmd = cmd;
    }

    /**
     * Parses a header from the given buffer and throws a RuntimeException when the buffer is null.
     */
    public PacketHeader(PacketBuffer pbBuffer) {
        readFrom(pbBuffer);
    }

    public PacketBuffer toBuffer(){
        if(cmd == -1){
            throw new RuntimeException("Command can not be empty");
        }
        // The capacity matches the written fields exactly: 4+4+2+1+1+4+4+4+4 = 28 bytes.
        PacketBuffer buf = new PacketBuffer(28);
        buf.writeInt(version);
        buf.writeInt(magicNum);
        buf.writeShort(cmd);
        buf.writeByte(connectStatus);
        buf.writeByte(encryptStatus);
        buf.writeInt(orgLength);
        buf.writeInt(encLength);
        buf.writeInt(reserved1);
        buf.writeInt(reserved2);
        return buf;
    }

    private void readFrom(PacketBuffer pbBuffer) {
        if(pbBuffer == null) {
            throw new RuntimeException("data buffer is null");
        }
        // The buffer is rewound before reading, so the fields are read from its start whatever was
        // read before.
        pbBuffer.rewind();
        version = pbBuffer.readInt();
        magicNum = pbBuffer.readInt();
        cmd = pbBuffer.readShort();
        connectStatus = pbBuffer.readByte();
        encryptStatus = pbBuffer.readByte();
        orgLength = pbBuffer.readInt();
        encLength = pbBuffer.readInt();
        reserved1 = pbBuffer.readInt();
        reserved2 = pbBuffer.readInt();
    }

    @Override
    public String toString() {
        // The text leaves out the reserved fields.
        return "mVersion:" + version + " mMagicNum:" + magicNum + " mCmd:" + cmd + " mConnectStatus:" +
                connectStatus + " mEncryptStatus:" + encryptStatus + " mOrgLength:" + orgLength + " mEncLength:" + encLength;
    }

    /**
     * @return the cmd
     */
    public short getCmd() {
        return cmd;
    }

    /**
     * @param cmd the cmd to set
     */
    public void setCmd(short cmd) {
        this.cmd = cmd;
    }

    public byte getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(byte connectStatus) {
        this.connectStatus = connectStatus;
    }

    public byte getEncryptStatus(){
        return encryptStatus;
    }

    public void setEncryptStatus(byte encryptStatus){
        this.encryptStatus = encryptStatus;
    }

    public int getOrgLength(){
        return orgLength;
    }

    public void setOrgLength(int orgLength){
        this.orgLength = orgLength;
    }

    public int getEncLength() {
        return encLength;
    }

    public void setEncLength(int encLength) {
        this.encLength = encLength;
    }

    public int getHeaderLength(){
        return headerLength;
    }
}
