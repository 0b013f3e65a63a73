package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.group.MineGroupBannerBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.adwidget.CircleViewPagerIndicator;
import com.fenvolin.qualator.buyer.widget.adwidget.MyAutoPlayViewPager;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMineBannerView extends RelativeLayout {
    private MyAutoPlayViewPager viewPager;
    private CircleViewPagerIndicator indicator;

    private List<MineGroupBannerBean> bannerData;

    public HomeMineBannerView(Context context) {
        this(context, null);
    }

    public HomeMineBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wdb_home_mine_group_banner_view, this, true);

        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredWidth;
        if(mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST){
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            measuredWidth = getResources().getDisplayMetrics().widthPixels;
        }
        if(measuredWidth == 0){
            measuredWidth = getResources().getDisplayMetrics().widthPixels;
        }
        // banner height is a fixed ratio of its width
        int measuredHeight = Math.round(measuredWidth*0.347f);

        setMeasuredDimension(measuredWidth, measuredHeight);
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec
                .makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    public void setScale(float ratio) {
        viewPager.setScale(ratio);
    }

    public void setPagerAdapter(List<MineGroupBannerBean> bannerList) {
        bannerData = bannerList;
        if (bannerData == null) {
            return;
        }
        BannerPagerAdapter adapter = new BannerPagerAdapter(getContext(), bannerData);
        viewPager.setAdapter(adapter);
        viewPager.setIndicator(indicator);
        viewPager.setUtViewPageSpoorListener(new MyAutoPlayViewPager.PageSpoorListener() {
            @Override
            public void onPageSpoor(int position) {
            }
        });
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getmOnPageChangeListener() != null) {
                    viewPager.getmOnPageChangeListener().onPageSelected(0);
                }
            }
        });

    }

    public void startAutoPlay() {
        viewPager.startAutoPlay();
    }

    public void setAutoPlay(boolean autoPlay) {
        viewPager.setNeedAutoLoad(autoPlay);
    }

    public void setRecyclePlay(boolean cycleplay) {
        viewPager.setRecycle(cycleplay);
    }

    public void stopAutoPlay() {
        viewPager.stopAutoPlay();
    }

    public List<MineGroupBannerBean> getData() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            return ((BannerPagerAdapter) adapter).getBanners();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        stopAutoPlay();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        startAutoPlay();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopAutoPlay();
        } else if (visibility == View.VISIBLE) {
            startAutoPlay();
        }
    }

    public static class BannerPagerAdapter extends PagerAdapter {
        private Context context;
        private List<MineGroupBannerBean> banners = new ArrayList<>();

        public BannerPagerAdapter(Context context, List<MineGroupBannerBean> banners) {
            this.context = context;
            if (banners != null && banners.size() > 0) {
                this.banners.clear();
                this.banners.addAll(banners);
            }
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        public List<MineGroupBannerBean> getBanners() {
            return banners;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            WdImageView iv = null;
            if (position < banners.size()) {
                final MineGroupBannerBean banner = banners.get(position);
                iv = new WdImageView(context);

                int w = AppUtil.getScreenWidth(AppUtil.getAppContext());
                int h = Math.round(w*0.347f);
                if(!TextUtils.isEmpty(banner.bannerPic)) {
                    // protocol-relative urls are loaded over https
                    if(!banner.bannerPic.startsWith("http:")&&!banner.bannerPic.startsWith("https:")){
                        banner.bannerPic = "https:" + banner.bannerPic;
                    }
                    ImageFetcher.loadResizedImage(iv, banner.bannerPic, w, h);
                }

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> kvs = new HashMap<String, String>();
                        kvs.put("url", banner.bannerUrl);
                        WDUT.commitClickEvent("hgroup_banner", kvs);
                        if (!TextUtils.isEmpty(banner.bannerUrl)) {
                            HybridRouter.openUrl(context, banner.bannerUrl);
                        }
                    }
                });
                container.addView(iv);
            }
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
