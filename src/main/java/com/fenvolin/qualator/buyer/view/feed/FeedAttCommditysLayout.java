/*
 * Shows the commodities of a discount or new-items feed in one of two forms. setContentImgs hides
 * the whole view when there is no data. It uses a vertical RecyclerView when showAllItems is set
 * and there are more than three items, and otherwise fills up to three fixed FeedAttCommditysView
 * slots from the layout. Every commodity view, whether in a slot or a list row, is bound with the
 * same feed bean, which it uses for its label and click tracking.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class FeedAttCommditysLayout extends RelativeLayout {
    /**
     * Slot ids in display order; entry i of itemIds fills entry i of itemViews, so both arrays
     * must keep the same length and order.
     */
    private static final int[] itemIds = {R.id.wdb_item_one, R.id.wdb_item_two, R.id.wdb_item_three};
    private FeedAttCommditysView[] itemViews = new FeedAttCommditysView[3];

    private View contentView;
    private RecyclerView recyclerView;

    public FeedAttCommditysLayout(Context context) {
        super(context);
        initView(context);
    }

    public FeedAttCommditysLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.wdb_att_img_content_layout,this);
        for(int i = 0 ; i < itemViews.length && i < itemIds.length ; i++){
            itemViews[i] = (FeedAttCommditysView) findViewById(itemIds[i]);
        }
        contentView = findViewById(R.id.img_content);
        recyclerView = (RecyclerView) findViewById(R.id.img_content_recycle);
        LinearLayoutItemDecoration linearLayoutItemDecoration = new LinearLayoutItemDecoration(getContext());
        linearLayoutItemDecoration.setColor(getResources().getColor(R.color.wdb_white));
        // List rows are separated by a decoration drawn in white.
        recyclerView.addItemDecoration(linearLayoutItemDecoration);
    }

    public void setContentImgs(DiscountAndUpdateFeedFlowBeanVap discountAndUpdateFeedFlowBean){
        if(discountAndUpdateFeedFlowBean == null){
            setVisibility(GONE);
            return;
        }
        VapDiscountAndUpdateFeedFlowBean feed = discountAndUpdateFeedFlowBean.feed;
        // The bean's feed must be non-null; a null or empty item list hides the view just as a
        // null bean does.
        if(feed.items == null || feed.items.size() <=0){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Five items with showAllItems use the list, five items without it show only the first
        // three slots, and three items with it still use the slots.
        if(discountAndUpdateFeedFlowBean.showAllItems && feed.items.size()>3){//列表形式展示
            contentView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            recyclerView.clearFocus();
            recyclerView.setFocusable(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // A new layout manager and adapter are created on every call, so rebinding replaces
            // the previous list contents.
            CommodityAdapter commodityAdapter = new CommodityAdapter(getContext(),discountAndUpdateFeedFlowBean);
            commodityAdapter.addData(discountAndUpdateFeedFlowBean.feed.items);
            recyclerView.setAdapter(commodityAdapter);
        }else {//直接展示
            contentView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
            // Slots past the item count are hidden: two items fill the first two slots and hide
            // the third.
            for(int i = 0 ; i < itemIds.length ; i++) {
                if(i < feed.items.size()){
                    itemViews[i].setVisibility(VISIBLE);
                    WeiShopCommodityBean commodityBean = feed.items.get(i);
                    itemViews[i].bind(commodityBean,discountAndUpdateFeedFlowBean);
                }else {
                    itemViews[i].setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Binds each list row to a FeedAttCommditysView; its items are the WeiShopCommodityBean
     * objects added by setContentImgs.
     */
    public static class CommodityAdapter extends BaseQuickAdapter {
        /**获取商品数据后，用于打印用户行为，和设置商品展示界面该使用的样式（新品 or 折扣）*/
        private DiscountAndUpdateFeedFlowBeanVap feedCommodity;

        public CommodityAdapter(Context mContext, DiscountAndUpdateFeedFlowBeanVap feedCommodity) {
            this.mContext = mContext;
            this.feedCommodity = feedCommodity;
        }
        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            int layoutId = R.layout.wdb_dis_feed_item_layout;
            View view = getItemView(layoutId, parent);
            return new CommodityViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object o, int position) {
            // The cast relies on setContentImgs adding only feed.items, whose elements are
            // WeiShopCommodityBean.
            bindCommodity(holder, (WeiShopCommodityBean) o,position);
        }

        protected void bindCommodity(BaseViewHolder holder, WeiShopCommodityBean bean, int position) {
            // Only CommodityViewHolder rows are bound, which is the holder type
            // onCreateDefViewHolder creates.
            if (holder instanceof CommodityViewHolder) {
                ((CommodityViewHolder) holder).commodityView.bind(bean,feedCommodity);
            }
        }

    }

    public static class CommodityViewHolder extends BaseViewHolder {
        public FeedAttCommditysView commodityView;

        public CommodityViewHolder(View itemView) {
            super(itemView);
            commodityView = (FeedAttCommditysView) itemView.findViewById(R.id.feed_commdity_view);
        }
    }
}
