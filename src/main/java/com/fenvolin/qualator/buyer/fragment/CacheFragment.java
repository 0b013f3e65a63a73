package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.fragment.base.BaseFragment;
import com.fenvolin.qualator.buyer.provider.CacheProvider;
import com.fenvolin.qualator.buyer.util.LogFactory;

import java.util.List;

/**
 * Base for fragments whose data goes through a CacheAdapter keyed by getCacheKey(). The fragment
 * registers itself as the adapter's listener.
 */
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
		// createAdapter() may return null in a subclass. The adapter setup here and the reload and
		// clear paths check for that.
		adapter = createAdapter();
		if(adapter != null) {
			adapter.setKey(getCacheKey());
			adapter.setListener(this);
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first onActivityCreated on an instance passes null to onDataLoaded. Any later call
		// on the same instance reloads through the adapter instead.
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
			// Nothing is cleared while detached from an activity. With an empty key, stored rows
			// are kept, but the adapter is still cleared.
			if(getActivity() != null) {
				String key = adapter.getKey();
				if(!TextUtils.isEmpty(key)) {
					// Deletes only the stored rows whose data_tag equals this fragment's key.
					int delCnt = getActivity().getContentResolver().delete(CacheProvider.CacheColumns.CONTENT_URI, "data_tag='" + key + "'", null);
					log.info("has clean the fragment cache["+key+"]，count:"+ delCnt);
				}
				adapter.clear();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void reloadData() {
		onBeforeLoad();
		if(adapter != null) {
			adapter.reload();
		}
	}
	protected void onBeforeLoad(){}
	
	
	protected CacheAdapter<T> createAdapter() {
		return new CacheAdapter.DefaultCacheAdapter<T>(getActivity());
	}
	
	protected abstract String getCacheKey();
	
	public abstract void onDataLoaded(java.util.List<T> data);
}
