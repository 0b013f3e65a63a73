/*
 * Wraps a fixed-size heap ByteBuffer that is filled with the put methods, made readable with flip2
 * and then drained with the get methods; multi-byte values use the ByteBuffer's default big-endian
 * order.
 */
package framework.link;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PacketBuffer {

    private ByteBuffer buffer;

    /**
     * Capacity is fixed: a put past it throws BufferOverflowException and a get past the limit
     * throws BufferUnderflowException.
     */
    public PacketBuffer(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
    }

    /**
     * 往buffer塞入1个字节
     */
    public void putByte(byte value) {
        buffer.put(value);
    }

    /**
     * 从buffer读出1个字节
     */
    public byte getByte() {
        return buffer.get();
    }

    /**
     * 往buffer塞入一段字节
     */
    public void putBytes(byte[] bytes) {
        buffer.put(bytes);
    }

    /**
     * 往buffer塞入一段字节
     */
    public void putBytesRange(byte[] bytes, int offset, int length) {
        buffer.put(bytes, offset, length);
    }

    /**
     * 往buffer读出一段字节
     */
    public byte[] getBytes(int length) {
        // Reads exactly length bytes and advances the position; if fewer bytes remain, it throws
        // instead of returning a short array.
        byte[] out = new byte[length];
        buffer.get(out);
        return out;
    }

    public int getInt() {
        return buffer.getInt();
    }

    public void putShort(short value) {
        buffer.putShort(value);
    }

    public short getShort() {
        return buffer.getShort();
    }

    public void putInt(int value) {
        buffer.putInt(value);
    }

    public char getChar() {
        return buffer.getChar();
    }

    public void putChar(char ch) {
        buffer.putChar(ch);
    }

    public long getLong() {
        return buffer.getLong();
    }

    public void putLong(long l) {
        buffer.putLong(l);
    }

    public double getDouble() {
        return buffer.getDouble();
    }

    public void putDouble(double d) {
        buffer.putDouble(d);
    }

    /**
     * 使buffer可读
     */
    public void flip2() {
        ((Buffer) buffer).flip();
    }


    /**
     * 得到当前buffer的底层byte[]，不复制数据
     */
    public byte[] toArray() {
        // The whole backing array is returned regardless of position or limit, so unused trailing
        // bytes are included.
        return buffer.array();
    }
}
