/*
 * Shows a horizontal strip of recommended shops, with up to six tiles plus a more tile, and
 * reports exposure of the shops around the scroll offset. setData rebuilds the tiles only when a
 * different bean arrives, and hides the strip when fewer than three usable shops remain. When
 * scrolling settles at a new offset, the scroll listener turns the offset into shop indices,
 * gathers those shops into shopList and sends one exposure event per shop through
 * reportShopExposure. The header's more button and the more tile both open the good-shop page.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.RecommendShopInfoBean;
import com.fenvolin.qualator.buyer.model.feed.HomeGoodShopItemBean;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.MyHorizontalScrollView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页 好店推荐 滚动view 包含多个HomeGoodShopItemView
 */
public class HomeGoodShopView extends LinearLayout {

    private Context context;
    private MyHorizontalScrollView scrollView;
    private LinearLayout shopContainer;
    private HomeGoodShopItemBean itemBean;
    /**
     * Starts from the full shop count and drops by one for each null among the first six entries.
     * It decides both whether the strip is hidden and whether a more tile is added.
     */
    private int shopCount = 0;
    private String spoor = "";
    private int lastScrollPosition = 0;
    /**
     * A reused buffer of shops for an exposure report; it is cleared at the start of each scroll
     * report.
     */
    List<RecommendShopInfoBean> shopList = new ArrayList<RecommendShopInfoBean>();
    public HomeGoodShopView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initView();
    }

    public HomeGoodShopView(Context context){
        this(context,null);
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.wdb_home_good_shop_view, this, true);
        scrollView = findViewById(R.id.good_shop_scrollView);
        shopContainer = findViewById(R.id.wdb_home_good_shop_scrolllayout);
        findViewById(R.id.more).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                /** 好店更多*/
                Map<String, String> utMapMore = new HashMap<String, String>();
                utMapMore.put("spoor", spoor);
                WDUT.commitClickEvent("DT_goodshop_more", utMapMore);
                WDBRoute.goodShopDetail(context);
            }
        });
        this.scrollView.setScrollViewListener(new MyHorizontalScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView.ScrollType scrollType, int scrollX) {
                // Only an IDLE scroll at an offset different from the last reported one triggers
                // exposure events, so settling twice at the same offset reports once.
                if (scrollType == MyHorizontalScrollView.ScrollType.IDLE && lastScrollPosition != scrollX) {
                    // Each shop step is taken as 175dp. Example with 175dp = 350 px: scrollX 500
                    // gives delta 150 and index round(1.43) = 1, and since 300 < 350, shops 3, 1
                    // and 2 are reported. scrollX 600 gives delta 250 and index 2, so only shops 2
                    // and 3 are reported.
                    int width = AppUtil.DensityUtil.dip2px(context, 175) ;
                    int delta = scrollX % width;
                    int index = Math.round(scrollX / (float)width);

                    //上报前先将之前上报过的清除掉
                    shopList.clear();
                    if (delta * 2 < width) {
                        addShopAt(shopList, index + 2);
                    }
                    addShopAt(shopList, index);
                    addShopAt(shopList, index + 1);

                    reportShopExposure(shopList);

                    lastScrollPosition = scrollX;
                }
            }
        });
    }

    //直接添加指针位置的店铺
    private void addShopAt(List<RecommendShopInfoBean> shops, int position) {
        // Positions past the end of the list are skipped, so offsets near the end add fewer shops.
        // The position counts entries of itemBean.shops, null entries included.
        if (itemBean.shops.size() > position) {
            shops.add(itemBean.shops.get(position));
        }
    }

    public void setData(HomeGoodShopItemBean itemBean) {
        // A missing bean or fewer than three shops hides the whole strip and keeps any tiles bound
        // earlier.
        if (itemBean == null
                || itemBean.shops == null
                || itemBean.shops.size() < 3) {
            this.setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);
        // spoor is refreshed even when the bean is unchanged, so the more button logs the latest
        // value.
        spoor = itemBean.spoor;
        //原来绑定过的话，这次不绑定
        if (this.itemBean != null && itemBean.equals(this.itemBean)) {
            return;
        }
        this.itemBean = itemBean;
        shopCount = this.itemBean.shops.size();
        // Rebinding clears the old tiles and resets the last reported offset to 0.
        shopContainer.removeAllViews();
        lastScrollPosition = 0;
        // Null entries among the first six are skipped and subtracted from shopCount; entries
        // after the sixth never become tiles.
        for (int i = 0; i < this.itemBean.shops.size() && i < 6; i++) {
            if (this.itemBean.shops.get(i) != null) {
                //截取前6个
                shopContainer.addView(new HomeGoodShopItemView(context, this.itemBean.shops.get(i), i));
            } else {
                shopCount--;
                continue;
            }
        }
        addShopAt(shopList, 0);
        addShopAt(shopList, 1);
        // Example: eight shops with one null among the first six give shopCount 7, so five tiles
        // plus the more tile are shown. Three shops with one null give 2, and the strip is hidden.
        if (shopCount < 3) {
            this.setVisibility(GONE);
        }
        if (shopCount > 6) {
            shopContainer.addView(new HomeGoodShopItemMoreView(context, itemBean.spoor));
        }

    }


    private void reportShopExposure(List<RecommendShopInfoBean> shopList) {
        if (shopList == null) {
            return;
        }

        HashMap<String, String> shopParams = new HashMap<String, String>();

        for (RecommendShopInfoBean shop : shopList) {

            if (shop != null) {
                // The same map is cleared and refilled for each shop, so event 2201 is sent once
                // per non-null shop with only that shop's id and spoor.
                shopParams.clear();
                shopParams.put("shopId", shop.shopId);
                shopParams.put("spoor", shop.spoor);
                UtReporter.commitEvent(2201, shopParams);
            }
        }
    }
}
