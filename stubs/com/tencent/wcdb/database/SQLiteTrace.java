// Stand-in for WCDB (com.tencent.wcdb): hears of executed statements and of a corrupted database.
package com.tencent.wcdb.database;

import java.util.List;

public interface SQLiteTrace {
    void onSQLExecuted(SQLiteDatabase db, String sql, int execTimeMicros, long sequence);

    void onConnectionObtained(SQLiteDatabase db, String name, long obtainTimeMillis, boolean isPrimary);

    void onConnectionPoolBusy(SQLiteDatabase db, String name, List<String> title, String waitTime);

    void onDatabaseCorrupted(SQLiteDatabase db);
}
