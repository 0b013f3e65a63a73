package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.ShopDiscountAndUpdateNewsResponse;
import com.fenvolin.qualator.buyer.model.ShopItemNewsResponse;
import com.fenvolin.qualator.buyer.model.ShopNewsFeed;
import com.fenvolin.qualator.buyer.model.ShopNoteNewsResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * The shop news rows: each shows its shop's name over what the shop put out (new goods, a discount or
 * update, or a note's title). The mine page hands it 2 as its columns; its rows span the list.
 */
public class ShopNewsAdapter extends BaseQuickAdapter<ShopNewsFeed> {
    public ShopNewsAdapter(Context context, int columns) {
        super(context, android.R.layout.simple_list_item_2, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, ShopNewsFeed item, int position) {
        String shop = null;
        String text = null;
        if (item instanceof ShopItemNewsResponse.FeedData) {
            ShopItemNewsResponse.FeedData data = (ShopItemNewsResponse.FeedData) item;
            shop = data.shopInfo == null ? null : data.shopInfo.shopName;
            text = data.feed == null ? null : data.feed.feedContent;
        } else if (item instanceof ShopDiscountAndUpdateNewsResponse.FeedData) {
            ShopDiscountAndUpdateNewsResponse.FeedData data = (ShopDiscountAndUpdateNewsResponse.FeedData) item;
            shop = data.shopInfo == null ? null : data.shopInfo.shopName;
            text = data.feed == null ? null : data.feed.feedContent;
        } else if (item instanceof ShopNoteNewsResponse.FeedData) {
            ShopNoteNewsResponse.FeedData data = (ShopNoteNewsResponse.FeedData) item;
            shop = data.shopInfo == null ? null : data.shopInfo.shopName;
            text = data.feed == null ? null : data.feed.noteTitle;
        }
        ((TextView) holder.getView(android.R.id.text1)).setText(shop);
        ((TextView) holder.getView(android.R.id.text2)).setText(text);
    }
}
