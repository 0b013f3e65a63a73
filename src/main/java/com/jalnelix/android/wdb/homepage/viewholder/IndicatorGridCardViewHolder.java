/*
 * Shows a town card's feed as a horizontally scrolling, padded RecyclerView of GridItemView cells,
 * with a line indicator when there are more than five items. initViews sets the decoration and
 * horizontal layout manager once per holder. For an empty feed, bindData hides the list, the
 * indicator and its layout. Otherwise it sets 9 dp side padding, records position and indexes,
 * creates GridAdapter once, hands it the feed, and decides whether the indicator shows. Cells read
 * the holder's position index and card type when they bind.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeTownCardModel;
import com.jalnelix.android.wdb.homepage.view.GridItemView;
import com.jalnelix.android.wdb.homepage.view.pagelayout.PagerGridRecyleView;
import com.jalnelix.android.wdb.homepage.widget.LineIndicator2;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class IndicatorGridCardViewHolder extends CardViewHolder<HomeTownCardModel> {

    private PagerGridRecyleView gridView;
    private LineIndicator2 indicator;
    private View indicatorLayout;
    private Context context;
    GridAdapter adapter;

    public IndicatorGridCardViewHolder(View itemView, Context context) {
        super(itemView);
        initViews(itemView);
        this.context = context;
    }

    @Override
    public void initViews(View view) {
        gridView = view.findViewById(R.id.gride);
        indicator = view.findViewById(R.id.linePager_indicator);
        indicatorLayout = view.findViewById(R.id.linePager_indicator_layout);
        // Uses the view's context because the constructor calls initViews before assigning the
        // context field, so that field is still null here.
        gridView.addItemDecoration(new IndicatorGridCardViewHolder.SpacingDecoration(view.getContext(), 0));
        gridView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, HomeTownCardModel model) {
        // An empty feed hides the list, the indicator and its layout.
        if(model == null || model.feed == null || model.feed.isEmpty()){
            gridView.removeAllViews();
            gridView.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.GONE);
            return;
        }

        // 9 dp is converted to pixels and applied to the left and right sides only.
        int contentPadding = AppUtil.DensityUtil.dip2px(context, 9.0F);
        gridView.setVisibility(View.VISIBLE);
        gridView.setPadding(contentPadding, 0, contentPadding, 0);
        setPosition(position);
        setIndexes(model.frontType, model.cardId);
        // Created on the first bind with items and reused; later binds only replace the adapter's
        // data.
        if(adapter == null){
            adapter = new GridAdapter();
            gridView.setAdapter(adapter);
        }
        if (adapter != null && model.feed != null) {
            adapter.setNewData2(model.feed);
        }
        // The indicator shows only above five items; six items show it, while five hide it
        // together with its layout.
        if(model.feed.size() > 5){
            indicator.setVisibility(View.VISIBLE);
            // Bound after the new data is set, pointing the indicator at this holder's list.
            indicator.bindRecyclerView(gridView);
            indicatorLayout.setVisibility(View.VISIBLE);
        }else{
            indicator.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.GONE);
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
            itemView.bind(data, IndicatorGridCardViewHolder.this.getPositionIndex(), IndicatorGridCardViewHolder.this.getCardType());
        }


        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            GridItemView item = new GridItemView(mContext, 5, 9.0f);
            return new BaseViewHolder(item);
        }

        @Override
        protected int getDefItemViewType(int position) {
            return super.getDefItemViewType(position);
        }
    }


    /**
     * Stores the converted spacing but does not override getItemOffsets, so cells get the
     * inherited zero offsets.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;
        Context context;

        public SpacingDecoration(Context context, int edge) {
            this.context = context;
            this.spacing = AppUtil.DensityUtil.dip2px(context, edge);
        }

    }


}
