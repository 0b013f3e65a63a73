package com.jalnelix.android.lib.media.resample;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Objects;

/**
 * Growable byte buffer with a separate read position: writes append at count and reads consume
 * from pos. toByteArray, toString and writeTo cover bytes 0 to count, including bytes already read
 * but not yet dropped.
 */
public class ByteArrayBuffer {
    /**
     * Maximum size of array to allocate.
     * Some VMs reserve some header words in an array.
     * Attempts to allocate larger arrays may result in
     * OutOfMemoryError: Requested array size exceeds VM limit
     */
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    /**
     * The current read position.
     * This field holds the offset position of the read operation on this buffer.
     */
    protected int pos;

    /**
     * The current buffer size.
     * This field contains the number of valid bytes in the buffer, starting
     * from zero index. If this buffer is full, count is equal to buffer.length.
     */
    protected int count;

    /**
     * The buffer where data is stored.
     */
    protected byte buf[];


    /**
     * Creates a new byte array buffer. The buffer capacity is
     * initially 4096 bytes. This buffer will grow as necessary.
     */
    public ByteArrayBuffer() {
        this(4096);
    }

    /**
     * Creates a new byte array buffer, with a buffer capacity of
     * the specified size, in bytes.
     *
     * @param   size   the initial size.
     * @throws  IllegalArgumentException if size is negative.
     */
    public ByteArrayBuffer(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: "
                    + size);
        }
        // A size of zero is allowed. Doubling zero gives zero, so the first write grows the array
        // to exactly the bytes needed.
        buf = new byte[size];
        pos = 0;
    }

    /**
     * Increases the capacity if necessary to ensure that it can hold
     * at least the number of elements specified by the minimum
     * capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     * @throws OutOfMemoryError if minCapacity is less than zero
     */
    private void ensureCapacity(int minCapacity) {
        // overflow-conscious code
        if (minCapacity - buf.length > 0)
            grow(minCapacity);
    }

    /**
     * Increases the capacity to ensure that it can hold at least the
     * number of elements specified by the minimum capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     */
    private void grow(int minCapacity) {
        // overflow-conscious code
        int oldCapacity = buf.length;
        // Doubling: a 4096-byte buffer asked for 5000 bytes grows to 8192; asked for 10000 it
        // grows to exactly 10000.
        int newCapacity = oldCapacity << 1;
        if (newCapacity - minCapacity < 0)
            newCapacity = minCapacity;
        // Comparing by subtraction stays correct after count + len wraps past Integer.MAX_VALUE. A
        // wrapped, negative request ends in OutOfMemoryError in hugeCapacity.
        if (newCapacity - MAX_ARRAY_SIZE > 0)
            newCapacity = hugeCapacity(minCapacity);
        buf = Arrays.copyOf(buf, newCapacity);
    }

    private static int hugeCapacity(int minCapacity) {
        if (minCapacity < 0) // overflow
            throw new OutOfMemoryError();
        return (minCapacity > MAX_ARRAY_SIZE) ?
                Integer.MAX_VALUE :
                MAX_ARRAY_SIZE;
    }

    /**
     * Writes the specified byte to this buffer.
     *
     * @param   b   the byte to be written.
     */
    public synchronized void write(int b) {
        ensureCapacity(count + 1);
        buf[count] = (byte) b;
        count += 1;
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this buffer.
     *
     * @param   b     the data.
     * @param   off   the start offset in the data.
     * @param   len   the number of bytes to write.
     */
    public synchronized void writeBytes(byte b[], int off, int len) {
        // Written as a subtraction so an off + len that wraps negative still fails the check.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) - b.length > 0)) {
            throw new IndexOutOfBoundsException();
        }
        ensureCapacity(count + len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    /**
     * Writes the complete contents of this buffer to
     * the specified output stream argument, as if by calling the output
     * stream's write method using <code>out.write(buf, 0, count)</code>.
     *
     * @param      out   the output stream to which to write the data.
     * @throws     IOException  if an I/O error occurs.
     */
    public synchronized void writeTo(OutputStream out) throws IOException {
        out.write(buf, 0, count);
    }

    /**
     * Resets the <code>count</code> and <code>pos</code> fields of this
     * buffer to zero, so that all currently accumulated data
     * is discarded. The buffer can be used again,
     * reusing the already allocated buffer space.
     */
    public synchronized void reset() {
        // The allocated array is kept, so capacity gained from earlier writes is reused.
        count = 0;
        pos = 0;
    }

    /**
     * Creates a newly allocated byte array. Its size is the current
     * size of this buffer and the valid contents of the buffer
     * have been copied into it.
     *
     * @return  the current contents of this buffer, as a byte array.
     */
    public synchronized byte toByteArray()[] {
        return Arrays.copyOf(buf, count);
    }

    /**
     * Returns the current size of this buffer.
     *
     * @return  the value of the <code>count</code> field, which is the number
     *          of valid bytes in this buffer.
     */
    public synchronized int size() {
        return count;
    }

    /**
     * Converts the buffer's contents into a string decoding bytes using the platform's
     * default character set. The length of the new <tt>String</tt>
     * is a function of the character set, and hence may not be equal to the
     * size of the buffer.
     *
     * <p> This method always replaces malformed-input and unmappable-character
     * sequences with the default replacement string for the platform's
     * default character set. The {@linkplain java.nio.charset.CharsetDecoder}
     * class should be used when more control over the decoding process is
     * required.
     *
     * @return String decoded from the buffer's contents.
     */
    @Override
    public synchronized String toString() {
        return new String(buf, 0, count);
    }

    /**
     * Converts the buffer's contents into a string by decoding the bytes using
     * the named {@link java.nio.charset.Charset charset}.
     *
     * @param  charsetName  The name of a supported
     *              {@linkplain java.nio.charset.Charset charset}
     * @return String decoded from the buffer's contents.
     * @throws  UnsupportedEncodingException
     *          If the named charset is not supported
     */
    public synchronized String toStringWithCharset(String charsetName) throws UnsupportedEncodingException {
        return new String(buf, 0, count, charsetName);
    }

    /**
     * Converts the buffer's contents into a string, using the given value
     * as the high byte of each character.
     *
     * @param hibyte hibyte
     * @return String built from the buffer's contents
     * @deprecated Use toStringWithCharset(String charsetName)
     */
    @Deprecated
    public synchronized String toStringWithHibyte(final int hibyte) {
        return new String(buf, hibyte, 0, count);
    }

    /**
     * Clean up
     */
    public synchronized void dispose() {
        reset();
        // After dispose, any write or read that touches buf throws NullPointerException, so the
        // buffer is not usable again.
        buf = null;
    }

    /**
     * Bytes written to this ByteArrayBuffer but not yet read
     * @return available bytes
     */
    public synchronized int available() {
        return count - pos;
    }

    /**
     * reads bytes into a buffer.
     * @param b the buffer to read into
     * @return the number of bytes read or -1 for EOF
     */
    public int read(final byte[] b) {
        // A null array passes length 0 and then fails the requireNonNull in readInto.
        return readInto(b, 0, b != null ? b.length : 0);
    }

    /**
     * reads bytes into a buffer.
     * @param b the buffer to read into
     * @param off the offset to start at
     * @param len the number of bytes to read
     * @return the number of bytes read or -1 for EOF
     */
    public synchronized int readInto(final byte[] b, final int off, int len) {
        Objects.requireNonNull(b);
        if (len < 0 || len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        int avail;
        synchronized (this) {
            avail = count - pos;
        }
        // An empty buffer reports -1 even when len is 0. The method returns 0 only when data is
        // available and len is 0.
        if (avail <= 0) {
            return -1;
        }
        if (len > avail) {
            len = avail;
        }
        if (len <= 0) {
            return 0;
        }
        synchronized (this) {
            System.arraycopy(buf, pos, b, off, len);
            pos += len;

            // drop the bytes already read once at least half of the data has been consumed
            if (pos >= count / 2) {
                // Compaction shrinks the array to just the unread bytes. For example, with count
                // 100, reading 60 gives pos 60 ≥ 50, so buf becomes 40 bytes with count 40 and pos
                // 0. The next write must grow it again.
                buf = Arrays.copyOfRange(buf, pos, count);
                count = buf.length;
                pos = 0;
            }
            return len;
        }
    }

    /**
     * There are no resources to free; dispose is what drops the array.
     */
    public void close() throws IOException {}
}
