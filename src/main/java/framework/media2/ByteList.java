/*
 * A growable list of primitive bytes, held as a backing array plus a count of live slots. Growth
 * goes through ensureCapacity. Slots between size and the array length keep whatever bytes were
 * last written there, which is why clearZeroed exists and why array() can expose more than the
 * live contents. Search, sort, fill and reverse work on the live prefix [0, size) unless they are
 * given explicit bounds.
 */
package framework.media2;

import java.util.Arrays;
import java.util.Random;

public class ByteList implements Cloneable {
    /**
     * Capacity for the no-argument constructor and for reset, and the lower bound on capacity when
     * the list is built from an array.
     */
    protected static final int DEFAULT_CAPACITY = 4;

    /**
     * Slots [0, size) are the contents; the rest is spare capacity that may hold stale bytes.
     */
    protected transient byte[] data;
    protected transient int size;

    public ByteList() {
        this(DEFAULT_CAPACITY);
    }

    public ByteList(int capacity) {
        data = new byte[capacity];
        size = 0;
    }

    public ByteList(byte[] array) {
        // The array's bytes are copied in through addAll, so later changes to the list do not
        // write into the caller's array.
        this(Math.max(array.length, DEFAULT_CAPACITY));
        addAll(array);
    }

    public void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            // Below 100000 bytes the array doubles; above that it grows by a third, and a larger
            // request is used as is. Example: length 4 asked for 5 gives 8, length 4 asked for 20
            // gives 20, and length 120000 gives 160000.
            int newCap = (data.length < 100000) ? data.length * 2 : data.length * 4 / 3;
            if (capacity > newCap) {
                newCap = capacity;
            }
            byte[] newData = new byte[newCap];
            // The whole old array is copied, spare slots included, so stale bytes carry over.
            System.arraycopy(data, 0, newData, 0, data.length);
            data = newData;
        }
    }

    public int size() {
        return this.size;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * Shrinks the array to exactly size; for an empty list copyTo returns early and the result is
     * a zero-length array.
     */
    public void trimToSize() {
        if (data.length > size()) {
            byte[] smallerArray = new byte[size()];
            copyTo(smallerArray, 0, smallerArray.length);
            data = smallerArray;
        }
    }

    public void add(byte value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    public void addAll(byte[] values) {
        addAll(values, 0, values.length);
    }

    public void addAll(byte[] values, int offset, int length) {
        ensureCapacity(size + length);
        System.arraycopy(values, offset, data, size, length);
        size += length;
    }

    /**
     * Shifts the tail right by one; index == size takes the plain append path, and an index past
     * size makes arraycopy throw.
     */
    public void insert(int index, byte value) {
        if (index == size) {
            add(value);
        } else {
            ensureCapacity(size + 1);
            System.arraycopy(data, index, data, index + 1, size - index);
            data[index] = value;
            size++;
        }
    }

    public void insert(int index, byte[] values) {
        insert(index, values, 0, values.length);
    }

    public void insert(int index, byte[] values, int offset, int length) {
        if (index == size) {
            addAll(values, offset, length);
            return;
        }
        ensureCapacity(size + length);
        // The tail must move out of the way before the new bytes are copied in. Example: [1,2,3]
        // with [9,9] inserted at 1 moves [2,3] to slots 3..4, then writes 9,9 at 1..2, giving
        // [1,9,9,2,3].
        System.arraycopy(data, index, data, index + length, size - index);
        System.arraycopy(values, offset, data, index, length);
        size += length;
    }

    public byte get(int index) {
        // Only the upper bound is checked here; a negative index fails at the array access itself.
        if (index >= this.size) {
            throw new ArrayIndexOutOfBoundsException("Index out of range: " + index + "; size: " + size);
        } else {
            return data[index];
        }
    }

    /**
     * No check against size, so stale spare bytes can be read.
     */
    public byte getUnchecked(int index) {
        return data[index];
    }

    public void set(int index, byte value) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        } else {
            data[index] = value;
        }
    }

    public byte replace(int index, byte value) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        } else {
            byte old = data[index];
            data[index] = value;
            return old;
        }
    }

    public void copyOut(int index, byte[] out) {
        copyOut(index, out, 0, out.length);
    }

    public void copyOut(int index, byte[] out, int off, int len) {
        // The source range [index, index+len) must lie inside the live contents; bounds on out are
        // left to arraycopy.
        if (index < 0 || index + len > size) {
            throw new ArrayIndexOutOfBoundsException(index);
        } else {
            System.arraycopy(data, index, out, off, len);
        }
    }

    /**
     * Copies count bytes from one position to another inside the list; both ranges must fit in [0,
     * size), and arraycopy copes with overlap as if through a temporary copy.
     */
    public void duplicateRange(int from, int to, int count) {
        if (from < 0 || from + count > size) {
            throw new ArrayIndexOutOfBoundsException(from);
        } else if (to < 0 || to + count > size) {
            throw new ArrayIndexOutOfBoundsException(to);
        } else {
            System.arraycopy(data, from, data, to, count);
        }
    }

    /**
     * Neither checks against size nor changes it, so it can write into spare capacity.
     */
    public void setRaw(int index, byte byteValue) {
        data[index] = byteValue;
    }

    public void reset() {
        resetCapacity(DEFAULT_CAPACITY);
    }

    /**
     * Replaces the backing array instead of clearing it, dropping the old storage.
     */
    public void resetCapacity(int capacity) {
        data = new byte[capacity];
        size = 0;
    }

    /**
     * Only the live bytes are zeroed, because fill covers [0, size); the spare slots keep their
     * old values.
     */
    public void clearZeroed() {
        fill((byte) 0);
        size = 0;
    }

    public void clear() {
        // The bytes stay in the array and reappear if slots are later read unchecked.
        size = 0;
    }

    public byte removeAt(int index) {
        byte val = get(index);
        removeRange(index, 1);
        return val;
    }

    /**
     * Only index is range-checked. When index + count equals size the removed block is the tail
     * and only size shrinks. Example: with size 5, removeRange(1, 2) moves slots 3..4 to 1..2 and
     * leaves size 3, while removeRange(3, 2) just sets size to 3.
     */
    public void removeRange(int index, int count) {
        if (index >= 0 && index < size) {
            if (index == 0) {
                System.arraycopy(data, count, data, 0, size - count);
            } else if ((size - count) != index) {
                System.arraycopy(data, index + count, data, index, size - (index + count));
            }
            size -= count;
        } else {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    public void reverse() {
        reverse(0, size);
    }

    /**
     * Half-open range [from, to): the two ends swap inward until they meet.
     */
    public void reverse(int from, int to) {
        if (from == to) {
            return;
        }
        if (from > to) {
            throw new IllegalArgumentException("from cannot be greater than to");
        }
        for (int i = from, j = to - 1; i < j; i++, j--) {
            swap(i, j);
        }
    }

    public void shuffle(Random rand) {
        // Each position i swaps with a random index at or below i.
        for (int i = size; i-- > 1; ) {
            swap(i, rand.nextInt(i + 1));
        }
    }

    private final void swap(int i, int j) {
        final byte tmp = data[i];
        data[i] = data[j];
        data[j] = tmp;
    }

    @Override
    public Object clone() {
        ByteList clone = null;
        try {
            clone = (ByteList) super.clone();
            // The backing array is cloned so that the copy and the original do not share storage;
            // size comes over through super.clone.
            clone.data = this.data.clone();
        } catch (CloneNotSupportedException e) {
            // We're Cloneable; will never happen
        }
        return clone;
    }

    public byte[] toArray() {
        return subArray(0, size);
    }

    public byte[] subArray(int off, int len) {
        byte[] clip = new byte[len];
        copyTo(clip, off, len);
        return clip;
    }

    /**
     * The parameter shadows the field, hence this.data. Bytes from off go to the start of the
     * target array, and len 0 returns before the bounds check so that empty lists work.
     */
    public void copyTo(byte[] data, int off, int len) {
        if (len == 0) {
            return;
        }
        if (off < 0 || off >= size) {
            throw new ArrayIndexOutOfBoundsException(off);
        } else {
            System.arraycopy(this.data, off, data, 0, len);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ByteList)) {
            return false;
        }

        final ByteList other = (ByteList) o;

        if (other.size() != this.size()) {
            return false;
        }
        for (int i = size; i-- > 0; ) {
            if (this.data[i] != other.data[i]) {
                return false;
            }
        }
        return true;
    }

    public void sort() {
        Arrays.sort(data, 0, size);
    }

    public void sort(int off, int len) {
        // Takes a length, turned into the exclusive end that Arrays.sort expects.
        Arrays.sort(data, off, off + len);
    }

    public void fill(byte val) {
        Arrays.fill(data, 0, size, val);
    }

    /**
     * A toIndex beyond size grows the array and extends size to toIndex before the fill.
     */
    public void fill(int fromIndex, int toIndex, byte val) {
        if (toIndex > size) {
            ensureCapacity(toIndex);
            size = toIndex;
        }
        Arrays.fill(data, fromIndex, toIndex, val);
    }

    public int binarySearch(byte value) {
        return binarySearch(value, 0, size);
    }

    /**
     * Needs [low, high) sorted ascending. Returns the index found or -(insertion point + 1).
     * Example: searching [1,3,5] for 4 narrows to low 2 and returns -3.
     */
    public int binarySearch(byte value, int low, int high) {
        if (low < 0) {
            throw new ArrayIndexOutOfBoundsException(low);
        }
        if (high > size) {
            throw new ArrayIndexOutOfBoundsException(high);
        }

        // high is made inclusive before the loop.
        for (--high; low <= high; ) {
            final int mid = (low + high) >> 1;
            final byte midVal = data[mid];

            if (midVal < value) {
                low = mid + 1;
            } else if (midVal > value) {
                high = mid - 1;
            } else {
                return mid; // value found
            }
        }
        return -(low + 1); // value not found.
    }

    public int indexOf(byte o) {
        return indexOf(0, o);
    }

    public int indexOf(int index, byte o) {
        for (int i = index; i < this.size; ++i) {
            if (this.data[i] == o) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(byte o) {
        return lastIndexOf(size, o);
    }

    /**
     * Searches positions below index, from index - 1 down to 0, so passing size covers the whole
     * list.
     */
    public int lastIndexOf(int index, byte o) {
        for (int i = index; i-- > 0; ) {
            if (this.data[i] == o) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(byte o) {
        return lastIndexOf(o) >= 0;
    }

    public int max() {
        if (size() == 0) {
            throw new IllegalStateException("cannot find maximum of an empty list");
        }
        // Seeded with the last element before the rest are scanned; the result is a signed byte
        // value from -128 to 127, widened to int.
        int max = data[size - 1];
        for (int i = size - 1; i-- > 0; ) {
            max = Math.max(max, data[i]);
        }
        return max;
    }

    public int min() {
        if (size() == 0) {
            throw new IllegalStateException("cannot find minimum of an empty list");
        }
        int min = data[size - 1];
        for (int i = size - 1; i-- > 0; ) {
            min = Math.min(min, data[i]);
        }
        return min;
    }

    /**
     * Returns the backing array itself, whose length can exceed size.
     */
    public byte[] array() {
        return data;
    }
}
