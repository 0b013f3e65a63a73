/*
 * Keeps released byte arrays for reuse within a total byte budget. One list is sorted by length so
 * acquire can find the smallest fit. The other list is in release order so trim evicts the oldest
 * array first, and both lists hold the same arrays.
 */
package melrelor.net2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class ByteArrayPool {
    protected final static Comparator<byte[]> sizeComparator = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return (lhs.length - rhs.length);
        }
    };

    private List<byte[]> insertionOrder = new LinkedList<byte[]>();
    private List<byte[]> sortedBuffers = new ArrayList<byte[]>(64);
    private int totalSize = 0;
    private final int maxPoolSize;

    public ByteArrayPool(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    /**
     * Returns the smallest pooled array that is at least size long, which can be longer than
     * requested. When nothing fits, a new array of exactly size is created.
     */
    public synchronized byte[] acquire(int size) {
        for (int i = 0; i < sortedBuffers.size(); i++) {
            byte[] buf = sortedBuffers.get(i);
            if (buf.length >= size) {
                totalSize -= buf.length;
                sortedBuffers.remove(i);
                insertionOrder.remove(buf);
                return buf;
            }
        }
        return new byte[size];
    }

    /**
     * Null is ignored, and so is any array that alone exceeds the budget. Example with a 4096
     * budget holding 1024 and 2048: releasing another 2048 raises the total to 5120, so trim
     * evicts the oldest (the 1024) and stops at 4096.
     */
    public synchronized void release(byte[] buf) {
        if (buf == null || buf.length > maxPoolSize) {
            return;
        }
        insertionOrder.add(buf);
        int pos = Collections.binarySearch(sortedBuffers, buf, sizeComparator);
        if (pos < 0) {
            pos = -pos - 1;
        }
        sortedBuffers.add(pos, buf);
        totalSize += buf.length;
        trim();
    }

    private synchronized void trim() {
        while (totalSize > maxPoolSize) {
            byte[] buf = insertionOrder.remove(0);
            sortedBuffers.remove(buf);
            totalSize -= buf.length;
        }
    }
}
