// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), not served: the states of a pull to refresh or load more.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, PullUpToLoad, ReleaseToRefresh, ReleaseToLoad, Refreshing, Loading, RefreshFinish, LoadFinish
}
