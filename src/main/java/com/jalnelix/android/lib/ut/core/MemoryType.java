package com.jalnelix.android.lib.ut.core;

/**
 * 日志存储方式
 */
public enum MemoryType {
    /**
     * 内存映射文件方式, 默认
     */
    MMAP,
    /**
     * sqlite数据库方式
     */
    DATABASE,
}
