package com.jalnelix.android.wdb.business.common.base;

/** A page of the main tabs: tapping its selected tab again asks it to refresh. */
public interface IBaseFragment {
    void onTabRefresh();
}
