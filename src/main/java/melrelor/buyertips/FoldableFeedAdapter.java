/*
 * Feed adapter that can collapse the main review rows (view types 4099 and 4100) into one "expand
 * more reviews" footer and later put them back. toggleFold scans mData, moves the review rows into
 * foldedItems, inserts a footer at index 2 and switches the RecyclerView to FoldItemAnimator. A
 * click on a 4103 row calls restoreFoldedItems, which swaps whatever sits at index 2 back for the
 * saved rows. Both steps rely on the footer and the folded block starting at list index 2, and
 * foldedItems is the state shared between them.
 */
package melrelor.buyertips;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.FeedCardAdapter;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore2;
import com.jalnelix.android.wdb.buyertip.view.FoldItemAnimator;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import melrelor.feedcard.BuyerTipsCardHolder;
import melrelor.feedcard.GoodsCardHolder;
import melrelor.feedcard.LoadMoreHolder;

public class FoldableFeedAdapter extends FeedCardAdapter {
    /**
     * Review rows removed by the last fold, in their original order; the list is kept after a
     * restore, so once a fold has happened the early return in toggleFold stops any further fold
     * on this adapter.
     */
    private List<ItemFeedCardType> foldedItems = new ArrayList<>();


    @Override
    protected void convert(BaseViewHolder holder, ItemFeedCardType item, int position) {
        convertItem(holder, (ItemFeedCardType) item, position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The item reports its own view type, which is what onCreateDefViewHolder switches on.
        return mData.get(position).getViewType();
    }

    //折叠主评论，并在位置2插入展开更多的条目
    public void toggleFold(RecyclerView recyclerView) {
        //主动折叠的还没显示出来的，不允许再次折叠
        if (foldedItems.size() > 0) return;

        foldedItems.clear();

        //头部占位数
        int header = 0;
        //折叠主评论数
        int cardSize = 0;
        //是否有可折叠内容
        boolean hasFold = false;

        // One pass over the list: header ends up one past the last 4098 row, cardSize counts
        // reviews, and any 4102 row marks that other content remains to show.
        for (int i = 0; i < mData.size(); i++) {
            ItemFeedCardType item = mData.get(i);
            if (item.getViewType() == 4098) {
                header = i + 1;
            }
            //主评论个数，分两次计算
            if (item.getViewType() == 4099) {
                foldedItems.add(item);
                cardSize++;
            }
            if(item.getViewType() == 4100){
                foldedItems.add(item);
                // A 4100 row stands for several reviews, so its count is added instead of 1; two
                // 4099 rows and one 4100 row with count 5 give cardSize 7 while foldedItems holds
                // three rows.
                cardSize+= ((ItemFeedLoadMore)item).count;
            }
            if (item.getViewType() == 4102) {
                hasFold = true;
            }
        }

        // Nothing is folded when there is no 4098 row, no review to hide or no 4102 row; the
        // default animator is set so later changes animate normally.
        if (header == 0 || cardSize==0 || !hasFold) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            return;
        }

        recyclerView.setItemAnimator(new FoldItemAnimator());
        mData.removeAll(foldedItems);
        ItemFeedLoadMore2 footer = new ItemFeedLoadMore2();

        // The text reads "expand more reviews (n)", where n is the cardSize total, not the number
        // of rows removed.
        footer.loadMoreText = String.format("展开更多评价(%s)", cardSize);

        // Inserted at fixed index 2, not at header; restoreFoldedItems removes index 2 on the same
        // basis.
        mData.add(2, footer);
        // Notices are offset by getHeaderLayoutCount() because adapter positions include header
        // views that mData indices do not.
        notifyItemRangeRemoved(getHeaderLayoutCount() + header, foldedItems.size()+1);
        notifyItemRangeChanged(getHeaderLayoutCount() + header, mData.size() - getHeaderLayoutCount() - header);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        } else if (viewType == 4097) {
            holder = new GoodsCardHolder(parent, getItemView(R.layout.wdb_buyer_tips_mp_feed_goods_view, parent));
            setFullSpan(holder,true);
            return holder;
        }
        else if (viewType == 4103) {
            holder = new LoadMoreHolder(getItemView(R.layout.wdb_buyer_tips_mp_load_more_2, parent));
            setFullSpan(holder,true);
            return holder;
        }
        else if(viewType == 4102){
            return new BuyerTipsCardHolder(this.getItemView(R.layout.wdb_buyer_tips_mp_card_two, parent));
        }
        return holder;
    }

    @Override
    protected void convertItem(BaseViewHolder holder, ItemFeedCardType item, int position) {
        super.convertItem(holder, item, position);

        //如果是加载更多，覆盖点击事件，调用展开，而不是加载更多
        if (item.getViewType() == 4103) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // view_more is tracked on every click, even when the expand is refused because
                    // the view's parent is not a RecyclerView or an animation is running.
                    WDUT.trackClickEvent("view_more");
                    //正在动画中不允许点击
                    if((v.getParent() instanceof RecyclerView) && !((RecyclerView)v.getParent()).getItemAnimator().isRunning()) {
                        restoreFoldedItems(v);
                        NullMap<String, Object> nullMap = new NullMap<>(1);
                        nullMap.put("foldType", String.valueOf(1));
                        WDUT.trackClickEvent("experience_fold", nullMap);
                    }

                }
            });
        }
    }

    private void restoreFoldedItems(View v) {
        if(v.getParent() instanceof RecyclerView) {
            ((RecyclerView) v.getParent()).setItemAnimator(new DefaultItemAnimator());
        }
        if (foldedItems.size() > 0) {
            // Removes the footer at index 2 and puts the saved rows back in its place, in their
            // original order.
            mData.remove(2);
            mData.addAll(2, foldedItems);
        }
        notifyItemRangeInserted(2, foldedItems.size());
        // The range insert is followed by a full refresh that rebinds every row.
        notifyDataSetChanged();
    }
}
