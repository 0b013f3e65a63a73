/*
 * Wraps a fixed-capacity ByteBuffer for building and reading packets in the buffer's default
 * big-endian order. Every put and get moves one shared position, so callers write, call flip2 and
 * then read; going past the limit throws the buffer's overflow or underflow exception.
 */
package melrelor.link;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PacketBuffer {
    private ByteBuffer buffer;

    public PacketBuffer(int size) {
        buffer = ByteBuffer.allocate(size);
    }

    public void putByte(byte data) {
        buffer.put(data);
    }

    public byte getByte() {
        return buffer.get();
    }

    public void putBytes(byte src[]) {
        buffer.put(src);
    }

    public void putBytes(byte src[], int offset, int length) {
        buffer.put(src, offset, length);
    }

    /**
     * Allocates exactly size bytes and fills them from the current position, throwing if fewer
     * bytes remain.
     */
    public byte[] getBytes(int size) {
        byte[] result = new byte[size];
        buffer.get(result);
        return result;
    }

    public int getInt() {
        return buffer.getInt();
    }

    public void putShort(short data) {
        buffer.putShort(data);
    }

    public short getShort() {
        return buffer.getShort();
    }

    public void putInt(int data) {
        buffer.putInt(data);
    }

    public char getChar() {
        return buffer.getChar();
    }

    public void putChar(char data) {
        buffer.putChar(data);
    }

    public long getLong() {
        return buffer.getLong();
    }

    public void putLong(long data) {
        buffer.putLong(data);
    }

    public double getDouble() {
        return buffer.getDouble();
    }

    public void putDouble(double data) {
        buffer.putDouble(data);
    }

    /**
     * Sets the limit to the bytes written and the position to zero, switching the buffer from
     * writing to reading; the call goes through Buffer so it binds to Buffer.flip().
     */
    public void flip2() {
        ((Buffer) buffer).flip();
    }

    /**
     * Returns the whole backing array and ignores position and limit: a 16-byte buffer holding 6
     * written bytes yields 16 bytes, the last 10 of them zero.
     */
    public byte[] getArray() {
        return buffer.array();
    }
}
