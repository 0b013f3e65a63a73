package com.fenvolin.qualator.buyer.backuser.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse.BaseSayingItem;
import com.fenvolin.qualator.buyer.view.backuser.ShopBackUserRecItemView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.backuser2.BackUserSayingHolder;

/**
 * The shop's back-user page: its sayings, then a "more sayings" row while more remain, then the
 * shop's popular items under their title (two to a row). An empty shop shows the empty row in
 * place of the sayings.
 */
public class BackUserAdapter extends BaseQuickAdapter<BaseSayingItem> {

    public interface OnMoreListener {
        void onMoreClick();
    }

    private final String shopId;
    private boolean canAddComment;
    private boolean canAddFavour;
    private boolean shopOwner;
    /** Rows of the popular block at the end of the data, its title included. */
    private int popularCount;
    private OnMoreListener onMoreListener;

    public BackUserAdapter(String shopId) {
        this.shopId = shopId;
        registerLayout(BaseSayingItem.TYPE_SAYING, R.layout.wdb_backuser_layout_shop_backuser_item);
        registerLayout(BaseSayingItem.TYPE_SAYING_ITEM_TITLE, R.layout.wdb_backuser_layout_back_user_rec_title);
        registerLayout(BaseSayingItem.TYPE_SAYING_LOADING_FOOT, R.layout.wdb_backuser_layout_shop_backuser_foot_loading);
        registerLayout(BaseSayingItem.TYPE_SAYING_EMPTY, R.layout.wdb_backuser_layout_shop_backuser_empty);
    }

    public void setOnMoreListener(OnMoreListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    public void setCanAddComment(boolean canAddComment) {
        this.canAddComment = canAddComment;
    }

    public void setCanAddFavour(boolean canAddFavour) {
        this.canAddFavour = canAddFavour;
    }

    public void setShopOwner(boolean shopOwner) {
        this.shopOwner = shopOwner;
    }

    public void clearData() {
        mData.clear();
        popularCount = 0;
        notifyDataSetChanged();
    }

    /**
     * The first page fills the empty list and gets the "more" row when moreCount > 0; a later page
     * goes in front of the "more" row, which then shows the new count, or takes its place when
     * nothing more remains.
     */
    public void addSayings(List<ListSayingResponse.Saying> sayings, int moreCount) {
        if (sayings == null || sayings.isEmpty()) {
            return;
        }
        List<BaseSayingItem> rows = new ArrayList<BaseSayingItem>(sayings);
        int end = mData.size() - popularCount;
        BaseSayingItem last = end > 0 ? mData.get(end - 1) : null;
        if (last instanceof ListSayingResponse.SayingFootLoading) {
            if (moreCount > 0) {
                ((ListSayingResponse.SayingFootLoading) last).overPlusNum = moreCount;
            } else {
                mData.remove(end - 1);
            }
            end--;
        } else if (moreCount > 0) {
            ListSayingResponse.SayingFootLoading foot = new ListSayingResponse.SayingFootLoading();
            foot.overPlusNum = moreCount;
            rows.add(foot);
        }
        mData.addAll(end, rows);
        notifyDataSetChanged();
    }

    /**
     * A first page replaces the popular block with its title and these items; a later page adds to
     * it.
     */
    public void addPopularItems(List<ListSayingResponse.SayingRecItem> items, boolean fromEmpty) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<BaseSayingItem> rows = new ArrayList<BaseSayingItem>();
        if (fromEmpty) {
            mData.subList(mData.size() - popularCount, mData.size()).clear();
            popularCount = 0;
            rows.add(new BaseSayingItem(BaseSayingItem.TYPE_SAYING_ITEM_TITLE));
        }
        rows.addAll(items);
        popularCount += rows.size();
        mData.addAll(rows);
        notifyDataSetChanged();
    }

    public void showEmpty() {
        mData.clear();
        popularCount = 0;
        mData.add(new BaseSayingItem(BaseSayingItem.TYPE_SAYING_EMPTY));
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).type;
    }

    /** Popular items share a row; every other row spans the width. */
    @Override
    protected boolean isFullSpan(int position) {
        return position >= mData.size() || mData.get(position).type != BaseSayingItem.TYPE_SAYING_ITEM;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case BaseSayingItem.TYPE_SAYING:
                // The row takes the shop's permissions when it is made (and asks again after a
                // login); the shop owner may open the buyers' profiles.
                BackUserSayingHolder sayingHolder = new BackUserSayingHolder(mContext, getItemView(R.layout.wdb_backuser_layout_shop_backuser_item, parent), shopOwner, this);
                sayingHolder.setCanComment(canAddComment);
                sayingHolder.setCanFavour(canAddFavour);
                return sayingHolder;
            case BaseSayingItem.TYPE_SAYING_ITEM:
                return new PopularItemHolder(new ShopBackUserRecItemView(mContext));
            case BaseSayingItem.TYPE_SAYING_LOADING_FOOT:
                return new MoreHolder(getItemView(R.layout.wdb_backuser_layout_shop_backuser_foot_loading, parent));
            default:
                return super.onCreateDefViewHolder(parent, viewType);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseSayingItem item, int position) {
        if (holder instanceof BackUserSayingHolder) {
            ((BackUserSayingHolder) holder).bind((ListSayingResponse.Saying) item, position);
        } else if (holder instanceof PopularItemHolder) {
            ((PopularItemHolder) holder).bind((ListSayingResponse.SayingRecItem) item);
        } else if (holder instanceof MoreHolder) {
            ((MoreHolder) holder).bind((ListSayingResponse.SayingFootLoading) item);
        }
    }

    /** The "more sayings" row: the count left, and a spinner once it is tapped. */
    class MoreHolder extends BaseViewHolder {
        private final TextView numView;
        private final ImageView arrowView;
        private final ProgressBar loadingView;

        MoreHolder(View itemView) {
            super(itemView);
            numView = itemView.findViewById(R.id.saying_num);
            arrowView = itemView.findViewById(R.id.red_arrow_down);
            loadingView = itemView.findViewById(R.id.loading_img);
        }

        void bind(final ListSayingResponse.SayingFootLoading item) {
            numView.setText("更多回头客说说(" + item.overPlusNum + ")");
            arrowView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.overPlusNum <= 0) {
                        return;
                    }
                    arrowView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    if (onMoreListener != null) {
                        onMoreListener.onMoreClick();
                    }
                }
            });
        }
    }

    /** A popular item of the shop; a tap opens its goods detail. */
    class PopularItemHolder extends BaseViewHolder {
        PopularItemHolder(View itemView) {
            super(itemView);
        }

        void bind(final ListSayingResponse.SayingRecItem item) {
            ((ShopBackUserRecItemView) itemView).setData(item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NullMap<String, String> clickParams = new NullMap<>();
                    clickParams.put("shopId", shopId);
                    clickParams.put("itemId", item.itemId);
                    clickParams.put("spoor", item.spoor);
                    WDUT.commitClickEvent("shop_back_sug_item", clickParams);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("product_id", item.itemId);
                    params.put("spoor", item.spoor);
                    WDBRoute.goodsDetail(v.getContext(), params);
                }
            });
        }
    }
}
