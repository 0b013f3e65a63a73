package com.jalnelix.android.wdb.business.ui.loadingarch.refresh;

/** A view that shows a refresh running; setRefreshing(false) ends it. */
public interface RefreshableView {
    void setRefreshing(boolean refreshing);
}
