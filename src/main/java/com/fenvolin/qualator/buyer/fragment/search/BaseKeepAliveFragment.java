/*
 * Keeps a fragment's view alive across view destruction: onCreateView builds the root once through
 * createView and returns the cached root afterwards. onViewCreated sends the first view to
 * initViews and every later one to onViewRecreated. Subclasses override createView, initViews and
 * onViewRecreated, because the lifecycle methods that call them are final. setUserVisibleHint
 * records visibility in userVisible and calls the onVisible or onInvisible hook.
 */
package com.fenvolin.qualator.buyer.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.util.ViewUtil;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;

import java.lang.ref.WeakReference;

public class BaseKeepAliveFragment extends DefaultFragment {

    private boolean initialized = false;
    private View rootView;
    protected boolean userVisible;
    private WeakReference<FragmentActivity> activityRef;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from super instead of using the argument, so userVisible mirrors
        // what the base fragment stored.
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    @Override
    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    // 视图只创建一次，之后复用
    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (rootView == null) {
            // Only the first call builds a view; later calls ignore the new inflater and container
            // and return the same View.
            rootView = createView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        if (!initialized) {
            initViews(view, savedInstanceState);
            initialized = true;
        } else {
            onViewRecreated(view, savedInstanceState);
        }
    }

    public void onViewRecreated(final View view, final Bundle savedInstanceState) {

    }

    /**
     * The default runs super.onViewCreated, and that happens only on the first creation; an
     * override that skips super skips it as well.
     */
    public void initViews(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the framework tears down the view, handing the cached root to
        // ViewUtil.removeView, since onCreateView returns this same View next time.
        ViewUtil.removeView(rootView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityRef = new WeakReference<>(this.getActivity());
    }
}
