/*
 * Shows a town card's feed as a horizontally scrolling RecyclerView of GridItemView cells. For a
 * missing or empty feed, bindData clears and hides the list. Otherwise it records position and
 * indexes, applies a decoration and a horizontal LinearLayoutManager, creates GridAdapter once per
 * holder, and hands it the feed. Each cell binds its bean together with the holder's position
 * index and card type.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeTownCardModel;
import com.jalnelix.android.wdb.homepage.view.GridItemView;
import com.jalnelix.android.wdb.homepage.view.pagelayout.PagerGridRecyleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class GridCardViewHolder extends CardViewHolder<HomeTownCardModel> {

    private PagerGridRecyleView gridView;
    private Context context;
    GridAdapter adapter;

    public GridCardViewHolder(View itemView, Context context) {
        super(itemView);
        initViews(itemView);
        this.context = context;
    }

    @Override
    public void initViews(View view) {
        gridView = view.findViewById(R.id.gride);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, HomeTownCardModel model) {
        // A missing or empty feed removes the list's child views and hides it; the adapter keeps
        // its old data until a later bind that has items.
        if(model == null || model.feed == null || model.feed.isEmpty()){
            gridView.removeAllViews();
            gridView.setVisibility(View.GONE);
            return;
        }
        gridView.setVisibility(View.VISIBLE);
        setPosition(position);
        setIndexes(model.frontType, model.cardId);
        // With an edge of 0 dp the decoration's right offset is 0 px; the layout manager lays
        // cells out in one horizontal row.
        gridView.addItemDecoration(new GridCardViewHolder.SpacingDecoration(context, 0));
        gridView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is created on the first bind with items and reused afterwards; later binds
        // only replace its data.
        if(adapter == null){
            adapter = new GridAdapter();
            gridView.setAdapter(adapter);
        }
        if (adapter != null && model.feed != null) {
            adapter.setNewData2(model.feed);
        }

    }

    public class GridAdapter extends BaseQuickAdapter {

        @Override
        protected void convert(BaseViewHolder helper, Object item, int position) {

            // The cast assumes every feed entry is a TownBannerFeedBean.
            bindBean(helper, (HomeTownCardModel.TownBannerFeedBean) item, position);

        }

        protected void bindBean(BaseViewHolder helper, HomeTownCardModel.TownBannerFeedBean data, int position) {
            GridItemView itemView = (GridItemView) helper.itemView;
            // Position index and card type are read from the holder when the cell binds, so they
            // follow the most recent bindData.
            itemView.bind(data, GridCardViewHolder.this.getPositionIndex(), GridCardViewHolder.this.getCardType());
        }


        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Cells are built in code, not inflated from a layout.
            GridItemView item = new GridItemView(mContext, 5);
            return new BaseViewHolder(item);
        }

        @Override
        protected int getDefItemViewType(int position) {
            return super.getDefItemViewType(position);
        }
    }


    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;
        Context context;

        public SpacingDecoration(Context context, int edge) {
            this.context = context;
            // The edge is given in dp and converted to pixels once, so 0 stays 0.
            this.spacing = AppUtil.DensityUtil.dip2px(context, edge);
        }


        //获取item中的offset
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildLayoutPosition(view);//获取该view的position
            int totalSpanCount = parent.getAdapter().getItemCount();
            // Only the right side gets the spacing, so every cell, the last one included, is
            // followed by the gap.
            outRect.right = spacing;
        }

    }


}
