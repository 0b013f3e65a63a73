package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Header of a promoted shop (view type 116) with several goods: the shop's name over a row of up
 * to three of its goods. The name opens the shop, a good opens its detail page.
 */
public class RecommendShopHeadView extends LinearLayout {

    private static final int MAX_ITEMS = 3;

    private final TextView nameView;
    private final LinearLayout itemContainer;

    public RecommendShopHeadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_search_recommend_shop_head, this, true);
        nameView = findViewById(R.id.shop_name);
        itemContainer = findViewById(R.id.item_container);
    }

    public void setData(SearchItem searchItem) {
        itemContainer.removeAllViews();
        if (searchItem == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        final Shop shop = searchItem.shopInfo;
        nameView.setText(shop == null ? searchItem.title : shop.shopName);
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shop != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("shopId", shop.shopId);
                    WDBRoute.shopDetail(getContext(), params);
                }
            }
        });
        if (searchItem.items == null) {
            return;
        }
        for (int i = 0; i < searchItem.items.size() && i < MAX_ITEMS; i++) {
            final SearchItemDO itemDO = searchItem.items.get(i);
            if (itemDO == null) {
                continue;
            }
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_search_recommend_shop_item, itemContainer, false);
            ((WdImageView) itemView.findViewById(R.id.item_image)).load(itemDO.itemMainPic);
            ((TextView) itemView.findViewById(R.id.item_name)).setText(itemDO.itemName);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("itemId", itemDO.itemId);
                    WDBRoute.goodsDetail(getContext(), params);
                }
            });
            itemContainer.addView(itemView);
        }
    }
}
