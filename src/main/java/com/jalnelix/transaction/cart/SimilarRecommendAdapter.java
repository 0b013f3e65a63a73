/*
 * Binds similar-item recommendations into a BaseQuickAdapter list, choosing each row's layout from
 * the viewType stored on its SimilarRecommendRes.ItemInfoBean. Recommendation rows get a
 * RecommendViewHolder2 that passes the bean to an ExpireRecommendItemGrid. Footer rows get a plain
 * holder with nothing bound.
 */
package com.jalnelix.transaction.cart;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.pluto.model.SimilarRecommendRes;

public class SimilarRecommendAdapter extends BaseQuickAdapter {
    public static final int TYPE_RECOMMEND = 100;
    public static final int TYPE_HEADER = 101;
    public static final int TYPE_FOOTER = 102;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        // Every data object is cast to ItemInfoBean, so the list may hold no other type.
        bindRecommendItem(baseViewHolder, (SimilarRecommendRes.ItemInfoBean)o, i);
    }

    protected void bindRecommendItem(BaseViewHolder holder, SimilarRecommendRes.ItemInfoBean item, int position) {
        if (holder == null) {
            return;
        }
        // Only recommendation rows are bound. The holder cast relies on onCreateDefViewHolder
        // building a RecommendViewHolder2 for TYPE_RECOMMEND.
        if (((SimilarRecommendRes.ItemInfoBean) mData.get(position)).viewType == TYPE_RECOMMEND && item instanceof SimilarRecommendRes.ItemInfoBean) {
            RecommendViewHolder2 recommendHolder = (RecommendViewHolder2) holder;
            (recommendHolder).bindData(item);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int i) {
        if (i == TYPE_FOOTER) {
            View footerView = getItemView(R.layout.lib_transaction_expire_recommend_list_footer, viewGroup);
            return new BaseViewHolder(footerView);
        } else if (i == TYPE_RECOMMEND) {
            View recommendView = getItemView(R.layout.lib_transaction_expire_recommand_item_grid, viewGroup);
            return new RecommendViewHolder2(recommendView);
        }
        // Any other view type, TYPE_HEADER included, gets no holder from this method.
        return null;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The row type is read straight from the bean, so each bean must carry one of the TYPE_
        // constants.
        return ((SimilarRecommendRes.ItemInfoBean) mData.get(position)).viewType;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class RecommendViewHolder2 extends BaseViewHolder {

        public ExpireRecommendItemGrid itemGrid;

        public RecommendViewHolder2(View itemView) {
            super(itemView);
            itemGrid = itemView.findViewById(R.id.recommend_item);
        }

        public void bindData(SimilarRecommendRes.ItemInfoBean item) {
            itemGrid.setData(item);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
