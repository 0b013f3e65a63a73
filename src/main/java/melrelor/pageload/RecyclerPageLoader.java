/*
 * Implements PageLoader for a RecyclerView. Each scroll checks whether the list is near its end
 * and, if so, moves the loader into load state 2. The footer view is added through the adapter's
 * header/footer manager, wrapped in a trigger whose click calls handleClick. The adapter must be
 * an ItemAdapter or a GridSectionAdapter, and the layout manager a LinearLayoutManager or the
 * sectioned LayoutManager; anything else throws. loadMore runs the same check on demand.
 */
package melrelor.pageload;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.superslim.LayoutManager;
import com.fenvolin.lib.design.utils.loader.page.PageLoader;

import melrelor.adapter.GridSectionAdapter;
import melrelor.adapter.ItemAdapter;
import melrelor.headerfooter.HeaderFooterManager;
import melrelor.dd.LoadMoreTrigger;

class RecyclerPageLoader extends PageLoader {
    RecyclerView recyclerView;

    @Override
    protected View getTargetView() {
        return getRecyclerView();
    }

    protected RecyclerPageLoader(RecyclerView recyclerView) {
        super(recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void init() {
        // onScrolled fires on every scroll step, so the check runs many times; the state test in
        // shouldLoadMore keeps repeated calls from triggering again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                shouldLoadMore();
            }
        });


        View footerView = getFooterView();
        footerView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        HeaderFooterManager headerFooterMgr;
        // The adapter must already be set when init runs; a null adapter or any other adapter type
        // throws.
        if (adapter instanceof ItemAdapter) {
            headerFooterMgr = ((ItemAdapter) adapter).getHeaderFooter();
        } else if (adapter instanceof GridSectionAdapter) {
            headerFooterMgr = ((GridSectionAdapter) adapter).getHeaderFooter();
        } else {
            if (adapter == null) {
                throw new RuntimeException("RecyclerView 必须设置Adapter ");
            } else {
                throw new RuntimeException("未知的Adapter " + adapter);
            }
        }
        // The footer is wrapped in a LoadMoreTrigger so that a tap on it goes to handleClick.
        headerFooterMgr.addFooter(new LoadMoreTrigger(recyclerView.getContext(), footerView) {
            @Override
            public void onItemClick(int position) {
                handleClick();
            }
        });
    }

    private boolean shouldLoadMore() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastVisiblePosi, visItemCount;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastVisiblePosi = linearLayoutManager.findLastVisibleItemPosition();
            int firstVisItem = linearLayoutManager.findFirstVisibleItemPosition();
            // The count is last minus first, so a single visible row gives 0 and never triggers
            // loading.
            visItemCount = linearLayoutManager.findLastVisibleItemPosition() - firstVisItem;

        } else if ((layoutManager instanceof LayoutManager)) {
            LayoutManager superLayoutManager = (LayoutManager) layoutManager;
            lastVisiblePosi = superLayoutManager.findLastVisibleItemPosition();
            //当前视图中可见的Item总数
            visItemCount = lastVisiblePosi - superLayoutManager.findFirstVisibleItemPosition();
        } else {
            throw new RuntimeException("没有被兼容的 LayoutManager! className: " + layoutManager.getClass().getName());
        }


        // Triggers when the last visible position is within two of the end. Example: with 20
        // items, a last visible position of 18 gives 20 >= 20 and loads, while 17 gives 19 and
        // does not. Setting state 2 blocks the following checks, because state 2 is one of the
        // excluded states.
        if (!isRefreshState(1) && isAutoScroll() && !isLoadState(-2)
                && !isLoadState(2) && !isLoadState(0)
                && !isLoadState(-1) && visItemCount != 0
                && (lastVisiblePosi + 2) >= recyclerView.getAdapter().getItemCount()) {
            setLoadState(2);
            return true;
        }
        return false;
    }

    protected RecyclerView getRecyclerView() {
        return (RecyclerView) super.getTargetView();
    }

    @Override
    public boolean loadMore() {
        return shouldLoadMore();
    }
}
