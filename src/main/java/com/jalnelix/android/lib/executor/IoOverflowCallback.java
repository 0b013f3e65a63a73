package com.jalnelix.android.lib.executor;

/**
 * Told (once per process) when the IO pool is full and a task overflows into the buffer pool;
 * the third argument is a dump of the pool's threads. Set with
 * {@link VExecutorManager#setIoOverflowCallback(OverflowCallback)}.
 */
public interface IoOverflowCallback extends OverflowCallback {
}
