// Stand-in for WCDB (com.tencent.wcdb): the database error, carrying Android's SQLite exception as its cause.
package com.tencent.wcdb.database;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
