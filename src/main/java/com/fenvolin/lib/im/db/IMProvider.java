/*
 * Content provider that keeps one SQLite database per user, chosen by the first path segment of
 * each URI. That segment is decrypted to a uid, which names the database file and keys a cached
 * DbOpenHelper. The second segment names the table, and an optional third segment picks one row by
 * _id. UriParts turns the URI and the caller's selection into a table and a WHERE clause, which
 * query, insert, update and delete then run against that helper's database.
 */
package com.fenvolin.lib.im.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.lib.im.util.EventTracker;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IMProvider extends SQLiteContentProvider {

	private static final Logger logger = IMUtils.getDefaultLogger();
	/**
	 * Shared by every DbOpenHelper, so all per-user databases get the same version and the same
	 * create, upgrade and downgrade logic.
	 */
	private static DbSchema schema = SchemaFactory.create();
	/**
	 * Helpers are cached by decrypted uid, so each user's database is opened through a single
	 * helper.
	 */
	private Map<String, SQLiteOpenHelper> openHelpers = new ConcurrentHashMap<>();

	/**
	 * Uses the uid as the database file name, so each user gets a separate database file.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper {
		DbOpenHelper(Context context, String uid) {
			super(context, uid, null, schema.getVersion());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			schema.onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int currentVersion, int newVersion) {
			schema.onUpgrade(db, currentVersion, newVersion);
		}

		/**
		 * Overridden so that an on-disk version newer than the schema goes to the schema instead
		 * of to SQLiteOpenHelper's default, which throws.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			schema.onDowngrade(db, oldVersion, newVersion);
		}

		@Override
		public SQLiteDatabase getReadableDatabase() {
			return super.getReadableDatabase();
		}

		@Override
		public SQLiteDatabase getWritableDatabase() {
			return super.getWritableDatabase();
		}
	}

	/**
	 * A two-segment URI has no selection and gets the dir type. A three-segment URI gets an _id
	 * selection and the item type: /<uid>/msg/5 gives "com.geili.fenvolin.item/msg".
	 */
	@Override
	public String getType(Uri uri) {
		IMProvider.UriParts parts = new IMProvider.UriParts(uri, null, null);
		if (TextUtils.isEmpty(parts.selection)) {
			return "com.geili.fenvolin.dir/" + parts.table;
		} else {
			return "com.geili.fenvolin.item/" + parts.table;
		}
	}

	/**
	 * Synchronized so that two concurrent first requests for the same uid can't each create and
	 * cache a different helper.
	 */
	@Override
	protected synchronized SQLiteOpenHelper openHelper(Context context, Uri uri) {
		String uid = decryptUid(context, uri.getPathSegments().get(0));
		SQLiteOpenHelper helper = openHelpers.get(uid);
		if (helper == null) {
			helper = new DbOpenHelper(getContext(), uid);
			openHelpers.put(uid, helper);
		}
		return helper;
	}

	/**
	 * Maps '-' back to '/' before decrypting. If decryption throws, the error is logged and the
	 * dash-mapped segment is returned as is, so the helper is keyed by it. A null segment throws
	 * at getBytes and comes back as null.
	 */
	private String decryptUid(Context context, String uid) {
		try {
			if(!TextUtils.isEmpty(uid)){
				uid = uid.replaceAll("-", "/");
			}
			uid = new String(SafeUtil.doDecryptRequestData(context, uid.getBytes(), "3.0.1", true));
		} catch (Exception e) {
			logger.e("decrypt uid error(" + uid + ")", e);
		}

		return uid;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final IMProvider.UriParts parts = new IMProvider.UriParts(uri, selection, selectionArgs);
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(parts.table);

		final SQLiteOpenHelper helper = getOpenHelper(uri);
		final SQLiteDatabase db = helper.getReadableDatabase();
		Cursor ret = null;
		// A SQLiteException is logged and tracked, and the method returns null instead of
		// throwing.
		try {
			ret = builder.query(db, projection, parts.selection,
					parts.selectionArgs, null, null, sortOrder);
		} catch (SQLiteException e) {
			logger.e("sqlite query error:" + e.getMessage());
			EventTracker.getInstance().track("im1.6.0_provider_query", "sqlite query error:" + e.getMessage());
		}
		// Registers the cursor on the request URI, so a notifyChange on that URI tells its
		// observers to re-query.
		if (null != ret) {
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return ret;
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		final IMProvider.UriParts parts = new IMProvider.UriParts(uri);
		final SQLiteOpenHelper helper = getOpenHelper(uri);
		final SQLiteDatabase db = helper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, so any id not above zero yields null
		// instead of a row URI.
		final long id = db.insert(parts.table, null, values);
		return id > 0 ? ContentUris.withAppendedId(uri, id) : null;
	}

	@Override
	protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// For a row URI, a caller selection makes UriParts throw UnsupportedOperationException,
		// and the generated _id clause is used instead. Delete follows the same rule.
		final IMProvider.UriParts parts = new IMProvider.UriParts(uri, selection, selectionArgs);
		final SQLiteOpenHelper helper = getOpenHelper(uri);
		final SQLiteDatabase db = helper.getWritableDatabase();
		return db.update(parts.table, values, parts.selection, parts.selectionArgs);
	}

	@Override
	protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
		final IMProvider.UriParts parts = new IMProvider.UriParts(uri, selection, selectionArgs);
		final SQLiteOpenHelper helper = getOpenHelper(uri);
		final SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete(parts.table, parts.selection, parts.selectionArgs);
	}

	@Override
	protected void notifyChange(Uri uri) {
		// A null URI falls back to the root of the "<package>.im" authority, so observers of the
		// whole provider are told.
		if (uri == null) {
			String authority = getContext().getApplicationContext().getPackageName() + ".im";
			uri = Uri.parse("content://" + authority);
		}

		getContext().getContentResolver().notifyChange(uri, null, false);
	}

	private static class UriParts {
		public final String table;
		public final String selection;
		public final String[] selectionArgs;
		public String uid;

		/**
		 * Used where a caller selection is allowed. With an id segment the selection must be
		 * empty: /<uid>/msg/7 becomes table msg with "_id=7" and no args.
		 */
		public UriParts(Uri uri, String selection, String[] selectionArgs) {
			if (uri.getPathSegments().size() == 2) {
				uid = uri.getPathSegments().get(0);
				table = uri.getPathSegments().get(1);
				this.selection = selection;
				this.selectionArgs = selectionArgs;
			} else if (uri.getPathSegments().size() == 3) {
				if (!TextUtils.isEmpty(selection)) {
					throw new UnsupportedOperationException(
							"WHERE clause not supported: " + uri);
				} else {
					uid = uri.getPathSegments().get(0);
					table = uri.getPathSegments().get(1);
					// parseId reads the last segment as a long and throws NumberFormatException if
					// it isn't numeric.
					this.selection = BaseColumns._ID + "=" + ContentUris.parseId(uri);
					this.selectionArgs = null;
				}
			} else {
				throw new IllegalArgumentException("Invalid URI: " + uri);
			}
		}

		public UriParts(Uri uri) {
			if (uri.getPathSegments().size() == 2) {
				uid = uri.getPathSegments().get(0);
				table = uri.getPathSegments().get(1);
				selection = null;
				this.selectionArgs = null;
			} else if (uri.getPathSegments().size() == 3) {
				uid = uri.getPathSegments().get(0);
				table = uri.getPathSegments().get(1);
				selection = BaseColumns._ID + "=" + ContentUris.parseId(uri);
				this.selectionArgs = null;
			} else {
				throw new IllegalArgumentException("Invalid URI: " + uri);
			}
		}
	}
}
