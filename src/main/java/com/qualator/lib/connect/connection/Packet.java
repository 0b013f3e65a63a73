package com.qualator.lib.connect.connection;

import com.qualator.lib.connect.ConnectException;
import com.qualator.lib.connect.EncryHelper;

import java.util.Arrays;

/**
 * One packet of the long connection: a 28-byte header (version, magic 0x20150130, command,
 * connect status, encrypt status, plain length, encrypted length, two reserved ints; big-endian)
 * and its body. A body marked AES (encrypt status 2) travels encrypted with the session key.
 */
class Packet {
    static final int HEADER_LENGTH = 28;
    static final int MAGIC_NUM = 0x20150130;
    static final byte ENCRYPT_NONE = 0x01;
    static final byte ENCRYPT_AES = 0x02;

    int mVersion = 1;
    int mMagicNum = MAGIC_NUM;
    short mCmdOfCsHeader;
    byte mConnectStatus;
    byte mEncryptStatus = ENCRYPT_NONE;
    int mOrgLength;
    int mEncLength;
    int mReserved1;
    int mReserved2;
    byte[] mContent;

    boolean shouldEncryOrDecry() {
        return mEncryptStatus == ENCRYPT_AES;
    }

    void decodeCSHeader(DataBuffer buffer) {
        buffer.rewind();
        mVersion = buffer.readInt();
        mMagicNum = buffer.readInt();
        mCmdOfCsHeader = buffer.readShort();
        mConnectStatus = buffer.readByte();
        mEncryptStatus = buffer.readByte();
        mOrgLength = buffer.readInt();
        mEncLength = buffer.readInt();
        mReserved1 = buffer.readInt();
        mReserved2 = buffer.readInt();
    }

    private byte[] header(int encLength) {
        DataBuffer buffer = new DataBuffer(HEADER_LENGTH);
        buffer.writeInt(mVersion);
        buffer.writeInt(mMagicNum);
        buffer.writeShort(mCmdOfCsHeader);
        buffer.writeByte(mConnectStatus);
        buffer.writeByte(mEncryptStatus);
        buffer.writeInt(mOrgLength);
        buffer.writeInt(encLength);
        buffer.writeInt(mReserved1);
        buffer.writeInt(mReserved2);
        return buffer.toArray();
    }

    String getCSheader() {
        return "version:" + mVersion + " magic:" + Integer.toHexString(mMagicNum) + " cmd:" + mCmdOfCsHeader
                + " connectStatus:" + mConnectStatus + " encryptStatus:" + mEncryptStatus
                + " orgLength:" + mOrgLength + " encLength:" + mEncLength;
    }

    /**
     * Header and plain body, as the IM layer reads and writes packets.
     */
    byte[] getBytes() {
        byte[] content = mContent != null ? mContent : new byte[0];
        mOrgLength = content.length;
        byte[] head = header(mEncLength);
        byte[] out = Arrays.copyOf(head, head.length + content.length);
        System.arraycopy(content, 0, out, head.length, content.length);
        return out;
    }

    /**
     * Takes a packet built by the IM layer: its header, then its plain body.
     */
    void setBytes(byte[] data) {
        if (data == null || data.length < HEADER_LENGTH) {
            throw new IllegalArgumentException("packet shorter than its header");
        }
        DataBuffer buffer = new DataBuffer(HEADER_LENGTH);
        buffer.writeBytes(data);
        decodeCSHeader(buffer);
        mContent = Arrays.copyOfRange(data, HEADER_LENGTH, data.length);
        mOrgLength = mContent.length;
    }

    /**
     * The bytes to put on the wire: the body encrypted when marked so, and the lengths set.
     */
    byte[] toWire() throws ConnectException.EncryptException {
        byte[] content = mContent != null ? mContent : new byte[0];
        mOrgLength = content.length;
        byte[] body = content;
        if (shouldEncryOrDecry()) {
            body = EncryHelper.encryptData(content);
            mEncLength = body.length;
        } else {
            mEncLength = 0;
        }
        byte[] head = header(mEncLength);
        byte[] out = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        return out;
    }

    @Override
    public String toString() {
        return "Packet{" + getCSheader() + ", content=" + (mContent == null ? 0 : mContent.length) + " bytes}";
    }
}
