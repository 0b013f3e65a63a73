package com.fenvolin.lib.im.packet;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

import okio.ByteString;

/**
 * 聊天长连接上的一个包：28 字节的 PacketHeader，后面是包体。包体依次为 scope、子命令（各为 2 字节长度加 UTF-8）、
 * 包序号、包类型、结果码（各 4 字节）、uid（8 字节），再是 mContent
 */
public class Packet {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final AtomicInteger sPacketNum = new AtomicInteger(1);

    /** 结果码：成功 */
    public static final int RES_CODE_OK = 200000;

    public short mCmdOfCsHeader = PacketConstants.CsCmd.CMD_ID_1;
    public byte mConnectStatus = PacketConstants.HeaderConstants.STATUS_ONLINE;
    public String mCmdOfPBHeader = "";
    public String mSubCmd = "";
    public int mPacketType;
    public int mPacketNum = sPacketNum.getAndIncrement();
    public int mResCode = RES_CODE_OK;
    public long mUid;
    public ByteString mContent = ByteString.EMPTY;
    public int mOrgLength;
    public int mEncLength;
    public long mTimeout = PacketConstants.TIMEOUT_MS;
    public boolean mShouldWaitConnection = true;
    public boolean mCustomOfflineSend;

    /**
     * 是否等服务端的回包；只通知不等回包的包覆写为 false
     */
    public boolean hasResponse() {
        return true;
    }

    private static void writeString(PacketBuffer buf, byte[] s) {
        buf.writeShort((short) s.length);
        buf.writeBytes(s);
    }

    private static String readString(PacketBuffer buf) {
        int len = buf.readShort() & 0xffff;
        return new String(buf.readBytes(len), UTF8);
    }

    public byte[] getBytes() {
        byte[] scope = (mCmdOfPBHeader == null ? "" : mCmdOfPBHeader).getBytes(UTF8);
        byte[] sub = (mSubCmd == null ? "" : mSubCmd).getBytes(UTF8);
        byte[] content = mContent == null ? new byte[0] : mContent.toByteArray();
        int bodyLength = 2 + scope.length + 2 + sub.length + 4 + 4 + 4 + 8 + content.length;
        mOrgLength = bodyLength;
        mEncLength = bodyLength;
        PacketHeader header = new PacketHeader(mCmdOfCsHeader);
        header.setConnectStatus(mConnectStatus);
        header.setEncryptStatus(PacketConstants.HeaderConstants.ENCRYPT_NONE);
        header.setOrgLength(bodyLength);
        header.setEncLength(bodyLength);
        PacketBuffer buf = new PacketBuffer(PacketConstants.HEADER_LENGTH + bodyLength);
        buf.writeBytes(header.toBuffer().array());
        writeString(buf, scope);
        writeString(buf, sub);
        buf.writeInt(mPacketNum);
        buf.writeInt(mPacketType);
        buf.writeInt(mResCode);
        buf.writeInt((int) (mUid >>> 32));
        buf.writeInt((int) mUid);
        buf.writeBytes(content);
        return buf.array();
    }

    /**
     * 从收到的字节还原；长度不对时抛出 RuntimeException
     */
    public void setBytes(byte[] bytes) {
        if (bytes == null || bytes.length < PacketConstants.HEADER_LENGTH) {
            throw new RuntimeException("packet too short");
        }
        PacketBuffer all = new PacketBuffer(bytes);
        PacketHeader header = new PacketHeader(new PacketBuffer(all.readBytes(PacketConstants.HEADER_LENGTH)));
        mCmdOfCsHeader = header.getCmd();
        mConnectStatus = header.getConnectStatus();
        mOrgLength = header.getOrgLength();
        mEncLength = header.getEncLength();
        if (all.remaining() < mOrgLength) {
            throw new RuntimeException("packet body is incomplete");
        }
        PacketBuffer body = new PacketBuffer(all.readBytes(mOrgLength));
        mCmdOfPBHeader = readString(body);
        mSubCmd = readString(body);
        mPacketNum = body.readInt();
        mPacketType = body.readInt();
        mResCode = body.readInt();
        long high = body.readInt() & 0xffffffffL;
        long low = body.readInt() & 0xffffffffL;
        mUid = (high << 32) | low;
        mContent = ByteString.of(body.readBytes(body.remaining()));
    }

    @Override
    public String toString() {
        return "cmd:" + mCmdOfCsHeader + " scope:" + mCmdOfPBHeader + " sub:" + mSubCmd + " num:" + mPacketNum
                + " type:" + mPacketType + " code:" + mResCode + " length:" + mOrgLength;
    }
}
