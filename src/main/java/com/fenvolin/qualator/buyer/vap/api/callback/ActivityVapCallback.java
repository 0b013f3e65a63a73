/*
 * Delivers VAP results to an activity only while it is usable. The activity is held through a
 * WeakReference, so a pending request does not keep it in memory. onResponse and onError first
 * check that it is still referenced and not finishing, and drop the result otherwise. Subclasses
 * receive results through onActivityResponse and onActivityError.
 */
package com.fenvolin.qualator.buyer.vap.api.callback;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.activity.BaseActivity;
import com.jalnelix.vap.android.Status;

import java.lang.ref.WeakReference;

public abstract class ActivityVapCallback<T> extends BaseVapCallback<T> {

    private WeakReference<BaseActivity> mActivityWeakRef;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public ActivityVapCallback(BaseActivity activity) {
        mActivityWeakRef = new WeakReference<BaseActivity>(activity);
    }

    private boolean shouldPerform() {
        boolean result = false;

        final BaseActivity activity = mActivityWeakRef.get();
        if (activity != null) {
            result = !activity.isFinishing();
        }
        return result;
    }

    public BaseActivity getActivity() {
        BaseActivity activity = mActivityWeakRef.get();
        if (activity == null) {
            return null;
        }
        return activity;
    }

    @Override
    public void onResponse(T response) {
        if (shouldPerform()) {
            onActivityResponse(response);
        }
    }

    /**
     * The base formatting runs before onActivityError; neither runs for a collected or finishing
     * activity.
     */
    @Override
    public void onError(Status status) {
        if (shouldPerform()) {
            super.onError(status);
            onActivityError(status);
        }
    }

    protected abstract void onActivityResponse(T response);

    protected abstract void onActivityError(Status status);
}
