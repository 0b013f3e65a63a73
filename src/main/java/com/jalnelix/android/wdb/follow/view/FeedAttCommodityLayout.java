/*
 * Shows a feed card's related commodities in one of two modes, chosen by the page type taken from
 * the callback. In the detail mode an inner RecyclerView lists every item through
 * CommodityAdapter, and each of its holders wraps a FeedAttCommodityView. Otherwise a fixed row of
 * three FeedAttCommodityView slots from the inflated layout shows the first items and hides the
 * unused slots. Both modes hand each FollowCommodityBean, together with the wrapping vap, to
 * FeedAttCommodityView.bind, which draws the tile and sets its click.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.DiscountAndUpdateFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.feed.FeedCallback;

/**
 * feed卡片中的相关商品图片列表
 */
public class FeedAttCommodityLayout extends RelativeLayout {

    /**
     * ITEM_COUNT sizes commodityViews, and ITEM_IDS gives the layout id looked up for each slot,
     * index for index.
     */
    private static final int ITEM_COUNT = 3;
    private static final int[] ITEM_IDS = {R.id.wdb_item_one, R.id.wdb_item_two, R.id.wdb_item_three};

    private final FeedAttCommodityView[] commodityViews = new FeedAttCommodityView[ITEM_COUNT];
    private View contentView;
    private RecyclerView recyclerView;

    public FeedAttCommodityLayout(Context context) {
        super(context);
        initViews(context);
    }

    public FeedAttCommodityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_follow_att_img_content_layout, this);

        // The loop stops at whichever array is shorter; with both holding three entries, every
        // slot is filled.
        for (int i = 0; i < commodityViews.length; i++) {
            if (i >= ITEM_IDS.length) {
                break;
            }
            commodityViews[i] = (FeedAttCommodityView) findViewById(ITEM_IDS[i]);
        }
        contentView = findViewById(R.id.img_content);
        recyclerView = findViewById(R.id.img_content_recycle);
        // The decoration is added once, at construction, because each addItemDecoration call adds
        // one more decoration to the list, so doing it on every bind would stack them.
        LinearLayoutItemDecoration itemDecoration = new LinearLayoutItemDecoration(getContext());
        itemDecoration.setColor(getResources().getColor(R.color.wdb_follow_white));
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * The whole layout is hidden when vap is null or its feed has no items. vap.feed itself is
     * read without a null check, and callback must be non-null because its page type picks the
     * mode.
     */
    public void bindFeed(final DiscountAndUpdateFeedFlowBeanVap vap, FeedCallback callback) {
        if (vap == null) {
            setVisibility(GONE);
            return;
        }
        VapDiscountAndUpdateFeedFlowBean feed = vap.feed;
        if (feed.items == null || feed.items.size() <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (vap.isFeedDetail(callback.getPageType())) {
            contentView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            // This keeps the nested list from holding or taking focus inside the card.
            recyclerView.clearFocus();
            recyclerView.setFocusable(false);
            // A new layout manager and adapter are built on every bind, so a recycled card never
            // shows the previous feed's items.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            CommodityAdapter adapter = new CommodityAdapter(getContext(), vap);
            adapter.addData(vap.feed.items);
            recyclerView.setAdapter(adapter);
        } else {
            contentView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
            // The loop runs over the ids, not the item count. With two items, slots 0 and 1 are
            // bound and slot 2 is hidden, and items past the third are not shown in this mode.
            for (int i = 0; i < ITEM_IDS.length; i++) {
                if (i < feed.items.size()) {
                    commodityViews[i].setVisibility(VISIBLE);
                    final FollowCommodityBean bean = feed.items.get(i);
                    commodityViews[i].bind(bean, vap);
                } else {
                    commodityViews[i].setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Adapter for the detail mode. It keeps the vap so that each row's bind can pass it on. Items
     * are held as plain objects and cast to FollowCommodityBean in convert, so only such beans may
     * be added.
     */
    public static class CommodityAdapter extends BaseQuickAdapter {

        private final DiscountAndUpdateFeedFlowBeanVap vap;

        @Override
        protected void convert(BaseViewHolder viewHolder, Object item, int position) {
            this.convertItem(viewHolder, (FollowCommodityBean) item, position);
        }

        public CommodityAdapter(Context mContext, DiscountAndUpdateFeedFlowBeanVap vap) {
            // Sets the context field inherited from BaseQuickAdapter.
            this.mContext = mContext;
            this.vap = vap;
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates the detail item layout and wraps it in a CommodityViewHolder.
            return new CommodityViewHolder(getItemView(R.layout.wdb_follow_dis_feed_detail_item_layout, parent));
        }

        protected void convertItem(BaseViewHolder helper, FollowCommodityBean item, int position) {
            // Only CommodityViewHolder rows are bound; any other holder is left untouched.
            if (helper instanceof CommodityViewHolder) {
                ((CommodityViewHolder) helper).commodityView.bind(item, vap);
            }
        }
    }

    public static class CommodityViewHolder extends BaseViewHolder {

        public FeedAttCommodityView commodityView;


        public CommodityViewHolder(View itemView) {
            super(itemView);
            // The tile is looked up once per holder, so later binds reuse it.
            commodityView = itemView.findViewById(R.id.feed_commdity_view);
        }
    }
}
