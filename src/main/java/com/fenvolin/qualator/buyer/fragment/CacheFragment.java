/*
 * Stores and reloads a fragment's list of items under a string key, through a CacheAdapter and the
 * CacheProvider content provider. onCreate builds the adapter from createAdapter and hands it the
 * key from getCacheKey and this fragment as its listener. The first onActivityCreated reports null
 * through onDataLoaded; when it runs again on the same instance, the data is reloaded through the
 * adapter. saveCache replaces the provider rows under the key, and onDestroy deletes them. Request
 * results from BaseFragment are forwarded to onRequestSuccess and onRequestError, and a visibility
 * flag is kept for tabbed pages.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.fragment.base.BaseFragment;
import com.fenvolin.qualator.buyer.provider.CacheProvider;
import com.fenvolin.qualator.buyer.util.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class CacheFragment<T> extends BaseFragment implements CacheAdapter.CacheListener<T> {

	protected static final Logger log = LogFactory.getLogger();
	
	private CacheAdapter<T> adapter;
	
	private boolean loaded = false;

	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createAdapter may be overridden to return null; then no key or listener is set, and
		// reloadData only runs onBeforeLoad.
		adapter = createAdapter();
		if(adapter != null) {
			adapter.setKey(getCacheKey());
			adapter.setListener(this);
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loaded is false only on the first call for this instance, so the first call reports
		// "nothing read yet" (null) instead of starting a reload.
		if(loaded) {
			reloadData();
		} else {
			onDataLoaded(null);
		}
		loaded = true;
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(adapter != null)
			clearCache();
	}

	public void clearCache() {
		try {
			if(getActivity() != null) {
				String key = adapter.getKey();
				if(!TextUtils.isEmpty(key)) {
					// Removes every provider row tagged with this key, and logs how many went; an
					// empty key skips the delete but still clears the adapter.
					int delCnt = getActivity().getContentResolver().delete(CacheProvider.CacheColumns.CONTENT_URI, "data_tag='" + key + "'", null);
					log.info("has clean the fragment cache["+key+"]，count:"+ delCnt);
				}
				adapter.clear();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Keeps the items as the stored list of this fragment's key, in place of the one stored before.
	 */
	public void saveCache(List<T> data) {
		if(getActivity() == null || TextUtils.isEmpty(getCacheKey())) {
			return;
		}
		try {
			// All items are serialized before anything is deleted, so an item that cannot be
			// written (for example one that is not Serializable) throws here and the rows stored
			// earlier stay as they were.
			List<byte[]> rows = new ArrayList<byte[]>();
			for(T item : data) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(item);
				out.close();
				rows.add(bytes.toByteArray());
			}
			// Delete and inserts are separate resolver calls; for 3 items this is one delete
			// followed by 3 inserts, each row carrying the same tag and one item's bytes.
			getActivity().getContentResolver().delete(CacheProvider.CacheColumns.CONTENT_URI,
					CacheProvider.CacheColumns.DATA_TAG + "=?", new String[] {getCacheKey()});
			for(byte[] row : rows) {
				ContentValues values = new ContentValues();
				values.put(CacheProvider.CacheColumns.DATA_TAG, getCacheKey());
				values.put(CacheProvider.CacheColumns.DATA, row);
				getActivity().getContentResolver().insert(CacheProvider.CacheColumns.CONTENT_URI, values);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/** The results and failures of the requests sent with {@link #handler} go to onRequestSuccess and onRequestError. */
	@Override
	protected void handleResult(int requestCode, Object result) {
		onRequestSuccess(requestCode, result);
	}

	@Override
	protected void handleLoginError(int requestCode, NetError error) {
		onRequestError(requestCode, error);
	}

	protected void onRequestSuccess(int msgType, Object resp) {
	}

	protected void onRequestError(int msgType, NetError error) {
	}

	/**
	 * Starts true, so a page that is never told otherwise counts as visible.
	 */
	private boolean pageVisible = true;

	/** Whether the page is the one the user sees (its tab is shown); true until told otherwise. */
	public boolean isPageVisible() {
		return pageVisible;
	}

	/**
	 * Calls onBecomeVisible on every call, even if the page was already marked visible.
	 */
	public void onPageVisible() {
		pageVisible = true;
		onBecomeVisible();
	}

	public void onPageInvisible() {
		pageVisible = false;
	}

	/** Called each time the page becomes the one the user sees. */
	public void onBecomeVisible() {
	}

	public LocalBroadcastManager getLocalBroadcastManager() {
		return LocalBroadcastManager.getInstance(getActivity());
	}

	public void reloadData() {
		onBeforeLoad();
		if(adapter != null) {
			adapter.reload();
		}
	}
	protected void onBeforeLoad(){}
	
	
	protected CacheAdapter<T> createAdapter() {
		// Built from getActivity() at onCreate time.
		return new CacheAdapter.DefaultCacheAdapter<T>(getActivity());
	}
	
	protected abstract String getCacheKey();
	
	public abstract void onDataLoaded(java.util.List<T> data);
}
