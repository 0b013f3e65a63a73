// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), not served: hears refreshes and loads.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
