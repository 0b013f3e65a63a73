/*
 * Stores log entries in the SQLite table ut_log. Each entry's log text is encrypted and
 * Base64-encoded before it is saved beside event_id, timestamp and priority, and it is decrypted
 * again when read. Reads and writes hold the instance lock, either directly or by delegating, and
 * get their database from openWritableDb or openReadableDb, which fall back to opening UT.db
 * directly. Writes run in transactions and swallow failures; failed inserts are reported
 * off-thread by reportError, and trimOldRecords limits table growth on a background executor.
 */
package melrelor.logstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.Encryptor;
import com.jalnelix.android.lib.ut.core.UTThreadPools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import melrelor.analytics2.EventReport;
import melrelor.logupload.HttpUrlConnectionUploader;

/**
 *  日志数据库
 */
@SuppressWarnings("JavaDoc")
public class LogDatabase implements LogStore<LogEntry> {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully constructed instance to other threads.
     */
    private static volatile LogDatabase instance;

    /**
     * Built once from the application context; every data method gets its database from it through
     * openReadableDb or openWritableDb.
     */
    private SQLiteOpenHelper dbHelper;

    private LogDatabase() {
        dbHelper = new LogDbHelper(WDUT.getApplication());
    }

    public static LogDatabase getInstance() {
        if (instance == null) {
            synchronized (LogDatabase.class) {
                // The second check under the class lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new LogDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the helper's readable database with write-ahead logging switched on. If that throws
     * before a database is obtained, it opens UT.db directly with create and WAL flags, and it
     * returns null when both attempts fail.
     */
    private synchronized SQLiteDatabase openReadableDb() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.enableWriteAheadLogging();
        } catch (Throwable ignore) {
            // If getReadableDatabase succeeded and only enableWriteAheadLogging threw, db is
            // already set, so the helper's database is returned without the fallback.
            if (db == null) {
                try {
                    db = SQLiteDatabase.openDatabase(WDUT.getApplication().getDatabasePath("UT.db").getPath(),
                            null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
                } catch (Exception ignore2) {
                }
            }
        }
        return db;
    }

    /**
     * Same two-step open as openReadableDb, starting from getWritableDatabase; the fallback opens
     * UT.db with the same flags in both methods.
     */
    private synchronized SQLiteDatabase openWritableDb() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.enableWriteAheadLogging();
        } catch (Throwable ignore) {
            if (db == null) {
                try {
                    db = SQLiteDatabase.openDatabase(WDUT.getApplication().getDatabasePath("UT.db").getPath(),
                            null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
                } catch (Exception ignore2) {
                }
            }
        }
        return db;
    }

    /**
     * The router stores an entry under this name; same as commit.
     */
    public void insert(LogEntry entry, CommitCallback callback) {
        commit(entry, callback);
    }

    /**
     * The router removes a reported entry under this name; same as save, which deletes it.
     */
    public boolean delete(LogEntry entry) {
        return save(entry);
    }

    /**
     * Encrypts e.log as UTF-8, Base64-encodes it, inserts the row in one transaction and writes
     * the new row id back into e.id. If encryption fails or yields an empty string, nothing is
     * stored. Every callback call here passes true, including in that case and after a failed
     * insert.
     */
    @Override
    public synchronized void commit(LogEntry e, CommitCallback callback) {
        if (e == null) {
            return;
        }
        SQLiteDatabase db = openWritableDb();
        // log字段加密
        String encryptLog = null;
        try {
            encryptLog = Base64.encodeToString(Encryptor.encrypt(e.log.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (TextUtils.isEmpty(encryptLog)) {
            if (callback != null) {
                callback.onCommitted(true, e);
            }
            return;
        }
        ContentValues values = new ContentValues();
        values.put("event_id", e.eventId);
        values.put("timestamp", e.timestamp);
        values.put("priority", e.priority);
        values.put("log", encryptLog);
        try {
            db.beginTransaction();
            long id = db.insert("ut_log", null, values);
            // insert returns -1 on failure, so e.id becomes -1 and a later save or saveAll skips
            // the entry; the cast narrows the long row id to int.
            e.id = (int)id;
            db.setTransactionSuccessful();
        } catch (SQLiteFullException sqe) {
            // A full disk and any other failure both go to reportError; because
            // setTransactionSuccessful was not reached, the endTransaction below rolls the insert
            // back.
            reportError(sqe.getMessage());
        } catch (Throwable ignore) {
            reportError(ignore.getMessage());
        } finally {
            try {
                // Guarded on its own because db is null when both open attempts failed, and
                // endTransaction then throws.
                db.endTransaction();
            } catch (Exception ignore) {
            }
        }
        if (callback != null) {
            callback.onCommitted(true, e);
        }
    }

    /**
     * Deletes the row whose _id equals e.id. Negative ids, such as the -1 left by a failed insert,
     * return false without touching the table. Otherwise it returns true when the transaction
     * completes, even if no row matched, and false if a step throws, in which case the delete is
     * rolled back.
     */
    @Override
    public synchronized boolean save(LogEntry e) {
        int added = e.id;
        if (added < 0) {
            return false;
        }
        SQLiteDatabase db = openWritableDb();
        String selection = "_id = ?";
        String[] selectionArgs = { String.valueOf(added) };
        try {
            db.beginTransaction();
            db.delete("ut_log", selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Throwable ignore) {
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignore) {

            }
        }
        return true;
    }

    /**
     * Deletes every listed row in one transaction, skipping null entries and negative ids. An
     * exception returns false and rolls back the whole batch, so the rows go together or not at
     * all; a null or empty list returns false.
     */
    @Override
    public synchronized boolean saveAll(List<LogEntry> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = openWritableDb();
        try {
            db.beginTransaction();
            for (LogEntry e : list) {
                if (e == null) {
                    continue;
                }

                int id = e.id;
                if (id < 0) {
                    continue;
                }

                String selection = "_id = ?";
                String args = String.valueOf(id);
                String[] selectionArgs = { args };
                db.delete("ut_log", selection, selectionArgs);
            }
            db.setTransactionSuccessful();
        } catch (Throwable ignore) {
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignore) {

            }
        }
        return true;
    }

    /**
     * Deletes every row of ut_log in one transaction and reads nothing; it returns true when that
     * completes and false if it throws.
     */
    @Override
    public synchronized boolean isEmpty() {
        SQLiteDatabase db = openWritableDb();
        try {
            db.beginTransaction();
            db.delete("ut_log", null, null);
            db.setTransactionSuccessful();
        } catch (Throwable ignore) {
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignore) {

            }
        }
        return true;
    }

    /**
     * 删除指定时间超过指定保留时间的日志
     */
    public synchronized void deleteOlderThan(long lastMillis) {
        // The cutoff is the absolute value of now minus lastMillis. With now = 1,000,000,000 and
        // lastMillis = 604,800,000 (seven days), rows with timestamp below 395,200,000 are
        // deleted. Failures are ignored and rolled back.
        long current = System.currentTimeMillis();
        long timeValue = Math.abs(current - lastMillis);
        SQLiteDatabase db = openWritableDb();
        String arg = String.valueOf(timeValue);
        String selection = "timestamp < ?";
        String[] selectionArgs = { arg };
        try {
            db.beginTransaction();
            db.delete("ut_log", selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Throwable ignore) {

        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Counts every row of ut_log, valid or not.
     */
    public synchronized long count() {
        SQLiteDatabase db = openReadableDb();
        return DatabaseUtils.queryNumEntries(db, "ut_log");
    }

    public synchronized long countByPriority(int priority) {
        SQLiteDatabase db = openReadableDb();
        String selection = "priority = ?";
        String arg = String.valueOf(priority);
        String[] selectionArgs = { arg };
        return DatabaseUtils.queryNumEntries(db, "ut_log", selection, selectionArgs);
    }

    /**
     * Returns decrypted entries of one priority in whatever order SQLite yields, since orderBy is
     * null. Values outside 0 to 100 return an empty list without a query. Unlike getAll, it drops
     * only rows that fail to decrypt, keeps non-positive event ids and non-JSON text, and leaves
     * fromDatabase unset.
     */
    public synchronized List<LogEntry> getEntriesByPriority(int priority) {
        if (priority < 0 || priority > 100) {
            return new ArrayList<>();
        }
        SQLiteDatabase db = openReadableDb();
        List<LogEntry> entryList = new ArrayList<>();
        Cursor cursor = null;
        String orderBy = null;
        String selection = "priority = ?";
        String arg = String.valueOf(priority);
        String[] selectionArgs = { arg };
        try {
            cursor = db.query("ut_log", null, selection,
                    selectionArgs, null, null, orderBy);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                int p = cursor.getInt(cursor.getColumnIndex("priority"));
                String log = cursor.getString(cursor.getColumnIndex("log"));
                String decryptLog = null;
                try {
                    decryptLog = new String(Encryptor.decrypt(Base64.decode(log, Base64.DEFAULT)), "UTF-8");
                } catch (Exception ignore) {
                }
                if (decryptLog == null) {
                    continue;
                }
                LogEntry e = new LogEntry();
                e.id = id;
                e.eventId = eventId;
                e.timestamp = timestamp;
                e.priority = p;
                e.log = decryptLog;
                entryList.add(e);
            }
        } catch (Throwable ignore) {

        }
        // The cursor is closed outside the try, so it is also closed when a read throws partway;
        // the rows gathered so far are still returned.
        if (cursor != null) {
            cursor.close();
        }
        return entryList;
    }

    /**
     * Loads all rows by ascending priority and keeps those that decrypt, have a positive event id
     * and parse as a JSON object, each marked fromDatabase. Rejected rows stay in the table,
     * unlike in fetch.
     */
    @Override
    public synchronized List<LogEntry> getAll() {
        SQLiteDatabase db = openReadableDb();
        List<LogEntry> entryList = new ArrayList<>();
        Cursor cursor = null;
        String orderBy = "priority asc";
        try {
            cursor = db.query("ut_log", null, null,
                    null, null, null, orderBy);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                int p = cursor.getInt(cursor.getColumnIndex("priority"));
                String log = cursor.getString(cursor.getColumnIndex("log"));
                String decryptLog = null;
                try {
                    decryptLog = new String(Encryptor.decrypt(Base64.decode(log, Base64.DEFAULT)), "UTF-8");
                } catch (Exception ignore) {
                }
                if (decryptLog == null) {
                    continue;
                }
                if (eventId <= 0) {
                    // 跳过不合法eventId数据
                    continue;
                }
                try {
                    // The parse only checks the text; the parsed object is discarded and the
                    // decrypted string is kept.
                    new JSONObject(decryptLog); // 先校验合法数据
                } catch (Exception e) {
                    continue;
                }
                LogEntry e = new LogEntry();
                e.id = id;
                e.eventId = eventId;
                e.timestamp = timestamp;
                e.priority = p;
                e.log = decryptLog;
                e.fromDatabase = true;
                entryList.add(e);
            }
        } catch (Throwable ignore) {

        }
        if (cursor != null) {
            cursor.close();
        }
        return entryList;
    }

    /**
     * The LIMIT applies before filtering, so the result may hold fewer than count entries even
     * when more valid rows exist. Skipped rows are deleted, so they cannot fill every later fetch.
     */
    @Override
    public synchronized List<LogEntry> fetch(int count) {
        // Example: with count 50 and three undecryptable rows among the first 50 by priority, 47
        // entries come back and those three rows are deleted. The deletes run after the cursor
        // closes, one statement per id, outside any transaction, and their failures are ignored. A
        // negative count means no limit in SQLite.
        SQLiteDatabase db = openReadableDb();
        List<LogEntry> entryList = new ArrayList<>();
        Cursor cursor = null;
        String orderBy = "priority asc";
        List<Integer> invalidIds = new ArrayList<>();
        try {
            cursor = db.query("ut_log", null, null, null,
                    null, null, orderBy, String.valueOf(count));
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                int p = cursor.getInt(cursor.getColumnIndex("priority"));
                String log = cursor.getString(cursor.getColumnIndex("log"));
                String decryptLog = null;
                try {
                    decryptLog = new String(Encryptor.decrypt(Base64.decode(log, Base64.DEFAULT)), "UTF-8");
                } catch (Exception ignore) {
                }
                if (decryptLog == null) {
                    invalidIds.add(id);
                    continue;
                }
                if (eventId <= 0) {
                    // 跳过不合法eventId数据
                    invalidIds.add(id);
                    continue;
                }
                try {
                    new JSONObject(decryptLog); // 先校验合法数据
                } catch (Exception e) {
                    invalidIds.add(id);
                    continue;
                }
                LogEntry e = new LogEntry();
                e.id = id;
                e.eventId = eventId;
                e.timestamp = timestamp;
                e.priority = p;
                e.log = decryptLog;
                e.fromDatabase = true;
                entryList.add(e);
            }
        } catch (Throwable ignore) {

        }
        if (cursor != null) {
            cursor.close();
        }
        if (!invalidIds.isEmpty()) {
            try {
                SQLiteDatabase wdb = openWritableDb();
                for (Integer invalidId : invalidIds) {
                    wdb.delete("ut_log", "_id = ?", new String[] { String.valueOf(invalidId) });
                }
            } catch (Throwable ignore) {
            }
        }
        return entryList;
    }

    /**
     * Only the scheduling holds the instance lock; the task's count and deleteOlderThan calls take
     * it again on their own. Each run reports event 6001 with the row count. At 10,000 rows or
     * more it deletes the 1,000 lowest _id rows, at 1,000 to 9,999 it deletes rows older than
     * seven days, and below 1,000 it does nothing.
     */
    public synchronized void trimOldRecords() {
        UTThreadPools.getAsyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long recordCount = count();
                    WDUT.commitEvent(new TraceInfo.TraceBuilder()
                            .setEventId(6001)
                            .setArg1("db")
                            .setArg2(String.valueOf(recordCount)));
                    SQLiteDatabase db;
                    // One batch per run: 12,500 rows drop to 11,500, so further runs are needed to
                    // fall below 10,000.
                    if (recordCount >= 10000L) {
                        db = openWritableDb();
                        if (db != null) {
                            // 删除最早的1000条记录
                            String sql = "DELETE FROM ut_log WHERE _id IN (SELECT _id FROM ut_log ORDER BY _id LIMIT 1000)";
                            db.execSQL(sql);
                        }
                    } else if (recordCount >= 1000L) {
                        deleteOlderThan(604800000L);
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Builds an event 6004 report from the error message (the text "null" if it is null) plus
     * device info. It uploads the report on the async executor straight through
     * HttpUrlConnectionUploader instead of writing it to ut_log, so the report does not depend on
     * the table whose insert just failed. The upload's result is not observed.
     */
    private void reportError(final String errorMessage) {
        UTThreadPools.getAsyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<LogEntry> logList = new ArrayList<>();
                String log = EventReport.create()
                        .setEventId2(String.valueOf(6004))
                        .setArg12(String.valueOf(errorMessage))
                        .fillDeviceInfo()
                        .toJson();
                LogEntry e = new LogEntry();
                e.log = log;
                logList.add(e);
                HttpUrlConnectionUploader remote = new HttpUrlConnectionUploader();
                remote.upload(logList, null);
            }
        });
    }
}
