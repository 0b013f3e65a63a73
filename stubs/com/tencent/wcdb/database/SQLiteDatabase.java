// Stand-in for WCDB (com.tencent.wcdb): hands on to Android's SQLiteDatabase (no encryption).
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.tencent.wcdb.Cursor;

import java.util.concurrent.atomic.AtomicLong;

public class SQLiteDatabase {
    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;

    private final android.database.sqlite.SQLiteDatabase db;
    private final AtomicLong sequence = new AtomicLong();
    private volatile SQLiteTrace trace;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    private static final class WrappedCursor extends CursorWrapper implements Cursor {
        WrappedCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    private interface Statement<T> {
        T run();
    }

    /** Runs one statement: times it for the trace and turns Android's error into this library's. */
    private <T> T exec(String sql, Statement<T> statement) {
        long start = System.nanoTime();
        try {
            return statement.run();
        } catch (SQLiteDatabaseCorruptException e) {
            SQLiteTrace t = trace;
            if (t != null) {
                t.onDatabaseCorrupted(this);
            }
            throw new SQLiteException(e.getMessage(), e);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        } finally {
            SQLiteTrace t = trace;
            if (t != null) {
                t.onSQLExecuted(this, sql, (int) ((System.nanoTime() - start) / 1000), sequence.incrementAndGet());
            }
        }
    }

    android.database.sqlite.SQLiteDatabase system() {
        return db;
    }

    public void setTraceCallback(SQLiteTrace callback) {
        trace = callback;
    }

    public void execSQL(final String sql) {
        exec(sql, new Statement<Void>() {
            @Override
            public Void run() {
                db.execSQL(sql);
                return null;
            }
        });
    }

    public void execSQL(final String sql, final Object[] bindArgs) {
        exec(sql, new Statement<Void>() {
            @Override
            public Void run() {
                db.execSQL(sql, bindArgs);
                return null;
            }
        });
    }

    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        return exec(sql, new Statement<Cursor>() {
            @Override
            public Cursor run() {
                return new WrappedCursor(db.rawQuery(sql, selectionArgs));
            }
        });
    }

    public Cursor query(final String table, final String[] columns, final String selection,
                        final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        return exec("SELECT FROM " + table, new Statement<Cursor>() {
            @Override
            public Cursor run() {
                return new WrappedCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
            }
        });
    }

    public long insert(final String table, final String nullColumnHack, final ContentValues values) {
        return exec("INSERT INTO " + table, new Statement<Long>() {
            @Override
            public Long run() {
                return db.insert(table, nullColumnHack, values);
            }
        });
    }

    public long replace(final String table, final String nullColumnHack, final ContentValues values) {
        return exec("REPLACE INTO " + table, new Statement<Long>() {
            @Override
            public Long run() {
                return db.replace(table, nullColumnHack, values);
            }
        });
    }

    public int update(final String table, final ContentValues values, final String whereClause,
                      final String[] whereArgs) {
        return exec("UPDATE " + table, new Statement<Integer>() {
            @Override
            public Integer run() {
                return db.update(table, values, whereClause, whereArgs);
            }
        });
    }

    public int delete(final String table, final String whereClause, final String[] whereArgs) {
        return exec("DELETE FROM " + table, new Statement<Integer>() {
            @Override
            public Integer run() {
                return db.delete(table, whereClause, whereArgs);
            }
        });
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public String getPath() {
        return db.getPath();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    @Override
    public String toString() {
        return "SQLiteDatabase: " + db.getPath();
    }
}
