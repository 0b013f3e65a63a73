package com.jalnelix.android.wdb.business.ui.loadingarch.refresh;

/** A refreshable view that tells its listeners when the user pulled it. */
public interface Refreshable extends RefreshableView {
    void addOnRefreshListener(OnRefreshListener refreshListener);
}
