/*
 * Turns a section's items into BannerItem entries and shows them in an AdvertiseViewPager. Each
 * renderSection discards the previous pager, then builds, starts and adds a new one.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;

import com.fenvolin.qualator.buyer.model.BannerItem;
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;
import com.fenvolin.qualator.buyer.widget.adwidget.AdvertiseAdapter;
import com.fenvolin.qualator.buyer.widget.adwidget.AdvertiseViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页：Banner广告视图
 */
public class FindBannerView extends FindBaseView {

    public FindBannerView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        setBackgroundColor(getResources().getColor(2131230722));
        // Replaces the side padding set by the base class with a top padding only, so the pager
        // spans the full width.
        setPadding(0, getResources().getDimensionPixelSize(2131099689), 0, 0);
    }

    @Override
    protected void renderSection(FindSection section) {
        if (getChildCount() > 0) removeAllViews();

        AdvertiseViewPager mAdvertiseViewPager = new AdvertiseViewPager(getContext());
        List<BannerItem> mBaners = new ArrayList<BannerItem>();

        for (int i = 0; i < section.items.size(); i++) {
            FindItem item = (FindItem) section.items.get(i);
            BannerItem mBaner = new BannerItem();
            mBaner.imageUrl = item.imageUrl;
            mBaner.ratio = item.ratio;
            mBaner.link = item.link;
            // A missing or non-positive ratio falls back to 0.6.
            if (mBaner.ratio <= 0) {
                mBaner.ratio = 0.6F;
            }
            // The pager takes its ratio from the first item only, e.g. items with ratios 0.5 and
            // 0.8 give a pager ratio of 0.5.
            if (i == 0) {
                mAdvertiseViewPager.setRatio(mBaner.ratio);
            }
            mBaners.add(mBaner);
        }
        AdvertiseAdapter mAdapter = new AdvertiseAdapter(getContext(), 2, mBaners);
        mAdvertiseViewPager.setAdvertiseAdapter(mAdapter);
        mAdvertiseViewPager.start();
        addView(mAdvertiseViewPager);
    }
}
