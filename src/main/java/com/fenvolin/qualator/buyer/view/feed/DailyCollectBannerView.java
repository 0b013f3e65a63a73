/*
 * Shows a page of up to two collection cards side by side. bindShops binds the first two shops to
 * the two item views and hides a slot that has no shop. Each card gets its overall index (page*2
 * or page*2+1) and the page position for click logging, so setPage and setPagePosition must be
 * called before bindShops to take effect.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;

import java.util.List;

public class DailyCollectBannerView extends LinearLayout {

    private List<CollectShopsBean.BaseSyveVanBean> collectShops;
    private int page;
    private int pagePosition;
    private Context context;

    public DailyCollectBannerView(Context context) {
        super(context);
        initView(context);
    }

    public DailyCollectBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.wdb_daily_collect_banner_item, this);
        // Two slots, matching the two ids in ITEM_IDS that fill them.
        items = new DailyCollectItemView[2];
        for (int i = 0; i < ITEM_IDS.length; i++) {
            items[i] = (DailyCollectItemView) findViewById(ITEM_IDS[i]);
        }
        setOrientation(LinearLayout.HORIZONTAL);
    }

    private DailyCollectItemView[] items;
    public static final int[] ITEM_IDS = {R.id.wdb_item_one, R.id.wdb_item_two};

    public void bindShops(List<CollectShopsBean.BaseSyveVanBean> shops, String from, String spoor) {
        // Null or empty input returns early and leaves the previous cards bound and visible.
        if (shops == null || shops.isEmpty()) {
            return;
        }
        this.collectShops = shops;

        if (this.collectShops.size() > 0) {
            items[0].bind(shops.get(0), from, getPage() * 2, pagePosition, spoor);
            items[0].setVisibility(View.VISIBLE);
        } else {
            items[0].setVisibility(View.INVISIBLE);
        }
        if (this.collectShops.size() > 1) {
            // Example: page 3 gives indices 6 and 7. With only one shop, INVISIBLE keeps the
            // second slot's space.
            items[1].bind(shops.get(1), from, getPage() * 2 + 1, pagePosition, spoor);
            items[1].setVisibility(View.VISIBLE);
        } else {
            items[1].setVisibility(View.INVISIBLE);
        }
    }


    public int getPagePosition() {
        return pagePosition;
    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Reports focus as taken without calling super, so focus requests are not passed on to the
        // cards.
        return true;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
