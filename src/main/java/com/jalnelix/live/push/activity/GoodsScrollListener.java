package com.jalnelix.live.push.activity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling to the last goods of the paged list loads the next page, one request at a time.
 */
final class GoodsScrollListener extends RecyclerView.OnScrollListener {
    private final ChooseGoodsActivity activity;

    GoodsScrollListener(ChooseGoodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !activity.mLoadingMore && activity.mShowType == ChooseGoodsActivity.ShowType.LOAD_DATA
                && activity.mLayoutManager.findLastVisibleItemPosition() >= activity.mGoodsAdapter.getItemCount() - 1) {
            activity.loadMoreGoods();
        }
    }
}
