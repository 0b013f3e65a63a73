/*
 * Delivers VAP results to a fragment only while it is usable. The fragment is held weakly, and
 * results reach onFragmentResponse or onFragmentError only while it is still referenced, not
 * detached, and attached to an activity that is not finishing.
 */
package com.fenvolin.qualator.buyer.vap.api.callback;

import android.app.Activity;
import androidx.fragment.app.Fragment;

import com.android.internal.util.Predicate;
import com.jalnelix.vap.android.Status;

import java.lang.ref.WeakReference;

public abstract class FragmentVapCallback<T> extends BaseVapCallback<T> {

    private WeakReference<Fragment> mFragmentWeakRef;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FragmentVapCallback(Fragment fragment) {
        mFragmentWeakRef = new WeakReference<Fragment>(fragment);
    }

    /**
     * Returns false at the first failed check: the fragment was collected, getActivity() is null,
     * the activity is finishing, or the fragment is detached.
     */
    private boolean shouldPerform() {
        boolean result = false;
        final Fragment fragment = mFragmentWeakRef.get();
        if (fragment == null) {
            return false;
        }

        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return false;
        } else if (activity.isFinishing()) {
            return false;
        }

        result = !fragment.isDetached() && activity != null;
        return result;
    }

    public Fragment getFragment() {
        Fragment fragment = mFragmentWeakRef.get();
        if (fragment == null) {
            return null;
        }
        return fragment;
    }

    @Override
    public void onResponse(T response) {
        if (shouldPerform()) {
            onFragmentResponse(response);
        }
    }

    @Override
    public void onError(Status status) {
        // When the fragment is gone, the formatting in BaseVapCallback is skipped as well as the
        // subclass hook.
        if (shouldPerform()) {
            super.onError(status);
            onFragmentError(status);
        }
    }

    protected abstract void onFragmentResponse(T response);

    protected abstract void onFragmentError(Status status);
}
