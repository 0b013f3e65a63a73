/*
 * Serves a single SQLite database in which the first URI path segment names the table and an
 * optional second segment is a row id. UriInfo turns a URI plus an optional selection into a table
 * name and WHERE clause, and query, getType and the insert, update and delete hooks all route
 * through it before using the helper's writable database. Notifications go to the written URI, or
 * to a fixed database-wide URI after a batch. DatabaseHelper creates no tables; on upgrade it
 * either drops listed tables for version 11 or drops all user tables.
 */
package com.fenvolin.qualator.buyer.provider;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class WDBuyerProvider extends SQLiteContentProvider {
    public static final String DATABASE_NAME = "wdbuyer.db";
    /**
     * Raising this makes onUpgrade step through every version above the one stored on the device.
     */
    private static final int DATABASE_VERSION = 11;
    private static final Logger LOG = LogUtil.getLogger();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        UriInfo info = new UriInfo(uri, null, null);
        // A table-only path has no selection and maps to the dir type, e.g. path "orders" gives
        // "com.fenvolin.qualator.buyer.dir/orders". Path "orders/5" gets an _id selection and the
        // item type, and three or more segments throw IllegalArgumentException.
        return TextUtils.isEmpty(info.selection) ? "com.fenvolin.qualator.buyer.dir/" + info.table : "com.fenvolin.qualator.buyer.item/" + info.table;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SQLiteOpenHelper createOpenHelper(final Context context) {
        // Uses getContext() rather than the argument; the base onCreate passes getContext() here,
        // so both are the same context.
        return new DatabaseHelper(getContext());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriInfo info = new UriInfo(uri, selection, selectionArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(info.table);
        // Reads through the writable database and registers the cursor for change notifications on
        // the caller's URI.
        Cursor cursor = builder.query(getDbHelper().getWritableDatabase(),
                projection, info.selection, info.selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Uri insertImpl(final Uri uri, final ContentValues v) {
        UriInfo info = new UriInfo(uri);
        long rowId = getDbHelper().getWritableDatabase().insert(info.table, null, v);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a URI,
        // e.g. path "orders" with rowId 7 gives "orders/7". Null lets the base class leave dirty
        // unset.
        return rowId > 0 ? ContentUris.withAppendedId(uri, rowId) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int updateImpl(final Uri uri, final ContentValues v, final String selection, final String[] selectionArgs) {
        // For an id URI a non-empty caller selection throws UnsupportedOperationException;
        // otherwise the _id clause replaces it.
        UriInfo info = new UriInfo(uri, selection, selectionArgs);
        return getDbHelper().getWritableDatabase().update(info.table, v, info.selection,
                info.selectionArgs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int deleteImpl(final Uri uri, final String selection, final String[] selectionArgs) {
        UriInfo info = new UriInfo(uri, selection, selectionArgs);
        return getDbHelper().getWritableDatabase().delete(info.table, info.selection,
                info.selectionArgs);
    }

    @Override
    protected void notifyChange2(Uri uri) {
        // A null uri comes from the end of applyBatch and falls back to the database-wide URI; the
        // final false argument asks for no network sync.
        Uri u = uri;
        if (null == uri) {
            u = DatabaseContract.SQLITE_NOTIFY_DB_URI;
        }
        getContext().getContentResolver().notifyChange(u, null, false);
    }

    @SuppressWarnings("unchecked")
    public static class UriInfo {
        public final String table;
        public final String selection;
        public final String[] selectionArgs;

        /**
         * @param uri           not be null.
         * @param selection     may be null.
         * @param selectionArgs may be null.
         * @throws IllegalArgumentException If the uri is unknown.
         */
        public UriInfo(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().size() == 1) { // multiple
                table = uri.getPathSegments().get(0);
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            } else if (uri.getPathSegments().size() == 2) { // single
                if (!TextUtils.isEmpty(selection)) {
                    throw new UnsupportedOperationException("WHERE clause not supported: "
                            + uri);
                }
                table = uri.getPathSegments().get(0);
                // Built from the parsed long, e.g. "orders/42" gives "_id=42", so no selection
                // arguments are needed.
                this.selection = BaseColumns._ID + '=' + ContentUris.parseId(uri);
                this.selectionArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        /**
         * @param uri not be null.
         * @throws IllegalArgumentException If the uri is unknown.
         */
        public UriInfo(Uri uri) {
            if (uri.getPathSegments().size() == 1) { // multiple
                table = uri.getPathSegments().get(0);
                selection = null;
                selectionArgs = null;
            } else if (uri.getPathSegments().size() == 2) { // single
                table = uri.getPathSegments().get(0);
                selection = BaseColumns._ID + '=' + ContentUris.parseId(uri);
                selectionArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }
    }


    /**
     * Helper for managing database creation and version management.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * @param context application context.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates no tables, so after recreateDatabase the database holds no user tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * 一个版本一个版本的升级
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LOG.d("has update the DB, oldVersion=" + oldVersion + ", newVersion=" + newVersion);
            // Walks each version from oldVersion+1 to newVersion. From 10 to 11 it only drops
            // DROPPED_TABLES. From 9 to 11 it reaches the default at step 10, drops all tables,
            // and sets i to 11, so the loop ends without running case 11.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                switch (i) {
                    case 11: // 版本11：删掉部分表
                        LOG.d("DB update to version 11");
                        for (String tableName : DatabaseContract.DROPPED_TABLES) {
                            db.execSQL("DROP TABLE IF EXISTS " + tableName);
                        }
                        break;
                    default:
                        // 这个版本号没有对应的升级代码，重建数据库
                        recreateDatabase(db);
                        LOG.d("DB update to version:" + newVersion);
                        i = newVersion; // 强制结束循环
                        break;
                }
            }
        }

        /**
         * 当发生版本回滚时，自动删除所有的表，保证版本回滚的稳健性
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LOG.d("has update the DB, oldVersion=" + oldVersion + ", newVersion=" + newVersion);
            recreateDatabase(db);
        }

        private void recreateDatabase(SQLiteDatabase db) {
            LOG.d("recreate the database");
            dropAllTables(db);
            onCreate(db);
        }

        private void dropAllTables(SQLiteDatabase db) {
            List<String> tables = new ArrayList<>();
            // Column 1 of sqlite_master is the table name. The android_metadata and
            // sqlite_sequence tables are kept because SQLite and the Android framework maintain
            // them.
            Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(1);
                if (!name.equals("android_metadata") && !name.equals("sqlite_sequence")) {
                    tables.add(name);
                }
                cursor.moveToNext();
            }
            cursor.close();
            // Dropping starts only after the cursor is closed, so the schema is not changed while
            // sqlite_master is still being read.
            for (String tableName : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                LOG.d("drop the table:" + tableName);
            }
        }
    }
}
