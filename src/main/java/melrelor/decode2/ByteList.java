package melrelor.decode2;

import java.util.Arrays;
import java.util.Random;

/**
 * A growable list of bytes. This class is not synchronized.
 */
public
class ByteList implements Cloneable {

  protected static final int DEFAULT_CAPACITY = 4;
  protected transient byte[] data;
  protected transient int size;

  public ByteList() {
    this(DEFAULT_CAPACITY);
  }

  // constructors
  public ByteList(int initialCapacity) {
    data = new byte[initialCapacity];
    size = 0;
  }

  /**
   * Capacity is at least DEFAULT_CAPACITY. The array's elements are copied in, so later changes to
   * it do not affect the list.
   */
  public ByteList(byte[] data) {
    this(Math.max(data.length, DEFAULT_CAPACITY));
    addAll(data);
  }

  /**
   * Below 100000 the capacity doubles, for example 4 to 8. From 100000 up it grows by 4/3, for
   * example 150000 to 200000. Math.max covers a capacity of 0 and requests larger than the growth
   * step.
   */
  public void ensureCapacity(int newSize) {
    if (newSize > data.length) {
      int newCapacity;
      final int capacity = data.length;
      // If the current capacity is small, double it.  Otherwise,
      // grow by 1/3 so we don't consume massive extra space for
      // large arrays
      if (capacity < 100000) {
        newCapacity = capacity << 1;          // 2 * original  
      } else {
        newCapacity = (capacity << 2) / 3;   // 4/3 * original
      }

      newCapacity = Math.max(newSize, newCapacity);
      final byte[] newData = new byte[newCapacity];
      System.arraycopy(data, 0, newData, 0, data.length);
      data = newData;
    }
  }

  @Override
  public Object clone() {
    ByteList clone = null;
    try {
      clone = (ByteList) super.clone();
      // The array is copied, so the clone and the original never share storage.
      clone.data = (byte[]) data.clone();
    } catch (CloneNotSupportedException cloneNotSupportedException) {
    }
    return clone;
  }

  /**
   * Returns the backing array itself, not a copy. It may be longer than size, and only the first
   * size bytes are elements.
   */
  public byte[] getData() {
    return data;
  }

  public int getSize() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * For size 0 this leaves an empty array, and the next add grows it to 1.
   */
  public void trimToSize() {
    //Re-allocates data so that it uses minimum space to store its elements  
    if (data.length > getSize()) {
      final byte[] temp = subArray(0, size);
      data = temp;
    }
  }

  public void add(byte toAppend) {
    ensureCapacity(size + 1);
    data[size++] = toAppend;
  }

  public void insert(int index, byte toInsert) {
    if (index == size) {
      add(toInsert);
      return;
    }

    ensureCapacity(size + 1);

    // Shifts the tail one slot right to open a gap at index.
    System.arraycopy(data, index, data, index + 1, size - index);
    data[index] = toInsert;
    size++;
  }

  public byte removeAt(int index) {
    byte removed = get(index);
    removeRange(index, 1);
    return removed;
  }

  /**
   * Removes {@code count} elements starting at {@code index}.
   */
  public void removeRange(int index, int count) {
    if (index < 0 || index >= size) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    // When the removed range ends exactly at size, nothing has to move and only size shrinks.
    if (index == 0) {
      System.arraycopy(data, count, data, 0, size - count);
    } else if (size - count != index) {
      int from = index + count;
      System.arraycopy(data, from, data, index, size - from);
    }
    size = size - count;
  }

  public byte replace(int index, byte newValue) {
    if (index < 0 || index >= size) {
      throw new ArrayIndexOutOfBoundsException(index);
    }

    byte[] arr = data;
    byte old = arr[index];
    arr[index] = newValue;
    return old;
  }

  public void clear() {
    fill((byte) 0);
    size = 0;
  }

  /**
   * Clears the elements without spending time clearing the data, can be used if the
   * list is used for storing values only.
   *
   * @see #clear()
   */
  public void clearFast() {
    size = 0;
  }

  /**
   * Adds all of the elements in the array to the list
   *
   * @param array the array to add from
   */
  public void addAll(byte[] array) {
    addRange(array, 0, array.length);
  }

  public void addRange(byte[] array, int offset, int length) {
    // Grows before copying, so the copy never runs past the array.
    ensureCapacity(size + length);
    System.arraycopy(array, offset, data, size, length);
    size += length;
  }

  /**
   * Element-wise comparison with another ByteList.
   */
  @Override
  public boolean equals(Object o) {
    // Compares only the first size elements. Spare capacity and stale bytes beyond size are
    // ignored.
    if (o == this) {
      return true;
    }

    if (o instanceof ByteList) {
      ByteList o1 = (ByteList) o;
      if (o1.getSize() != this.getSize()) {
        return false;
      }
      int i = size;
      byte[] dataFrom = data;
      byte[] dataTo = o1.data;
      while (i-- > 0) {
        if (dataFrom[i] != dataTo[i]) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  public void insertAll(int index, byte[] toInsert) {
    insertRange(index, toInsert, 0, toInsert.length);
  }

  public void insertRange(int index, byte[] array, int offsetInArray, int length) {
    if (index == size) {
      addRange(array, offsetInArray, length);
      return;
    }
    ensureCapacity(size + length);
    // Shifts the tail right by length, then copies the new bytes into the gap.
    System.arraycopy(data, index, data, index + length, size - index);
    System.arraycopy(array, offsetInArray, data, index, length);
    size += length;
  }

  public void copyTo(int offset, byte[] destArray) {
    copyRangeTo(offset, destArray, 0, destArray.length);
  }

  public void copyRangeTo(int offset, byte[] destArray, int arrayOffset, int length) {
    // Only the source range is checked here. The destination bounds are enforced by
    // System.arraycopy.
    if (offset < 0 || offset + length > size) {
      throw new ArrayIndexOutOfBoundsException(offset);
    }
    System.arraycopy(data, offset, destArray, arrayOffset, length);
  }

  public byte get(int index) {
    // A negative index still fails, from the array access itself.
    if (index >= size) {
      throw new ArrayIndexOutOfBoundsException(
          "Index out of range: " + index + "; size: " + size);
    }
    return data[index];
  }

  /**
   * Checks only the array bounds, so an index at or beyond size reads stale bytes without error.
   */
  public byte getUnchecked(int index) {
    return data[index];
  }

  public void setUnchecked(int index, byte value) {
    data[index] = value;
  }

  public void set(int index, byte value) {
    if (index < 0 || index >= size) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    data[index] = value;
  }

  public void copyWithin(int fromStart, int toStart, int length) {
    if (fromStart < 0 || (fromStart + length) > size) {
      throw new ArrayIndexOutOfBoundsException(fromStart);
    }

    if (toStart < 0 || (toStart + length) > size) {
      throw new ArrayIndexOutOfBoundsException(toStart);
    }

    // System.arraycopy copies overlapping ranges correctly within the same array.
    System.arraycopy(data, fromStart, data, toStart, length);
  }

  /**
   * Sets the internal data-array to an array of exactly the given capacity
   *
   * @param initialCapacity the new capacity of the {@code data} field
   */
  public void reallocate(int initialCapacity) {
    // Discards all contents, and the new array is all zero.
    data = new byte[initialCapacity];
    size = 0;
  }

  public void reset() {
    size = 0;
    data = new byte[DEFAULT_CAPACITY];
  }

  public void fill(byte value) {
    Arrays.fill(data, 0, size, value);
  }

  /**
   * When toIndx is beyond size, size grows to toIndx. Slots between the old size and fromIndx keep
   * whatever the array held. For example, with size 2, fillRange(5, 8, v) gives size 8 and leaves
   * indices 2 to 4 untouched.
   */
  public void fillRange(int fromIndx, int toIndx, byte val) {
    if (toIndx > size) {
      ensureCapacity(toIndx);
      size = toIndx;
    }
    Arrays.fill(data, fromIndx, toIndx, val);
  }

  public byte[] subArray(int offset, int length) {
    byte[] ret = new byte[length];
    copyInto(ret, offset, length);
    return ret;
  }

  public byte[] toArray() {
    return subArray(0, size);
  }

  public void sort() {
    sortRange(0, size);
  }

  /**
   * Sorts as signed bytes, so -128 comes first. Binary search assumes this same order.
   */
  public void sortRange(int startIndx, int endIndx) {
    Arrays.sort(data, startIndx, endIndx);
  }

  public void copyInto(byte[] dest, int sourceOffset, int length) {
    // A zero length returns before the offset check, so an empty list can still copy nothing.
    if (length == 0) {
      return;
    }
    if (sourceOffset < 0 || sourceOffset >= size) {
      throw new ArrayIndexOutOfBoundsException(sourceOffset);
    }
    System.arraycopy(data, sourceOffset, dest, 0, length);
  }

  /**
   * Reverses from indices a1, to a2. (Non inclusive.)
   *
   * @param start the starting index.
   * @param end the ending index.
   */
  public void reverseRange(int start, int end) {
    if (start == end) {
      return;
    }
    if (start > end) {
      throw new IllegalArgumentException("from cannot be greater than to");
    }
    // end is exclusive, so the last swapped index is end - 1.
    end--;
    while (start < end) {
      swap(start, end);
      start++;
      end--;
    }
  }

  public void reverse() {
    reverseRange(/*fromIndex*/0,/*toIndx*/size);
  }

  public int binarySearch(byte key) {
    return binarySearch(key,0,size);
  }

  /**
   * Searches for the given key in the vector using binary search. The vector must be sorted
   * in ascending order for binarySearch to work correctly. If the key was not found
   * an insertion index is returned. The insertion index is defined as the index of first
   * item that is larger then the key or <code>size</code> if no such index exists.
   *
   * @return the index at which the value is located. If the value is not found, the insertion
   * index is returned as a negative number. The negative of the insertion index is
   * returned to avoid collision with a key at index 0, 0 is the index of first item
   * that is larger then key or size if no such item exists.
   */
  public int binarySearch(byte key, int start, int end) {
    if (start < 0) {
      throw new ArrayIndexOutOfBoundsException(start);
    }
    if (end > size) {
      throw new ArrayIndexOutOfBoundsException(end);
    }

    int low = start;
    int high = end - 1;

    while (low <= high) {
      int mid = (low + high) >> 1;
      int midVal = data[mid];

      if (midVal < key) {
        low = mid + 1;
      } else if (midVal > key) {
        high = mid - 1;
      } else {
        return mid; // key found
      }
    }
    // A missing key returns -(insertion index + 1). For example, in [1, 3, 5], key 4 ends with low
    // = 2 and returns -3.
    return -(low + 1);
  }

  public int indexOf(byte toSearch) {
    return indexOfFrom(0, toSearch);
  }

  public int indexOfFrom(int startIndex, byte toSearch) {
    byte[] arr = data;
    int s = size;
    int i = startIndex;
    while (i < s) {
      if (arr[i] == toSearch) {
        return i;
      }
      i++;
    }
    return -1;
  }

  public int lastIndexOf(byte toSearch) {
    return lastIndexOfFrom(size, toSearch);
  }

  /**
   * startIndex is exclusive. The scan moves down and stops at index 0.
   */
  public int lastIndexOfFrom(int startIndex, byte toSearch) {
    byte[] arr = data;
    int i = startIndex;
    while (i > 0) {
      i--;
      if (arr[i] == toSearch) {
        return i;
      }
    }
    return -1;
  }

  public boolean contains(byte toSearch) {
    return lastIndexOf(toSearch) >= 0;
  }

  /**
   * Finds the maximum value in this vector
   *
   * @return the maximum value in this vector
   */
  public int max() {
    // The result is the signed byte value widened to int.
    if (getSize() == 0) {
      throw new IllegalStateException("cannot find maximum of an empty list");
    }
    int i = size - 1;
    int max = data[i];

    while (i > 0) {
      i--;
      max = Math.max(max, data[i]);
    }
    return max;
  }

  /**
   * Finds the minimum value in this vector
   *
   * @return the minimum value in this vector
   */
  public int min() {
    if (getSize() == 0) {
      throw new IllegalStateException("cannot find minimum of an empty list");
    }
    int i = size - 1;
    int min = data[i];
    while (i > 0) {
      i--;
      min = Math.min(min, data[i]);
    }
    return min;
  }

  /**
   * Shuffles the elements of this list in place.
   *
   * @param random the random number generator
   */
  public void shuffle(Random random) {
    int i = size;
    while (--i > 0) {
      // nextInt(i + 1) picks from indices up to and including i, so i may stay in place.
      swap(i, random.nextInt(i + 1));
    }
  }

  private void swap(int te, int le) {
    byte tmp = data[te];
    data[te] = data[le];
    data[le] = tmp;
  }
}
