/*
 * Keeps one process-wide list of MemoryTrimmable objects and forwards a trim request to each of
 * them in registration order. Objects join and leave through the MemoryTrimmableRegistry methods,
 * and trim passes one MemoryTrimType to every entry.
 */
package com.qualator.wdimage.imagelib.widget;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultMemoryTrimmableRegistry implements MemoryTrimmableRegistry {

    /**
     * Declared volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed registry.
     */
    private static volatile DefaultMemoryTrimmableRegistry instance;

    private List<MemoryTrimmable> trimmables;

    public static DefaultMemoryTrimmableRegistry getInstance(){
        if (instance == null){
            synchronized (DefaultMemoryTrimmableRegistry.class){
                if (instance == null){
                    instance = new DefaultMemoryTrimmableRegistry();
                }
            }
        }
        return instance;
    }

    private DefaultMemoryTrimmableRegistry(){
        // A copy-on-write list lets trim iterate over a snapshot, so a trimmable that registers or
        // unregisters while trim runs does not break the loop.
        trimmables = new CopyOnWriteArrayList<>();
    }

    public void trim(MemoryTrimType trimType){
        for (MemoryTrimmable trimmable : trimmables){
            trimmable.trim(trimType);
        }
    }

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
        // Duplicates are not filtered: an object registered twice is trimmed twice and needs two
        // unregister calls before it is gone.
        trimmables.add(memoryTrimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
        trimmables.remove(memoryTrimmable);
    }
}
