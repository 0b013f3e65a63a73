/*
 * Keeps a process-wide last-in-first-out stack of string arrays, created on first push and dropped
 * by clear, plus a nested singleton memory cache holding up to 30 entries keyed by text.
 */
package com.jalnelix.android.wdb.talk.util;

import android.os.Build;

import androidx.collection.LruCache;

import java.util.ArrayDeque;
import java.util.Deque;

public class StringArrayStack {

    private static Deque<String[]> stack;

    public static void push(String[] str){
        if (stack == null){
            // ArrayDeque exists from API 9 (Gingerbread).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                stack = new ArrayDeque<String[]>();
            }
        }
        stack.push(str);
    }

    /**
     * Null before any push, after clear, or when empty.
     */
    public static String[] pop(){
        if (stack == null) return null;
        if (stack.isEmpty()) return null;
        return stack.pop();
    }

    public static void clear(){
        if (stack != null){
            stack.clear();
            // Dropping the deque means the next push builds a new one.
            stack = null;
        }
    }

    public static class MemoryCache {

        /**
         * cacheSize is static and set when the class initialises, before any instance exists, so
         * this cache holds up to 30 entries at the default size of one per entry.
         */
        private LruCache<CharSequence, Object> cache = new LruCache<CharSequence, Object>(cacheSize);

        private static MemoryCache instance;

        private static int cacheSize = 30;

        /**
         * Created lazily on first call.
         */
        public static MemoryCache getInstance() {
            if (instance == null) {
                instance = new MemoryCache();
            }
            return instance;
        }

        public void put(CharSequence cs, Object object) {
            cache.put(cs, object);
        }

        public Object get(CharSequence cs) {
            return cache.get(cs);
        }

        public void clear() {
            if (cache != null) {
                cache.evictAll();
            }
        }
    }
}
