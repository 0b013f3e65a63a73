package com.fenvolin.qualator.buyer.fragment.attention;

import com.jalnelix.android.wdb.business.common.base.IBaseFragment;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

/**
 * Feed tab base: loads when first shown, or flags the load if the view is not ready yet.
 */
public abstract class BaseHomeFeedFragment extends UTFragment implements IBaseFragment, LoadingInfoView.RefreshListener, OnRefreshListener {

    public static final int PAGE_SIZE = 10;
    public static final int INITIAL_PAGE = 1;

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, well inside int range.
     */
    protected static final int REFRESH_INTERVAL_MS = 6 * 60 * 60 * 1000;//6小时

    //占位方法，子类按需重写
    protected void loadData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a hint of true acts. If the view is not prepared, the load is just flagged in
        // pendingLoad, and this method never retries it.
        if (isVisibleToUser) {
            if (isPrepared) {
                pendingLoad = false;
                loadData();
            } else {
                pendingLoad = true;
            }
        }
    }

    protected int page = INITIAL_PAGE;
    protected boolean canLoadMore = true;
    protected int maxPage;
    protected boolean pendingLoad;
    protected boolean isPrepared;
    protected WdRecyclerView recyclerView;

    public WdRecyclerView getRecyclerView() {
        if (recyclerView == null) {
            return null;
        }

        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends any refresh in progress on stop. It is skipped when no list is bound.
        if (recyclerView != null) {
            recyclerView.onRefreshComplete();
        }
    }

    @Override
    public void onTabRefresh() {
        // Tab refresh does nothing until recyclerView is set.
        if (recyclerView != null) {
            refreshData();
        }
    }

    public abstract void refreshData();
}
