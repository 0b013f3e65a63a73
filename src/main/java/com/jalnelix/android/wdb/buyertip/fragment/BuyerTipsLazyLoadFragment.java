/*
 * Defers the first loadData until the activity is created and the fragment is visible, then runs
 * it once. onActivityCreated and setUserVisibleHint both call loadIfReady, so whichever of them
 * comes last starts the load.
 */
package com.jalnelix.android.wdb.buyertip.fragment;

import android.os.Bundle;

import com.fenvolin.compat.BaseFragment;

public abstract class BuyerTipsLazyLoadFragment extends BaseFragment{
    protected boolean isViewCreated;
    protected boolean isLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isViewCreated = true;

        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfReady();
    }

    /**
     * Returns true only when it loads. isLoaded is never reset here, so later visibility changes
     * do not load again.
     */
    public boolean loadIfReady() {
        if (!getUserVisibleHint() || !isViewCreated || isLoaded) {
            return false;
        }
        loadData();
        isLoaded = true;
        return true;
    }

    public abstract void loadData();

}
