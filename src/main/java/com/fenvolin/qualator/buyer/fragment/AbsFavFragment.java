package com.fenvolin.qualator.buyer.fragment;

import android.view.KeyEvent;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 我的收藏的抽象父类 Fragment
 */
public abstract class AbsFavFragment<T> extends CacheFragment<T> {

	static {
		// Boolean.FALSE unboxes to false, so this print never runs.
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/** The key of the stored list of this tab. */
	protected abstract String getFavKey();

	@Override
	protected String getCacheKey() {
		return getFavKey();
	}

	@Override
	public void onDataLoaded(List<T> data) {
		onCacheLoaded(data);
	}

	/** The stored list has been read (null before anything was read). */
	public abstract void onCacheLoaded(List<T> data);

	/** Whether the tab is in its edit (remove) mode. */
	public void setEditMode(boolean editMode) {
	}

	/** The user confirmed removing the picked items. */
	public void onDeleteConfirmed() {
	}

	/** The tab's page was put in a window. */
	public void onAttachToWindow() {
	}

	/** The tab's page left its window. */
	public void onDetachFromWindow() {
	}

	/** A key pressed on the host page; true when the tab used it. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
