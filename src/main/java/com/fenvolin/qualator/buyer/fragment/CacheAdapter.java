package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.provider.CacheProvider;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored list of a {@link CacheFragment}: the rows of {@link CacheProvider} whose data_tag is the
 * fragment's key, read back for its listener.
 */
public abstract class CacheAdapter<T> {

	/** Told each time the stored list has been read. */
	public interface CacheListener<T> {
		void onDataLoaded(List<T> data);
	}

	private String key;

	private CacheListener<T> listener;

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setListener(CacheListener<T> listener) {
		this.listener = listener;
	}

	protected CacheListener<T> getListener() {
		return listener;
	}

	/** Reads the stored list of the key again and hands it to the listener. */
	public abstract void reload();

	/** Forgets the list that was read. */
	public abstract void clear();

	/**
	 * Reads the key's rows through the content resolver, oldest first; each row holds one item as a
	 * serialized object.
	 */
	public static class DefaultCacheAdapter<T> extends CacheAdapter<T> {

		private final Context context;

		private final List<T> data = new ArrayList<T>();

		public DefaultCacheAdapter(Context context) {
			this.context = context;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void reload() {
			data.clear();
			if (context != null && !TextUtils.isEmpty(getKey())) {
				Cursor cursor = context.getContentResolver().query(CacheProvider.CacheColumns.CONTENT_URI,
						new String[] {CacheProvider.CacheColumns.DATA}, CacheProvider.CacheColumns.DATA_TAG + "=?",
						new String[] {getKey()}, CacheProvider.CacheColumns._ID);
				if (cursor != null) {
					try {
						while (cursor.moveToNext()) {
							ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
							try {
								data.add((T) in.readObject());
							} finally {
								in.close();
							}
						}
					} catch (Exception e) {
						// A row that no longer reads as this list's items drops the whole stored list.
						data.clear();
					} finally {
						cursor.close();
					}
				}
			}
			if (getListener() != null) {
				getListener().onDataLoaded(new ArrayList<T>(data));
			}
		}

		@Override
		public void clear() {
			data.clear();
		}
	}
}
