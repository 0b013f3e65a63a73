/*
 * Applies the Activity variant's guard to a Fragment. Results and errors from BaseVapCallback
 * reach onFragmentResponse or onFragmentError only when the weakly held Fragment still exists and
 * is not detached. Its host Activity must also be non-null and not finishing.
 */
package com.jalnelix.android.wdb.business.common.network.callback;

import android.app.Activity;
import androidx.fragment.app.Fragment;

import com.jalnelix.vap.android.Status;

import java.lang.ref.WeakReference;

@Deprecated
public abstract class FragmentVapCallback<T> extends BaseVapCallback<T> {

	private WeakReference<Fragment> mFragmentWeakRef;

	public FragmentVapCallback(Fragment fragment) {
		mFragmentWeakRef = new WeakReference<>(fragment);
	}

	private boolean shouldPerform() {
		boolean should = false;
		Fragment fragment = mFragmentWeakRef.get();
		if (fragment != null) {
			Activity activity = fragment.getActivity();
			// A Fragment whose getActivity returns null, because it is not attached or is already
			// removed, never receives results.
			should = !(activity != null && activity.isFinishing()) && !fragment.isDetached()
					&& activity != null;
		}
		return should;
	}

	public Fragment getFragment() {
		Fragment fragment = mFragmentWeakRef.get();
		if (fragment == null) {
			return null;
		} else {
			return fragment;
		}
	}

	@Override
	public void onResponse(T object) {
		if (shouldPerform()) {
			onFragmentResponse(object);
		}
	}

	@Override
	public void onError(Status status) {
		if (shouldPerform()) {
			onFragmentError(status);
		}
	}

	protected abstract void onFragmentResponse(T object);

	protected abstract void onFragmentError(Status status);

}
