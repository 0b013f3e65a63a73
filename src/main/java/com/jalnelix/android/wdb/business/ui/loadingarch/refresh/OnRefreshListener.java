package com.jalnelix.android.wdb.business.ui.loadingarch.refresh;

/** Told when the user pulled the view to refresh. */
public interface OnRefreshListener {
    void onRefresh(RefreshableView refreshableView);
}
