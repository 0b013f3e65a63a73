package com.fenvolin.lib.im.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 大端序的定长字节缓冲，包头与包体的读写用
 */
public class PacketBuffer {

    private final ByteBuffer mBuffer;

    public PacketBuffer(int capacity) {
        mBuffer = ByteBuffer.allocate(capacity).order(ByteOrder.BIG_ENDIAN);
    }

    public PacketBuffer(byte[] data) {
        mBuffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
    }

    public void writeInt(int v) {
        mBuffer.putInt(v);
    }

    public void writeShort(short v) {
        mBuffer.putShort(v);
    }

    public void writeByte(byte v) {
        mBuffer.put(v);
    }

    public void writeBytes(byte[] v) {
        mBuffer.put(v);
    }

    public void putBytes(byte[] v) {
        writeBytes(v);
    }

    public int readInt() {
        return mBuffer.getInt();
    }

    public short readShort() {
        return mBuffer.getShort();
    }

    public byte readByte() {
        return mBuffer.get();
    }

    public byte[] readBytes(int length) {
        byte[] out = new byte[length];
        mBuffer.get(out);
        return out;
    }

    public int remaining() {
        return mBuffer.remaining();
    }

    public void rewind() {
        mBuffer.rewind();
    }

    public byte[] array() {
        return mBuffer.array();
    }
}
