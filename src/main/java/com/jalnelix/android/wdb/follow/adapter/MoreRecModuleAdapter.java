/*
 * Feeds recommendation items into a vlayout delegate adapter as a two-column staggered grid.
 * getItemViewType chooses a goods card when frontType is 506 and a recommendation card in all
 * other cases. onCreateViewHolder builds the matching holder, and onBindViewHolder passes the item
 * at that position to the holder's bindItem. A goods holder copies the keyword only when it is
 * created, so setKeyword has to be called before those holders exist. appendItems adds items at
 * the end and notifies only the inserted range.
 */
package com.jalnelix.android.wdb.follow.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.rec.RecFeedItem;
import com.jalnelix.android.wdb.follow.viewHolder.rec.CpcGoodsViewHolder;
import com.jalnelix.android.wdb.follow.viewHolder.rec.MoreRecViewHolder;
import com.jalnelix.android.wdb.follow.viewHolder.rec.RecBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import melrelor.listener.RecListener;

public class MoreRecModuleAdapter extends DelegateAdapter.Adapter {

    private static final int VIEW_TYPE_MORE_REC = 0x0101;

    private static final int VIEW_TYPE_GOODS = 0x0102;

    /**
     * This list is public and can be changed from outside; getItemCount still returns 0 if it has
     * been set to null.
     */
    public List<RecFeedItem> feedItems = new ArrayList<>();

    private RecListener listener;

    private String keyword;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRecViewHolder((RecBaseViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        @NonNull ViewGroup parent, int viewType) {
        return createRecViewHolder(parent, viewType);
    }

    public void setListener(RecListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Two spans, with horizontal padding of 15dp and a 9dp gap between cells, both converted
        // to pixels through the app context.
        StaggeredGridLayoutHelper helper = new StaggeredGridLayoutHelper(2);
        int padding = DensityUtils.dip2px(AppUtil.getAppContext(), 15.0F);
        helper.setPaddingLeft(padding);
        helper.setPaddingRight(padding);
        helper.setGap(DensityUtils.dip2px(AppUtil.getAppContext(), 9.0F));
        return helper;
    }

    public RecBaseViewHolder createRecViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecBaseViewHolder viewHolder;
        if (viewType == VIEW_TYPE_GOODS) {
            viewHolder = new CpcGoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.wdb_follow_detail_rec_goods_card, parent, false));
            ((CpcGoodsViewHolder)viewHolder).setKeyword(keyword);
        } else if (viewType == VIEW_TYPE_MORE_REC) {
            viewHolder = new MoreRecViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.wdb_follow_detail_rec_card, parent, false));
        } else {
            // Any unknown type, including the base type returned for out-of-range positions, falls
            // back to the recommendation card.
            viewHolder = new MoreRecViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.wdb_follow_detail_rec_card, parent, false));
        }
        return viewHolder;
    }

    public void bindRecViewHolder(@NonNull RecBaseViewHolder holder, int position) {
        // The holder's current parent and the item at this position are passed on, with null as
        // the last argument.
        holder.bindItem(position, holder.itemView, (ViewGroup)holder.itemView.getParent(), feedItems.get(position), null);
    }

    @Override
    public int getItemCount() {
        return feedItems != null ? feedItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= feedItems.size()) {
            // Positions past the end of the list get the base class's type instead of an index
            // error.
            return super.getItemViewType(position);
        }
        // 506 为商品卡片类型
        if (feedItems.get(position).frontType == 506) {
            return VIEW_TYPE_GOODS;
        } else {
            return VIEW_TYPE_MORE_REC;
        }

    }

    /**
     * 追加数据
     */
    public void appendItems(List<RecFeedItem> list) {
        if (null == list || list.isEmpty()) {
            return;
        }
        feedItems.addAll(list);
        // The start index is computed after addAll: with 10 items and 4 appended, the size becomes
        // 14, so the range starts at 14 - 4 = 10 with a count of 4.
        notifyItemRangeInserted(feedItems.size() - list.size(), list.size());
    }

    public RecFeedItem getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            // Negative and too-large indexes both give null instead of throwing.
            return null;
        }
        return feedItems.get(position);
    }
}
