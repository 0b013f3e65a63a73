/*
 * Shows the top of the goods detail page: a carousel of the item's main pictures, an evaluation
 * score block and an optional cart or buy title line. setData stores the response and builds a new
 * banner adapter from buildBanners on each call. The first time an evaluation is present, it
 * animates the average score up from 0, with animationPending making this happen only once.
 * Tapping the score block opens the evaluation detail URL through HybridRouter when the stored
 * response passes validation.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.adwidget.GoodsAdvertiseViewPager;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.goodsdetail.util.GoodsDetailValidator;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.feed.HomeVgateData;

import java.util.ArrayList;

public class GoodsDetailHeaderView extends FrameLayout {

    View contentView;
    GoodsAdvertiseViewPager viewPager;
    GoodsAdvertiseViewPager.BannerPagerAdapter pagerAdapter;
    TextView spuPointText;
    View spuPointLayout;
    /**
     * Set by setData and read later by the score block's click listener, so a tap before any data
     * arrives does nothing.
     */
    GoodsDetailResponse goodsDetail;
    /**
     * One-shot flag: later setData calls still show the score block but keep the text from the
     * first animation.
     */
    boolean animationPending = true;
    private TextView cartBuyerTitle;

    public GoodsDetailHeaderView(Context context) {
        super(context);
        initView();
    }

    public GoodsDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GoodsDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goodsdetail_header, this, true);
        contentView = findViewById(R.id.content);
        spuPointLayout = findViewById(R.id.spu_point_layout);
        spuPointText = (TextView) findViewById(R.id.tv_spu_point);

        viewPager = (GoodsAdvertiseViewPager) findViewById(R.id.detailpage_imageplay);
        viewPager.setCircleViewPagerLayout(2);
        // The carousel neither loops nor advances by itself; the user swipes through the pictures.
        viewPager.setRecyclePlay(false);
        viewPager.setAutoPlay(false);
        spuPointLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GoodsDetailValidator.isValid(goodsDetail)
                        && !TextUtils.isEmpty(goodsDetail.getItemInfo().getItemAssistantInfo().getItemEvaluation().getEvaDetailUrl())) {
                    HybridRouter.openUrl(getContext(),goodsDetail.getItemInfo().getItemAssistantInfo().getItemEvaluation().getEvaDetailUrl());
                }
            }
        });

        cartBuyerTitle = (TextView) findViewById(R.id.tv_cart_buyer_title);
    }

    /**
     * Caps the carousel at 15 pictures, so a list of 20 yields 15 banners. Each banner uses the
     * same picture for its image and its URL, and a negative ratio becomes 1.0. An empty list is
     * returned when base item info is missing; getItemMainPics is assumed to be non-null.
     */
    public ArrayList<HomeVgateData.BannerItem> buildBanners(GoodsDetailResponse goodsDetail) {
        ArrayList<HomeVgateData.BannerItem> advList = new ArrayList<HomeVgateData.BannerItem>();
        //填充轮播头部数据
        if(goodsDetail!=null && goodsDetail.getItemInfo()!=null && goodsDetail.getItemInfo().getBaseItemInfo()!=null){
            GoodsDetailResponse.BaseItemInfo itemInfo = goodsDetail.getItemInfo().getBaseItemInfo();
            final int PIC_MAX = 15;
            int picCount = itemInfo.getItemMainPics().size() > PIC_MAX ? PIC_MAX : itemInfo.getItemMainPics().size();
            for (int i = 0; i < picCount; i++) {
                HomeVgateData.BannerItem item = new HomeVgateData.BannerItem();
                item.bannerImg = itemInfo.getItemMainPics().get(i);
                item.bannerUrl = itemInfo.getItemMainPics().get(i);
                if (item.ratio < 0) {
                    item.ratio = 1.0f;
                }
                advList.add(item);
            }
        }

        return advList;
    }

    public void setData(GoodsDetailResponse goodsDetail) {
        // A null response or item info is ignored, so the previous carousel and fields stay in
        // place.
        if (goodsDetail == null || goodsDetail.getItemInfo() == null) {
            return;
        }
        this.goodsDetail = goodsDetail;
        ArrayList<HomeVgateData.BannerItem> advList = buildBanners(goodsDetail);
        pagerAdapter = new GoodsAdvertiseViewPager.BannerPagerAdapter(getContext(), viewPager, 3, advList);
        viewPager.setPagerAdapter(pagerAdapter);
        viewPager.showNumberIndicator();
        if (GoodsDetailValidator.hasEvaluation(goodsDetail)) {
            spuPointLayout.setVisibility(VISIBLE);
            if (animationPending) {
                animationPending = false;
                // Counts from 0 to the average score over 1000 ms with deceleration, writing each
                // integer frame value as the score text.
                ValueAnimator scoreAnim = ValueAnimator.ofInt(0, goodsDetail.getItemInfo().getItemAssistantInfo().getItemEvaluation().getAveScore());
                scoreAnim.setInterpolator(new DecelerateInterpolator());
                scoreAnim.setDuration(1000);
                scoreAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        spuPointText.setText(animation.getAnimatedValue().toString());
                    }
                });
                scoreAnim.start();
            }
        } else {
            spuPointLayout.setVisibility(GONE);
        }
        // setData only checks itemInfo, so getBaseItemInfo may be null here.
        if(goodsDetail.getItemInfo().getBaseItemInfo() != null && goodsDetail.getItemInfo().getBaseItemInfo().getCartOrBuyTitle() != null && !TextUtils.isEmpty(goodsDetail.getItemInfo().getBaseItemInfo().getCartOrBuyTitle())){
            cartBuyerTitle.setVisibility(VISIBLE);
            cartBuyerTitle.setText(goodsDetail.getItemInfo().getBaseItemInfo().getCartOrBuyTitle());
        }else{
            cartBuyerTitle.setVisibility(GONE);
        }
    }

    /**
     * The value goes straight to setVisibility, so any of VISIBLE, INVISIBLE or GONE can be
     * passed.
     */
    public void setCartOrBuyerContentTvVisiable(int gone) {
        cartBuyerTitle.setVisibility(gone);
    }
}
