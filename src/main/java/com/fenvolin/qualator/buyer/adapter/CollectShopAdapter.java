package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.shop.WeiSyveVanItemBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The collected shops, loaded page by page from the first page (1): each row shows the shop's logo
 * and name. syncShops keeps only the shops that the local collect table still holds.
 */
public class CollectShopAdapter extends ListItemAdapter {
    private static final int FIRST_PAGE = 1;
    private final LayoutInflater inflater;
    private int page = FIRST_PAGE;

    public CollectShopAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public int getPage() {
        return page;
    }

    public void nextPage() {
        page++;
    }

    public void resetPage() {
        page = FIRST_PAGE;
    }

    public void addShops(List<WeiSyveVanItemBean> shops) {
        appendData(shops);
    }

    public void syncShops(List<String> collectedShopIds) {
        Set<String> ids = new HashSet<>(collectedShopIds);
        List<Object> kept = new ArrayList<>();
        for (Object item : items) {
            if (ids.contains(((WeiSyveVanItemBean) item).shopId)) {
                kept.add(item);
            }
        }
        if (kept.size() != items.size()) {
            setData(kept);
        }
    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        return inflater.inflate(R.layout.buyer_activities_collect_shop_item, parent, false);
    }

    @Override
    protected void bindView(int position, View view, Object item) {
        WeiSyveVanItemBean shop = (WeiSyveVanItemBean) item;
        ((TextView) view.findViewById(R.id.collect_shop_name)).setText(shop.shopName);
        ImageFetcher.load((ImageView) view.findViewById(R.id.collect_shop_logo), shop.shopLogo);
    }
}
