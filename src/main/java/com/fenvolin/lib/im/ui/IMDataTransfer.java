/*
 * Holds process-wide static data for handing values between screens. It keeps a last-in-first-out
 * stack of string arrays, created on the first putData and dropped by clear. It also keeps a
 * lazily created LRU cache of up to 30 entries.
 */
package com.fenvolin.lib.im.ui;

import androidx.collection.LruCache;

import java.util.ArrayDeque;
import java.util.Deque;

public class IMDataTransfer {

    private static Deque<String[]> mDataStack;

    public static void putData(String[] data) {
        if (mDataStack == null) {
            mDataStack = new ArrayDeque<>();
        }
        // ArrayDeque rejects null elements, so putData(null) throws NullPointerException.
        mDataStack.push(data);
    }

    public static String[] getData() {
        if (mDataStack == null) {
            return null;
        }
        if (mDataStack.isEmpty()) {
            return null;
        }
        // Returns the most recently pushed array; returns null when nothing is stacked.
        return mDataStack.pop();
    }

    public static void clear() {
        if (mDataStack != null) {
            mDataStack.clear();
            mDataStack = null;
        }
    }

    public static class IMDataCacheManager {
        private static IMDataCacheManager manager;
        private static int CACHE_MAX_HITS = 30;
        /**
         * LruCache's default entry size is 1, so the limit is 30 entries; a null key or value
         * throws NullPointerException.
         */
        private LruCache<CharSequence, Object> mBaseCache = new LruCache<>(CACHE_MAX_HITS);

        public static IMDataCacheManager getInstance() {
            if (manager == null) {
                manager = new IMDataCacheManager();
            }
            return manager;
        }

        public void put(CharSequence key, Object value) {
            mBaseCache.put(key, value);
        }

        public Object get(CharSequence key) {
            return mBaseCache.get(key);
        }

        public void clear() {
            if (mBaseCache != null) {
                mBaseCache.evictAll();
            }
        }
    }
}
