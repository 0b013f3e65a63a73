package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.common.base.DefaultFragment;

/**
 * Loads lazily: onLoadData runs once the content view exists and the tab is visible, whichever
 * comes last. It runs again each time the tab becomes visible.
 */
public abstract class TabFragment extends DefaultFragment {
    private boolean userVisible = false;
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container, savedInstanceState);
        // Set before loadIfVisible so a tab that is already visible loads straight away.
        viewCreated = true;
        loadIfVisible();
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back from the superclass rather than taken from the argument.
        if (getUserVisibleHint()) {
            userVisible = true;
            handleShown();
        } else {
            userVisible = false;
            handleHidden();
        }
    }

    protected void loadIfVisible() {
        if(viewCreated && userVisible) {
            onLoadData();
        }
    }

    private void handleShown() {
        loadIfVisible();
    }

    private void handleHidden() {
        onHidden();
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onLoadData();

    protected abstract void onHidden();
}
