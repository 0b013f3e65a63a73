package com.jalnelix.android.wdb.business.ui.loadingarch.refresh;

/** Told when the user pulled a refresh container. */
public interface IRefreshListener {
    void onRefresh(IRefreshSender sender);
}
