package com.jalnelix.android.wdb.business.ui.loadingarch.refresh;

/** The container a pull to refresh came from; setRefreshing(false) ends the refresh. */
public interface IRefreshSender {
    void setRefreshing(boolean refreshing);
}
