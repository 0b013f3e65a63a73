/*
 * Backs a RecyclerView list of ItemFeedCardType entries, choosing a layout and holder for each
 * view type and making every row span the full width. Binding passes each entry to its
 * FeedCardHolder. Load-more rows also get a click handler that sends a tracking event and calls
 * the registered LoadMoreListener. addItemsWithLoadMore adds a new page of cards to mData, either
 * in place of the current load-more row or just before the similar-goods title, and adds a fresh
 * load-more row when items remain.
 */
package com.jalnelix.android.wdb.buyertip.activity.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

import melrelor.feedcard.FeedCardHolder;
import melrelor.feedcard.FeedTipsViewHolder;
import melrelor.feedcard.LoadMoreHolder;
import melrelor.feedcard.RecTitleHolder;

/**
 * 口碑feedcard adapter
 */
public class FeedCardAdapter extends BaseQuickAdapter<ItemFeedCardType> {

    /**
     * Called when a load-more row is tapped; setLoadMoreListener must run before any such tap,
     * because the click handler calls the listener directly.
     */
    public interface LoadMoreListener {
        void loadMore();
    }

    void setLoadMoreListener(LoadMoreListener pLoadMoreListener) {
        loadMoreListener = pLoadMoreListener;
    }

    private LoadMoreListener loadMoreListener;

    @Override
    protected void convert(BaseViewHolder helper, ItemFeedCardType item, int position) {
        convertItem(helper, (ItemFeedCardType) item, position);
    }

    /**
     * Maps each view type to its layout and holder; 4101 and 4112 share one title layout and
     * differ only in the text set here. All six known types are marked full span, and any other
     * type yields null.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4098) { // 推荐标题
            RecTitleHolder recTitleHolder = new RecTitleHolder(getItemView(R.layout.wdb_buyer_tips_mp_feed_rec_title_view, parent));
            setFullSpan(recTitleHolder, true);
            return recTitleHolder;
        } else if (viewType == 4099) { // 推荐口碑
            FeedTipsViewHolder feedTipsViewHolder = new FeedTipsViewHolder(getItemView(R.layout.wdb_buyer_tips_mp_feed_tips_view, parent));
            setFullSpan(feedTipsViewHolder, true);
            return feedTipsViewHolder;
        } else if (viewType == 4100) { // 加载更多
            LoadMoreHolder loadMoreHolder = new LoadMoreHolder(getItemView(R.layout.wdb_buyer_tips_mp_load_more, parent));
            setFullSpan(loadMoreHolder, true);
            return loadMoreHolder;
        } else if (viewType == 4101) { // 相似口碑好货标题
            View view = getItemView(R.layout.wdb_buyer_tips_mp_more_goods_title, parent);
            TextView titleTextView = view.findViewById(R.id.mp_more_goods_title);
            titleTextView.setText("相似口碑好货");
            FeedCardHolder holder = new FeedCardHolder(view);
            setFullSpan(holder, true);
            return holder;
        } else if (viewType == 4112) { // 本店其他口碑好货标题
            View view = getItemView(R.layout.wdb_buyer_tips_mp_more_goods_title, parent);
            TextView titleTextView = view.findViewById(R.id.mp_more_goods_title);
            titleTextView.setText("本店其他口碑好货");
            FeedCardHolder holder = new FeedCardHolder(view);
            setFullSpan(holder, true);
            return holder;
        } else if (viewType == 4113) { // 无推荐标题
            View view = getItemView(R.layout.wdb_buyer_tips_mp_no_rec_title, parent);
            FeedCardHolder holder = new FeedCardHolder(view);
            setFullSpan(holder, true);
            return holder;
        }
        return null;
    }

    /**
     * Casts the holder to FeedCardHolder, so every holder created in onCreateDefViewHolder must be
     * one, and binds the entry read from mData at pos rather than the item argument.
     */
    protected void convertItem(BaseViewHolder helper, ItemFeedCardType item, final int pos) {
        FeedCardHolder feedCardHolder = (FeedCardHolder) helper;
        feedCardHolder.bind(mData.get(pos));
        if (item.getViewType() == 4100) {
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.trackClickEvent("view_more");
                    loadMoreListener.loadMore();
                }
            });
        }
    }

    /**
     * Inserts a page of cards and, when leftCount is positive, a new load-more row labelled with
     * that count. For example, with load-more at position 5, three cards and leftCount 7, the old
     * row is removed, the cards fill positions 5 to 7, and a row reading 展开更多(7) goes to 8.
     */
    public void addItemsWithLoadMore(List<ItemFeedCardFullSpan> pItemFeedCardWithLoadMoreList, long leftCount) {
        int pos = -1; // 记录 loadMore 的位置
        // Checks only indices that fall within both getContentCount() and mData, and keeps the
        // first load-more row found.
        for (int i = 0; i < getContentCount(); i++) {
            if (i < mData.size() && ((ItemFeedCardType) mData.get(i)).getViewType() == 4100) {
                pos = i;
                break;
            }
        }

        // loadMore 不存在或位于首位时
        if (pos <= 0) {
            int index = -1; // 记录 “相似口碑好货” 标题的位置
            for (int i = 0; i < getContentCount(); i++) {
                if (i < mData.size() && ((ItemFeedCardType) mData.get(i)).getViewType() == 4101) {
                    index = i;
                    break;
                }
            }
            // Cards go just before the similar-goods title and push it down: with the title at 10
            // and three cards, the cards fill 10 to 12, load-more sits at 13 and the title moves
            // to 14. If the title is absent or at position 0, nothing is added.
            if (index > 0) {
                mData.addAll(index, pItemFeedCardWithLoadMoreList);
                // 添加loadMore view
                if (leftCount > 0) {
                    ItemFeedLoadMore feedLoadMore = new ItemFeedLoadMore();
                    feedLoadMore.loadMoreText = String.format("展开更多(%s)", leftCount);
                    feedLoadMore.count = leftCount;
                    int reachEndIndex = index + pItemFeedCardWithLoadMoreList.size();
                    mData.add(reachEndIndex, feedLoadMore);
                }
                // Refreshes from the title's old adapter position, offset by the header count,
                // through the rows after it.
                notifyItemRangeChanged(getHeaderLayoutCount() + index, mData.size() - index - getHeaderLayoutCount());
            }
        } else {
            mData.remove(pos);
            mData.addAll(pos, pItemFeedCardWithLoadMoreList);
            // 添加loadMore view
            if (leftCount > 0) {
                ItemFeedLoadMore feedLoadMore = new ItemFeedLoadMore();
                feedLoadMore.loadMoreText = String.format("展开更多(%s)", leftCount);
                feedLoadMore.count = leftCount;
                int reachEndIndex = pos + pItemFeedCardWithLoadMoreList.size();
                mData.add(reachEndIndex, feedLoadMore);
            }
            // Reports the load-more row as removed and the cards, plus any new load-more row, as
            // inserted in its place.
            notifyItemRemoved(getHeaderLayoutCount() + pos);
            notifyItemRangeInserted(getHeaderLayoutCount() + pos, pItemFeedCardWithLoadMoreList.size() + (leftCount > 0 ? 1 : 0));
        }

    }

}
