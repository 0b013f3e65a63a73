package com.jalnelix.android.lib.media.resample;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A byte fifo buffer with its buffer accessible
 * <p>
 */
public class ByteFifoBuffer {

    /**
     * Allocations near Integer.MAX_VALUE can fail on some VMs because arrays carry header words.
     */
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    /**
     * The buffer holding the data.
     */
    protected byte[] buf;

    /**
     * The number of valid bytes in the buffer.
     */
    protected int count;

    /**
     * The position of the next byte to be read.
     */
    protected int pos;

    /**
     * Creates a new buffer. The buffer capacity is
     * initially 4096 bytes, though its size increases if necessary.
     */
    public ByteFifoBuffer() {
        // Capacity only grows on write; reads shrink it through compaction.
        this(4096);
    }

    /**
     * Creates a new buffer, with a buffer capacity of
     * the specified size, in bytes.
     *
     * @param size the initial size.
     */
    public ByteFifoBuffer(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: " + size);
        }
        // A size of 0 is allowed. Doubling 0 gives 0, so the first write grows to exactly the
        // needed size.
        buf = new byte[size];
        pos = 0;
    }

    /**
     * Increases the capacity if necessary to ensure that it can hold
     * at least the number of elements specified by the minimum
     * capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     */
    private void ensureCapacity(int minCapacity) {
        // overflow-conscious code
        if (minCapacity - buf.length > 0) {
            // Unread bytes are those in [pos, count). Writes append at count; reads advance pos.
            grow(minCapacity);
        }
    }

    /**
     * Increases the capacity to ensure that it can hold at least the
     * number of elements specified by the minimum capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     */
    private void grow(int minCapacity) {
        int oldCapacity = buf.length;
        // Doubling can overflow to a negative value, and the difference checks below then send it
        // to hugeCapacity. For example, 4096 doubles to 8192, while a write needing 10000 gets
        // exactly 10000.
        int newCapacity = oldCapacity << 1;
        if (newCapacity - minCapacity < 0) {
            newCapacity = minCapacity;
        }
        if (newCapacity - MAX_ARRAY_SIZE > 0) {
            // This passes minCapacity, not the doubled value. A negative minimum means count + len
            // overflowed, which ends in OutOfMemoryError.
            newCapacity = hugeCapacity(minCapacity);
        }
        buf = Arrays.copyOf(buf, newCapacity);
    }

    private static int hugeCapacity(int minCapacity) {
        if (minCapacity < 0) {
            throw new OutOfMemoryError();
        }
        // Above MAX_ARRAY_SIZE it tries Integer.MAX_VALUE, which may still fail on some VMs.
        return (minCapacity > MAX_ARRAY_SIZE) ?
                Integer.MAX_VALUE :
                MAX_ARRAY_SIZE;
    }

    /**
     * Writes the specified byte to this buffer.
     *
     * @param b the byte to be written.
     */
    public synchronized void writeByte(int b) {
        ensureCapacity(count + 1);
        buf[count] = (byte) b;
        count += 1;
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this buffer.
     *
     * @param b   the data.
     * @param off the start offset in the data.
     * @param len the number of bytes to write.
     */
    public synchronized void writeBytes(byte[] b, int off, int len) {
        // off + len is checked as a difference so that an overflowing sum is still rejected.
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
     * @param out the output stream to which to write the data.
     * @throws IOException if an I/O error occurs.
     */
    public synchronized void writeTo(OutputStream out) throws IOException {
        // Writes from index 0, including bytes already read before pos; pos is not changed.
        // toByteArray, toString and size() also count those bytes.
        out.write(buf, 0, count);
    }

    /**
     * Resets the <code>count</code> and <code>pos</code> fields of this
     * buffer to zero, so that all currently accumulated data is discarded.
     * The buffer can be used again, reusing the already allocated buffer space.
     */
    public synchronized void reset() {
        count = 0;
        pos = 0;
    }

    /**
     * Creates a newly allocated byte array. Its size is the current
     * size of this buffer and the valid contents of the buffer
     * have been copied into it.
     *
     * @return the current contents of this buffer, as a byte array.
     */
    public synchronized byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }

    /**
     * Returns the current size of the buffer.
     *
     * @return the value of the <code>count</code> field, which is the number
     * of valid bytes in this buffer.
     */
    public synchronized int size() {
        return count;
    }

    /**
     * Converts the buffer's contents into a string decoding bytes using the
     * platform's default character set. The length of the new <tt>String</tt>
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
     * <p> This method is equivalent to {@link #toString()} but allows the caller
     * to specify the charset to be used for decoding.
     *
     * @param charsetName the name of a supported
     *                    {@linkplain java.nio.charset.Charset charset}
     * @return String decoded from the buffer's contents.
     * @throws UnsupportedEncodingException If the named charset is not supported
     */
    public synchronized String toCharsetString(String charsetName)
            throws UnsupportedEncodingException {
        return new String(buf, 0, count, charsetName);
    }

    /**
     * Creates a newly allocated string. Its size is the current size of
     * the buffer and the valid contents of the buffer have been
     * copied into it. Each character <i>c</i> in the resulting string is
     * constructed from the corresponding element <i>b</i> in the byte
     * array such that:
     * <blockquote><pre>
     *     c == (char)(((hibyte &amp; 0xff) &lt;&lt; 8) | (b &amp; 0xff))
     * </pre></blockquote>
     *
     * @param hibyte the high byte of each resulting Unicode character.
     * @return the current contents of the buffer, as a string.
     * @deprecated This method does not properly convert bytes into characters.
     * The preferred way to do this is via the
     * {@link #toCharsetString(String)} method, which takes an encoding-name
     * argument, or the {@link #toString()} method, which uses the
     * platform's default character encoding.
     */
    @Deprecated
    public synchronized String toStringHighByte(int hibyte) {
        // The hibyte form copies each byte into the low half of a char with no charset decoding.
        return new String(buf, hibyte, 0, count);
    }

    /**
     * Closing this buffer has no effect. The methods in
     * this class can be called after it has been closed without
     * generating an <tt>IOException</tt>.
     */
    public void close() throws IOException {
    }

    /**
     * After release, read returns -1, but any write throws NullPointerException because buf is
     * null.
     */
    public synchronized void release() {
        reset();
        buf = null;
    }

    public synchronized int available() {
        // This is the count of unread bytes, which differs from size() once anything has been
        // read.
        return count - pos;
    }

    /**
     * Reads some number of bytes from this buffer and stores them into
     * the buffer array <code>b</code>. The number of bytes actually read is
     * returned as an integer.
     *
     * <p> If no byte is available, the value <code>-1</code> is returned;
     * otherwise, if the length of <code>b</code> is zero, no bytes are read
     * and <code>0</code> is returned; otherwise, at least one byte is read
     * and stored into <code>b</code>.
     *
     * <p> The first byte read is stored into element <code>b[0]</code>, the
     * next one into <code>b[1]</code>, and so on. The number of bytes read is,
     * at most, equal to the length of <code>b</code>. Let <i>k</i> be the
     * number of bytes actually read; these bytes will be stored in elements
     * <code>b[0]</code> through <code>b[</code><i>k</i><code>-1]</code>,
     * leaving elements <code>b[</code><i>k</i><code>]</code> through
     * <code>b[b.length-1]</code> unaffected.
     *
     * <p> This method has the same effect as:
     * <pre><code> read(b, 0, b.length) </code></pre>
     *
     * @param b the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data.
     * @throws NullPointerException If <code>b</code> is <code>null</code>.
     */
    public int read(byte b[]) {
        // A null b becomes length 0 here, and read(b, off, len) then throws NullPointerException
        // as documented.
        return read(b, 0, b != null ? b.length : 0);
    }

    /**
     * Reads up to <code>len</code> bytes of data from this buffer into
     * an array of bytes.  An attempt is made to read as many as
     * <code>len</code> bytes, but a smaller number may be read.
     * The number of bytes actually read is returned as an integer.
     *
     * @param b   the buffer into which the data is read.
     * @param off the start offset in array <code>b</code>
     *            at which the data is written.
     * @param len the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data.
     * @throws NullPointerException      If <code>b</code> is <code>null</code>.
     * @throws IndexOutOfBoundsException If <code>len</code> is negative or
     *                                   greater than <code>b.length</code>
     */
    public synchronized int read(byte b[], int off, int len) {
        if (b == null) {
            throw new NullPointerException();
        } else if (len < 0 || len > b.length) {
            throw new IndexOutOfBoundsException();
        }

        int internalLength = 0;
        synchronized (this) {
            internalLength = count - pos;
        }

        if (internalLength <= 0) {
            // -1 means nothing unread, including before the first write and after reset.
            return -1;
        }
        if (len > internalLength) {
            len = internalLength;
        }
        if (len <= 0) {
            // A zero-length request returns 0 only when data is waiting; an empty buffer has
            // already returned -1.
            return 0;
        }

        synchronized (this) {
            System.arraycopy(buf, pos, b, off, len);
            pos += len;

            // 已读部分过半时丢弃已读数据，只保留未读部分
            if (pos >= (count / 2)) {
                // For example, with count 100 and 60 read, pos 60 ≥ 50, so buf becomes a 40-byte
                // array with count 40 and pos 0. Reading everything leaves a 0-length array, and
                // the next write grows it to exactly the needed size. The new array has no spare
                // room, so the next write reallocates.
                buf = Arrays.copyOfRange(buf, pos, count);
                count = buf.length;
                pos = 0;
            }
        }
        return len;
    }
}
