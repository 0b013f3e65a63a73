/*
 * Mutable record for one stored log line, with its event id, priority, storage position and
 * length. The timestamp is taken when the object is created. toString leaves out the storage
 * fields fromDatabase, position, length and version.
 */
package com.jalnelix.android.lib.ut.bean;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;

@Export
public class LogEntry implements Serializable {
    public int eventId; // 19999 或者 -9999
    public int id;
    public long timestamp = System.currentTimeMillis();
    public String log;
    public int priority = 100; // 数值越大，优先级越高
    public boolean fromDatabase = false;
    public int position = -1; // 在数据库中存储的位置
    public int length;  //缓存写入时计算的日志长度
    public int version;

    @Override
    public String toString() {
        return "LogEntry{" +
                "id=" + id +
                ", eventId=" + eventId +
                ", timestamp=" + timestamp +
                ", priority=" + priority +
                ", log='" + log + '\'' +
                '}';
    }
}
