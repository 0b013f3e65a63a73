/*
 * Abstracts the current server time and whether it has been synced.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

/**
 * 服务器时间来源。
 */
public interface ServerTimeSource {
    long getTime();

    boolean isSynced();
}
