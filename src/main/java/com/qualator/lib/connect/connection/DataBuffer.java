package com.qualator.lib.connect.connection;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A fixed-size big-endian byte buffer: write, then flip (or rewind) and read.
 */
class DataBuffer {
    private final ByteBuffer buffer;

    DataBuffer(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
    }

    void writeBytes(byte[] bytes) {
        buffer.put(bytes, 0, Math.min(bytes.length, buffer.remaining()));
    }

    void writeInt(int value) {
        buffer.putInt(value);
    }

    void writeShort(short value) {
        buffer.putShort(value);
    }

    void writeByte(byte value) {
        buffer.put(value);
    }

    void flip() {
        ((Buffer) buffer).flip();
    }

    void rewind() {
        ((Buffer) buffer).rewind();
    }

    int readInt() {
        return buffer.getInt();
    }

    short readShort() {
        return buffer.getShort();
    }

    byte readByte() {
        return buffer.get();
    }

    byte[] toArray() {
        return buffer.array();
    }
}
