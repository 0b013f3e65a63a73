package com.jalnelix.expcommunity.view.autobanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.vap.community.model.Banner;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The community banners, one image a page; a tap opens the banner's link.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Banner> banners = new ArrayList<Banner>();

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }

    public void setBanners(List<Banner> data) {
        banners.clear();
        if (data != null) {
            banners.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Banner banner = banners.get(position);
        WdImageView image = new WdImageView(context);
        image.showImgWithUri(banner.bannerImg);
        image.setContentDescription(banner.bannerTitle);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupNavigator.openUrl(context, banner.bannerUrl);
            }
        });
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
