/*
 * Delivers gateway results to an Activity only while that Activity is still usable.
 * BaseVapCallback adapts the raw call to onResponse or onError. This class checks the weakly held
 * Activity first and forwards to the abstract onActivityResponse or onActivityError hooks only
 * when it is alive.
 */
package com.jalnelix.android.wdb.business.common.network.callback;

import android.app.Activity;

import com.jalnelix.vap.android.Status;

import java.lang.ref.WeakReference;

@Deprecated
public abstract class ActivityVapCallback<T> extends BaseVapCallback<T> {

	/**
	 * A weak reference lets a pending request outlive the screen without keeping the Activity from
	 * being collected.
	 */
	private WeakReference<Activity> mActivityWeakRef;

	public ActivityVapCallback(Activity activity) {
		mActivityWeakRef = new WeakReference<>(activity);
	}

	/**
	 * Returns false when the Activity is already collected or finishing, so the result is silently
	 * dropped instead of reaching a dead screen.
	 */
	private boolean shouldPerform() {
		boolean should = false;
		Activity activity = mActivityWeakRef.get();
		if (activity != null) {
			should = !activity.isFinishing();
		}
		return should;
	}

	public Activity getActivity() {
		Activity activity = mActivityWeakRef.get();
		if (activity == null) {
			return null;
		} else {
			return activity;
		}
	}

	@Override
	public void onResponse(T object) {
		if(shouldPerform()) {
			onActivityResponse(object);
		}
	}

	@Override
	public void onError(Status status) {
		if(shouldPerform()) {
			onActivityError(status);
		}
	}

	protected abstract void onActivityResponse(T object);

	protected abstract void onActivityError(Status status);
}
