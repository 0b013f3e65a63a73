/*
 * Wraps each insert, update and delete in a database transaction, delegates the SQL to the
 * subclass hooks insertImpl, updateImpl and deleteImpl, and calls notifyChange2 only after a write
 * changed something. The per-thread applyingBatch flag lets applyBatch run every operation inside
 * one outer transaction. While the flag is set, the single-call methods skip their own transaction
 * and notification, and applyBatch notifies once at the end. The shared dirty flag records pending
 * changes until notifyIfChanged clears it. onCreate must run before any write so that dbHelper is
 * set.
 */
package com.fenvolin.qualator.buyer.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper方式的数据库访问方式辅助类
 */
public abstract class SQLiteContentProvider extends ContentProvider {
    // 在批量Batch操作中，最长让出CPU的时间
    private static final int YIELD_TIMEOUT_MS = 5000;

    /**
     * Set from dbHelper by each write entry point before its transaction begins, and used to end
     * that same transaction.
     */
    protected SQLiteDatabase db;

    private SQLiteOpenHelper dbHelper;

    /**
     * Per-thread batch flag; a thread that never set it reads null, which isApplyingBatch treats
     * as false.
     */
    private final ThreadLocal<Boolean> applyingBatch = new ThreadLocal<Boolean>();
    /**
     * True once a write changed at least one row; cleared only when notifyIfChanged sends the
     * notification.
     */
    private volatile boolean dirty;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        dbHelper = createOpenHelper(getContext());
        return true;
    }

    /**
     * 返回SQLiteHelper，用户的派生类可以提供更多的方法
     */
    protected SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    protected abstract Uri insertImpl(final Uri uri, final ContentValues v);

    protected abstract int updateImpl(final Uri uri, final ContentValues v, final String selection, final String[] selectionArgs);

    protected abstract int deleteImpl(final Uri uri, final String selection, final String[] selectionArgs);

    protected abstract SQLiteOpenHelper createOpenHelper(Context context);


    private boolean isApplyingBatch() {
        return applyingBatch.get() != null && applyingBatch.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        // Outside a batch the insert gets its own transaction and notification; inside one it
        // joins applyBatch's transaction and leaves notification to applyBatch.
        if (!isApplyingBatch()) {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                result = insertImpl(uri, values);
                // insertImpl returns null when nothing was inserted, so only a real row marks the
                // data dirty.
                if (result != null) {
                    dirty = true;
                }
                // If insertImpl throws, this line is skipped and endTransaction in the finally
                // block rolls the insert back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Runs after endTransaction, so observers are told only once the transaction has
            // finished.
            notifyIfChanged(uri);
        } else {
            result = insertImpl(uri, values);
            if (result != null) {
                dirty = true;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Runs all values in one transaction whatever the batch state. It returns values.length
        // even when some insertImpl calls returned null, and a null array throws
        // NullPointerException.
        int numValues = values.length;
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < numValues; i++) {
                Uri result = insertImpl(uri, values[i]);
                if (result != null) {
                    dirty = true;
                }
                // yieldIfContendedSafely may end and restart the transaction to let other threads
                // use the database; db and dirty are saved and restored around it, so the loop
                // keeps the same handle and pending-change flag.
                boolean d = dirty;
                SQLiteDatabase oldDb = db;
                db.yieldIfContendedSafely();
                db = oldDb;
                dirty = d;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyIfChanged(uri);
        return numValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        // Same split as insert: an own transaction and notification outside a batch, and a plain
        // call inside one.
        if (!isApplyingBatch()) {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                count = updateImpl(uri, values, selection, selectionArgs);
                // Only a positive count marks the data dirty, so an update matching no rows sends
                // no notification.
                if (count > 0) {
                    dirty = true;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyIfChanged(uri);
        } else {
            count = updateImpl(uri, values, selection, selectionArgs);
            if (count > 0) {
                dirty = true;
            }
        }
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        if (!isApplyingBatch()) {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                count = deleteImpl(uri, selection, selectionArgs);
                if (count > 0) {
                    dirty = true;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyIfChanged(uri);
        } else {
            count = deleteImpl(uri, selection, selectionArgs);
            if (count > 0) {
                dirty = true;
            }
        }
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The whole batch shares one transaction; setting applyingBatch makes each operation's
        // apply call insert, update or delete without opening a nested transaction.
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            applyingBatch.set(true);
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Yields only between operations, never before the first, and only where the
                // operation allows it. If changes were pending before the yield, dirty is set
                // again afterwards so a flag cleared meanwhile does not lose the end-of-batch
                // notification.
                if (i > 0 && operations.get(i).isYieldAllowed()) {
                    boolean d = dirty;
                    db.yieldIfContendedSafely(YIELD_TIMEOUT_MS);
                    if (d) {
                        dirty = true;
                    }
                }
                // Each operation receives the earlier results so its back references can resolve
                // to rows produced earlier in the batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Runs on success and on exception: the flag is cleared so later calls on this thread
            // use their own transactions. endTransaction commits or rolls back, and a single
            // notification with a null uri follows if any operation changed rows.
            applyingBatch.set(false);
            db.endTransaction();
            notifyIfChanged(null);
        }
    }

    protected abstract void notifyChange2(Uri uri);

    /**
     * Clears dirty before calling notifyChange2, so one set of changes produces one notification.
     */
    protected void notifyIfChanged(final Uri uri) {
        if (dirty) {
            dirty = false;
            notifyChange2(uri);
        }
    }
}
