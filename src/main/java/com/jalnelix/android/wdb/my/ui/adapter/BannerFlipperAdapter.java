/*
 * Supplies banners to a FlipperWrapper: each item view is a newly built MineFlipperItem, the count
 * is the size of the banner list, and binding fills a view with one banner.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.view.View;

import com.jalnelix.android.wdb.my.thor.model.poseidon.RecyclerBanner;
import com.jalnelix.android.wdb.my.ui.view.MineFlipperItem;
import com.jalnelix.android.wdb.my.ui.widget.FlipperWrapper;

import java.util.ArrayList;

public final class BannerFlipperAdapter extends FlipperWrapper.Adapter {
    public ArrayList<RecyclerBanner> banners;

    public BannerFlipperAdapter(ArrayList<RecyclerBanner> banners) {
        this.banners = banners;
    }

    @Override
    public View createItemView(FlipperWrapper flipper) {
        return new MineFlipperItem(flipper.getContext());
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public void bindItemView(View view, int position, int index) {
        // Views of any other type are left untouched. The banner is chosen by index, and position
        // is not used.
        if (view instanceof MineFlipperItem) {
            ((MineFlipperItem) view).bindBanner(banners.get(index));
        }
    }
}
