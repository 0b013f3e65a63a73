package com.fenvolin.qualator.buyer.widget.adwidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.BannerItem;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an {@link AdvertiseViewPager}: one full-width picture per banner, as high as its
 * ratio makes it; a tap opens the banner's link.
 */
public class AdvertiseAdapter extends PagerAdapter {
    private final Context context;
    private final List<BannerItem> banners;

    public AdvertiseAdapter(Context context, int displayType, List<BannerItem> banners) {
        this.context = context;
        this.banners = banners == null ? new ArrayList<BannerItem>() : banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerItem item = banners.get(position);
        WdImageView view = new WdImageView(context);
        int width = AppUtil.getScreenWidth(context);
        ImageFetcher.loadImage(view, item.imageUrl, item.ratio, width, Math.round(width * item.ratio));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HybridRouter.openUrl(context, item.link);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
