/*
 * Shows similar-item recommendations in which each ItemInfoBean carries its own viewType.
 * getDefItemViewType reports that value, and onCreateDefViewHolder turns it into either a footer
 * row or a grid item row. convert hands each entry to bindItem, which fills only item rows by
 * passing the bean to an ExpireRecommendItemGrid. Footer rows get no data.
 */
package com.jalnelix.transaction.cart;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.pluto.model.SimilarRecommendRes;

public class FindSimilarAdapter extends BaseQuickAdapter {

    public final static int VIEW_TYPE_ITEM = 100;
    public final static int VIEW_TYPE_LOADING = 101;
    public final static int VIEW_TYPE_FOOTER = 102;

    @Override
    protected void convert(final BaseViewHolder holder, final Object data, final int position) {
        // Every entry must be an ItemInfoBean, or this cast throws ClassCastException.
        bindItem(holder, (SimilarRecommendRes.ItemInfoBean) data, position);
    }

    protected void bindItem(final BaseViewHolder holder, final SimilarRecommendRes.ItemInfoBean data, final int position) {

        if (holder == null) {
            return;
        }

        // The type test reads the entry at position, so the cast to FindViewHolder matches the
        // holder created for VIEW_TYPE_ITEM.
        if (((SimilarRecommendRes.ItemInfoBean) mData.get(position)).viewType == VIEW_TYPE_ITEM && data instanceof SimilarRecommendRes.ItemInfoBean) {
            FindViewHolder findHolder = (FindViewHolder) holder;
            findHolder.bindData((SimilarRecommendRes.ItemInfoBean) data);
        }
    }

    public class FindViewHolder extends BaseViewHolder {
        public ExpireRecommendItemGrid itemGrid;

        public FindViewHolder(View itemView) {
            super(itemView);

            itemGrid = itemView.findViewById(R.id.recommend_item);
        }

        public void bindData(SimilarRecommendRes.ItemInfoBean data) {
            itemGrid.setData(data);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_FOOTER) {
            return new BaseViewHolder(getItemView(R.layout.lib_transaction_expire_recommend_list_footer, parent));
        } else if (viewType == VIEW_TYPE_ITEM) {
            return new FindViewHolder(getItemView(R.layout.lib_transaction_expire_recommand_item_grid, parent));
        }
        // Any other viewType, including VIEW_TYPE_LOADING, gets no holder from this method.
        return null;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Beans must hold 100 or 102 here for onCreateDefViewHolder to build a holder.
        return ((SimilarRecommendRes.ItemInfoBean) mData.get(position)).viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
