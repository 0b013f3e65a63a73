/*
 * Adapts PageLoader to a RecyclerView. onSetup adds a scroll listener and appends the loader's
 * footer view to the list through the adapter's header/footer helper. After each scroll, and on
 * tryLoadMore, tryLoadNextPage checks the loader status and how near the last visible row is to
 * the end. When that row is within two positions of the end, it switches to status 2. When onSetup
 * runs, the RecyclerView must already have a SlimListAdapter or SlimSectionAdapter, and when
 * scrolling starts it must have a LinearLayoutManager or the superslim LayoutManager; otherwise a
 * RuntimeException is thrown.
 */
package framework.pageloader;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.superslim.LayoutManager;
import com.fenvolin.lib.design.utils.loader.page.PageLoader;

import framework.adapter.SlimListAdapter;
import framework.adapter.SlimSectionAdapter;
import framework.headerfooter.HeaderFooterAdapter;
import framework.holder.DefaultHolder;

class RecyclerPageLoader extends PageLoader {

    RecyclerView recyclerView;

    protected RecyclerPageLoader(RecyclerView view) {
        super(view);
        recyclerView = view;
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onSetup() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                tryLoadNextPage();
            }
        });

        View view = getFooterView();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        HeaderFooterAdapter headerFooterAdapter;
        if (adapter instanceof SlimListAdapter) {
            headerFooterAdapter = ((SlimListAdapter) adapter).getLayoutHelper();
        } else if (adapter instanceof SlimSectionAdapter) {
            headerFooterAdapter = ((SlimSectionAdapter) adapter).getLayoutHelper();
        } else {
            if (adapter == null) {
                throw new RuntimeException("RecyclerView 必须设置Adapter ");
            }
            throw new RuntimeException("未知的Adapter " + adapter);
        }

        // A click on the footer row is forwarded to onFooterClick.
        headerFooterAdapter.addFooter(new DefaultHolder(recyclerView.getContext(), view) {
            @Override
            public void onItemClick(int position) {
                RecyclerPageLoader.this.onFooterClick();
            }
        });
    }

    // 滚动到接近列表末尾时触发加载下一页
    private boolean tryLoadNextPage() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int itemCount;
        int visibleItemCount;
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
            // itemCount holds the last visible adapter position, not a count.
            itemCount = linearLayoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition;
        } else if (manager instanceof LayoutManager) {
            LayoutManager layoutManager = (LayoutManager) manager;
            itemCount = layoutManager.findLastVisibleItemPosition();
            visibleItemCount = itemCount - layoutManager.findFirstVisibleItemPosition();
        } else {
            throw new RuntimeException("没有被兼容的 LayoutManager! className: " + manager.getClass().getName());
        }

        // These status checks run after the layout manager check, so an unsupported manager throws
        // even when no load would follow.
        if (isStatus(1)) {
            return false;
        }
        if (!tryEvictNext()) {
            return false;
        }
        if (isLastStatus(-2) || isLastStatus(2) || isLastStatus(0) || isLastStatus(-1)) {
            return false;
        }
        // This is zero when the first and last visible positions match, e.g. both -1 on an empty
        // list; then nothing is triggered.
        if (visibleItemCount == 0) {
            return false;
        }
        // Being within two positions of the end triggers a load. With 20 adapter items, a last
        // visible position of 18 gives 20 >= 20 and switches to status 2, while 17 gives 19 and
        // does not.
        if ((itemCount + 2) >= recyclerView.getAdapter().getItemCount()) {
            changeStatus(2);
            return true;
        }
        return false;
    }


    @Override
    protected View getTargetView() {
        return getRecyclerView();
    }

    protected RecyclerView getRecyclerView() {
        // The base class holds the view passed to the constructor; it is cast back here.
        return (RecyclerView) super.getTargetView();
    }

    @Override
    public boolean tryLoadMore() {
        return tryLoadNextPage();
    }
}
