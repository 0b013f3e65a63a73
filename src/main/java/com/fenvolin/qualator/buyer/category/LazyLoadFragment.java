/*
 * Delays loadData until the fragment has a view and setUserVisibleHint has reported it visible;
 * whichever of the two happens last triggers the load. needsLoad records that a load is still
 * owed. Lazy subclasses clear it after loading and reuse their existing view, so they load once.
 * Non-lazy subclasses keep the flag set, so they load again on every visible hint.
 */
package com.fenvolin.qualator.buyer.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.common.base.UTFragment;

/**
 * 懒加载
 */
public abstract class LazyLoadFragment extends UTFragment {

    /**
     * True when a load is still owed; the load happens once both the view and visibility are
     * present.
     */
    private boolean needsLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!isLazy()) {
            needsLoad = true;
        } else {
            // A lazy fragment that still has its view returns it as-is, without asking for a new
            // load.
            if (getView() != null) {
                return getView();
            } else {
                needsLoad = true;
            }
        }
        return createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where the page was already visible before its view was created.
        if (needsLoad && getUserVisibleHint()) {
            if (isLazy()) {
                needsLoad = false;
            }
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Visible before the view exists, so the load is deferred to onViewCreated.
            if (getView() == null) {
                needsLoad = true;
            } else {
                if (needsLoad) {
                    if (isLazy()) {
                        needsLoad = false;
                    }
                    loadData();
                }
            }
        }
    }

    protected abstract boolean isLazy();

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void loadData();
}
