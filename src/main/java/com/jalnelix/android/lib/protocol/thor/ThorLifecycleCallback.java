package com.jalnelix.android.lib.protocol.thor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A ThorCallback bound to an activity, fragment or view: the result is delivered only while that
 * owner is still alive (activity not finishing or destroyed, fragment added, view's activity
 * alive), so a closed page is never touched. Holds its owner weakly.
 */
public abstract class ThorLifecycleCallback<T> extends ThorCallback<T> {

    private final WeakReference<Object> ownerRef;

    public ThorLifecycleCallback(Activity activity) {
        this.ownerRef = new WeakReference<Object>(activity);
    }

    public ThorLifecycleCallback(Fragment fragment) {
        this.ownerRef = new WeakReference<Object>(fragment);
    }

    public ThorLifecycleCallback(androidx.fragment.app.Fragment fragment) {
        this.ownerRef = new WeakReference<Object>(fragment);
    }

    public ThorLifecycleCallback(View view) {
        this.ownerRef = new WeakReference<Object>(view);
    }

    public abstract void onSuccessWithLifecycle(ThorStatus status, T result);

    public abstract void onFailureWithLifecycle(ThorException e);

    /**
     * Runs after either outcome, while the owner is alive. Does nothing by default.
     */
    public void onFinishedWithLifecycle() {
    }

    @Override
    public final void onSuccess(ThorStatus status, T result) {
        if (!isOwnerAlive()) {
            return;
        }
        onSuccessWithLifecycle(status, result);
        onFinishedWithLifecycle();
    }

    @Override
    public final void onFailure(ThorException e) {
        if (!isOwnerAlive()) {
            return;
        }
        onFailureWithLifecycle(e);
        onFinishedWithLifecycle();
    }

    boolean isOwnerAlive() {
        Object owner = ownerRef.get();
        if (owner == null) {
            return false;
        }
        if (owner instanceof Activity) {
            return isAlive((Activity) owner);
        }
        if (owner instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) owner;
            return fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()
                    && isAlive(fragment.getActivity());
        }
        if (owner instanceof Fragment) {
            Fragment fragment = (Fragment) owner;
            return fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()
                    && isAlive(fragment.getActivity());
        }
        if (owner instanceof View) {
            Activity activity = findActivity(((View) owner).getContext());
            return activity == null || isAlive(activity);
        }
        return true;
    }

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
