/*
 * Shows the panel's items as a paging ad carousel. Each bind discards the previous pager and
 * builds a new AdvertiseViewPager from BannerItems converted one for one from the panel's atoms;
 * setupViews sets the grey background and a top gap and drops the base class's side padding.
 */
package com.fenvolin.qualator.buyer.view.localcity;

import android.content.Context;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.citypage.Atom;
import com.fenvolin.qualator.buyer.model.citypage.Panel;
import com.fenvolin.qualator.buyer.model.feed.BannerData;
import com.fenvolin.qualator.buyer.widget.adwidget.AdvertiseViewPager;

import java.util.ArrayList;
import java.util.List;

public class FindBannerView extends FindBaseView {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FindBannerView(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {
        setBackgroundColor(getResources().getColor(R.color.wdb_background));
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.wdb_dp04), 0, 0);
    }

    @Override
    protected void bindPanel(Panel panel) {

        if(getChildCount() > 0){
            removeAllViews();
        }
        AdvertiseViewPager advertiseViewPager = new AdvertiseViewPager(getContext());
        List<BannerData.BannerItem> banner = new ArrayList<>();
        // Each atom supplies the image, aspect ratio and link URL for one page.
        for(int i = 0 ; i < panel.getList().size(); i++){
            Atom atom = panel.getList().get(i);
            BannerData.BannerItem bannerItem = new BannerData.BannerItem();
            BannerData.BannerItem.Content content = new BannerData.BannerItem.Content();
            content.bannerImg = atom.getBackgroundPic();
            content.ratio = atom.getRatio();
            content.bannerUrl = atom.getUrl();
            // fall back to a default aspect ratio
            if(content.ratio <= 0){
                content.ratio = 0.6f;
            }
            // The pager takes its ratio from the first item only, after the 0.6 fallback, so later
            // items with other ratios are shown at the first one's ratio.
            if(i == 0){
                advertiseViewPager.setRatio(content.ratio);
            }
            bannerItem.content = content;
            banner.add(bannerItem);
        }
        advertiseViewPager.setCallback(new AdvertiseViewPager.PagerCallback(getContext(),2, banner));
        advertiseViewPager.init();
        addView(advertiseViewPager);
    }
}
