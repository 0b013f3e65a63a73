/*
 * Binds a card that pairs a tag title with a non-scrolling three-column grid of goods. bindData
 * keeps the bean, sets the title from the tag name, and hands a trimmed copy of the item list to
 * the inner TagCpcGoodsAdapter, whose cells are TagCpcGoodsViewHolder instances. The inner classes
 * are non-static, so each goods click can read the outer card's position and item index for
 * logging before routing to the goods detail page. Cards whose item list is missing or has fewer
 * than three goods are hidden.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.TagCPCItemsBean;
import com.jalnelix.android.wdb.homepage.model.TagCPCItemsBean.CPCItemBean;
import com.jalnelix.android.wdb.homepage.model.TagCPCItemsFeedFlowBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.view.CutTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.GridItemDecoration;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 标签混排的 ViewHolder
 */
public class TagCpcViewHolder extends CardViewHolder<TagCPCItemsFeedFlowBean> {
    private static final int GRID_SPAN_COUNT = 3;
    private static final int MAX_DISPLAY_ITEMS = 6;
    private TextView titleView;
    private RecyclerView goodsList;
    private TagCpcGoodsAdapter goodsAdapter;
    private TagCPCItemsFeedFlowBean bean;
    private View rootView;

    public TagCpcViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        rootView = itemView.findViewById(R.id.tag_cpc_root);
        goodsList = itemView.findViewById(R.id.tag_cpc_item_list);
        // Vertical scrolling of the inner grid is turned off, so the grid does not scroll on its
        // own inside the feed.
        goodsList.setLayoutManager(new GridLayoutManager(itemView.getContext(), GRID_SPAN_COUNT) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        goodsAdapter = new TagCpcGoodsAdapter();
        // Three density-independent pixels of spacing are converted to pixels for the grid
        // decoration.
        GridItemDecoration itemDecoration = new GridItemDecoration(GRID_SPAN_COUNT, AppUtil.DensityUtil
                .dip2px(itemView.getContext(), 3.0F));
        goodsList.addItemDecoration(itemDecoration);
        goodsList.setAdapter(goodsAdapter);
        titleView = (TextView) itemView.findViewById(R.id.tag_cpc_title);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, TagCPCItemsFeedFlowBean item) {
        if (item == null || item.feed == null) {
            return;
        }
        setPosition(position);
        setItemIndex(item.frontType);
        // Position and item index are recorded first; the rest of the bind runs only when the feed
        // is a TagCPCItemsBean.
        if (!(item.feed instanceof TagCPCItemsBean)) {
            return;
        }
        bean = item;
        bindTitle();
        bindGoods();
    }

    private void bindTitle() {
        // A null tag name is shown as an empty string after the fixed prefix.
        String tagName = "";
        if (bean.feed.tagName != null) {
            tagName = bean.feed.tagName;
        }
        titleView.setText(String.format("喜欢“#%s", tagName));
    }

    private void bindGoods() {
        // A missing or empty list hides the card.
        if (bean.feed.itemList == null || bean.feed.itemList.size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        List<TagCPCItemsBean.CPCItemBean> goods;
        int goodsCount = bean.feed.itemList.size();

        // The number shown always fills whole rows of three: 3 shows all three, 4 or 5 show the
        // first three, exactly 6 shows all six, and 7 or more show the first six.
        if (goodsCount < 3) {
            //视觉上需要隐藏掉
            rootView.setVisibility(View.GONE);
            return;
        } else if (goodsCount > 6) {
            goods = new ArrayList<>(bean.feed.itemList.subList(0, 6));
        } else if (goodsCount > 3 && goodsCount < 6) {
            goods = new ArrayList<>(bean.feed.itemList.subList(0, 3));
        } else {
            goods = new ArrayList<>(bean.feed.itemList);
        }
        // Made visible again because a recycled holder may have been hidden by an earlier bind
        // with too few goods.
        rootView.setVisibility(View.VISIBLE);
        goodsAdapter.setGoods(goods);
    }

    public class TagCpcGoodsViewHolder extends RecyclerView.ViewHolder {
        private CutTextView titleView;
        private WdImageView goodsImage;
        private TextView descView;

        private CPCItemBean goods;
        /**
         * Adapter position at bind time, sent as levelIndex when the product is clicked.
         */
        private int levelIndex;

        public TagCpcGoodsViewHolder(View itemView) {
            super(itemView);
            this.goodsImage = itemView.findViewById(R.id.iv_tag_cpc_goods);
            this.titleView = (CutTextView) itemView.findViewById(R.id.tv_tag_cpc_goods_title);
            this.descView = itemView.findViewById(R.id.tv_tag_cpc_goods_desc);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder that was never bound has no goods and ignores the click.
                    if (goods == null) {
                        return;
                    }
                    //UT统计
                    NullMap<String, String> params = new NullMap<>();
                    // Logs the click with the item and seller ids, optional adsk and spoor, and
                    // the outer card's position and item index, then opens the goods detail page
                    // with the same optional fields.
                    params.put("itemId", goods.itemId);
                    params.put("shopId", goods.sellerId);
                    if (!TextUtils.isEmpty(goods.adsk)) {
                        params.put("adsk", goods.adsk);
                    }
                    if (!TextUtils.isEmpty(goods.spoor)) {
                        params.put("spoor", goods.spoor);
                    }
                    params.put("positionIndex", TagCpcViewHolder.this.getPositionIndex());
                    params.put("cardType", TagCpcViewHolder.this.getItemIndex());
                    params.put("levelIndex", String.valueOf(levelIndex));
                    WDUT.commitClickEvent("recitem_item", params);
                    //跳转逻辑
                    Map<String, String> gotoGoodsDetailMap = new NullMap<>();
                    gotoGoodsDetailMap.put("product_id", goods.itemId);
                    if (!TextUtils.isEmpty(goods.adsk)) {
                        gotoGoodsDetailMap.put("adsk", goods.adsk);
                    }
                    if (!TextUtils.isEmpty(goods.spoor)) {
                        gotoGoodsDetailMap.put("spoor", goods.spoor);
                    }
                    WDBRoute.goodsDetail(v.getContext(), gotoGoodsDetailMap);
                }
            });
        }

        public void bindGoods(CPCItemBean goods, int levelIndex) {
            if (goods == null) {
                return;
            }

            this.levelIndex = levelIndex;
            this.goods = goods;

            goodsImage.load(goods.itemMainPic);
            // An empty name is set explicitly, so a reused holder does not keep the previous
            // product's title.
            if (!TextUtils.isEmpty(goods.itemName)) {
                titleView.setText(goods.itemName);
            } else {
                titleView.setText("");
            }
            descView.setText(goods.priceDesc);
        }
    }

    public class TagCpcGoodsAdapter extends RecyclerView.Adapter {

        /**
         * Owned by the adapter; setGoods copies entries into it rather than keeping the caller's
         * list.
         */
        private List<CPCItemBean> goods = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGoodsViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createGoodsViewHolder is the only source of holders and
            // always returns a TagCpcGoodsViewHolder.
            bindGoodsViewHolder((TagCpcGoodsViewHolder) holder, position);
        }

        /**
         * Replaces the whole contents and redraws every cell, so goods from a previous bind never
         * mix with the new ones.
         */
        public void setGoods(List<CPCItemBean> goods) {
            this.goods.clear();
            this.goods.addAll(goods);
            notifyDataSetChanged();
        }

        public TagCpcGoodsViewHolder createGoodsViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_homepage_tag_cpc_goods_item, parent, false);
            return new TagCpcGoodsViewHolder(itemView);
        }

        public void bindGoodsViewHolder(TagCpcGoodsViewHolder holder, int position) {
            // The position doubles as the levelIndex logged on click, starting at 0.
            holder.bindGoods(goods.get(position), position);
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }
    }

}
