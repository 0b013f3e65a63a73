package com.fenvolin.qualator.buyer.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reuses byte arrays of downloads: a returned array is kept (up to a total size, oldest dropped first)
 * and handed out again for any request it is large enough for.
 */
public class ByteArrayPool {

    private final List<byte[]> byAge = new LinkedList<>();
    private final List<byte[]> bySize = new ArrayList<>();
    private final int maxPoolSize;
    private int pooledSize;

    public ByteArrayPool(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    /** The smallest pooled array of at least size bytes, else a new one. */
    public synchronized byte[] acquire(int size) {
        for (int i = 0; i < bySize.size(); i++) {
            byte[] buffer = bySize.get(i);
            if (buffer.length >= size) {
                bySize.remove(i);
                byAge.remove(buffer);
                pooledSize -= buffer.length;
                return buffer;
            }
        }
        return new byte[size];
    }

    public synchronized void release(byte[] buffer) {
        if (buffer == null || buffer.length > maxPoolSize) {
            return;
        }
        byAge.add(buffer);
        int at = 0;
        while (at < bySize.size() && bySize.get(at).length < buffer.length) {
            at++;
        }
        bySize.add(at, buffer);
        pooledSize += buffer.length;
        while (pooledSize > maxPoolSize) {
            byte[] oldest = byAge.remove(0);
            bySize.remove(oldest);
            pooledSize -= oldest.length;
        }
    }
}
