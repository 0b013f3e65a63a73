package com.jalnelix.android.lib.imagecompress.base.memory;

/**
 * A budget of bytes shared by concurrent compressions: alloc takes from it (waiting, if asked,
 * until others free enough), free gives back. A request larger than the whole budget fails.
 */
public class MemoryAllocManager {

    private static final long MAX_WAIT_MILLIS = 30_000;

    private final long maxSize;
    private long usedSize;

    public MemoryAllocManager(long maxSize) {
        this.maxSize = Math.max(0, maxSize);
    }

    public long getMaxSize() {
        return maxSize;
    }

    public synchronized long getUsedSize() {
        return usedSize;
    }

    public synchronized boolean alloc(long size, boolean wait) {
        if (size < 0 || size > maxSize) {
            return false;
        }
        long deadline = System.currentTimeMillis() + MAX_WAIT_MILLIS;
        while (usedSize + size > maxSize) {
            long left = deadline - System.currentTimeMillis();
            if (!wait || left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        usedSize += size;
        return true;
    }

    public synchronized void free(long size) {
        if (size <= 0) {
            return;
        }
        usedSize = Math.max(0, usedSize - size);
        notifyAll();
    }
}
