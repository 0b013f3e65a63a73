/*
 * Base fragment that calls loadData when the fragment is both visible and has a view, using
 * whichever of onViewCreated or setUserVisibleHint comes second. When enableLazyLoad is true, the
 * root view is cached and reused, and the pending flag is cleared after the first load, so data
 * loads once. When it is false, a new view is inflated each time and the flag stays set, so every
 * visible hint with a view loads again.
 */
package com.jalnelix.android.wdb.business.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLazyLoadFragment extends Fragment {

    private boolean shouldLoadData = false;

    private View lazyRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With lazy loading off, the flag is set and never cleared, so later visible hints keep
        // calling loadData.
        if (!enableLazyLoad()) {
            shouldLoadData = true;
        } else {
            // A cached lazy view is returned without setting the flag, so a recreated view does
            // not trigger a second load.
            if (lazyRootView != null) {
                return lazyRootView;
            }
            shouldLoadData = true;
            lazyRootView = inflaterView(inflater, container, savedInstanceState);
            return lazyRootView;
        }
        return inflaterView(inflater, container, savedInstanceState);
    }

    protected abstract View inflaterView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (shouldLoadData) {
            if (getUserVisibleHint()) {
                if (enableLazyLoad()) {
                    // Cleared before loadData so that a visible hint arriving later does not load
                    // a second time.
                    shouldLoadData = false;
                }
                loadData();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // No view yet: defer the load to onViewCreated. A lazy view kept from an earlier load
            // is not loaded again.
            if (getView() == null) {
                if (lazyRootView == null) {
                    shouldLoadData = true;
                }
            } else if (shouldLoadData) {
                if (enableLazyLoad()) {
                    // Example: with lazy on, the view is created while hidden and the flag stays
                    // set; the first visible hint loads and clears it, and the second one does
                    // nothing.
                    shouldLoadData = false;
                }
                loadData();
            }
        }
    }

    protected abstract boolean enableLazyLoad();

    public abstract void loadData();
}
