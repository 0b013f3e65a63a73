/*
 * A horizontally scrolling row of banner cards. setData hides the whole view when there are fewer
 * than two beans. Otherwise it clears the container and adds one card per non-null bean, each 287
 * dp wide, with margins chosen by whether its index is first, last or in between. Cards bind their
 * own data, so this view only handles layout and visibility.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.MyHorizontalScrollView;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeBannerBean;

import java.util.List;

/**
 * 体验家首页横向滚动的banner列表
 */
public class BuyerTipsHomeBannerView extends FrameLayout {

    /**
     * These values only tell the three margin cases apart in createLayoutParams.
     */
    private static final int TYPE_FIRST = 257;
    private static final int TYPE_MIDDLE = 258;
    private static final int TYPE_LAST = 259;
    private MyHorizontalScrollView scrollView;
    private LinearLayout container;

    public BuyerTipsHomeBannerView(Context context) {
        super(context);
        initView();
    }

    public BuyerTipsHomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BuyerTipsHomeBannerView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BuyerTipsHomeBannerView(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_buyer_tips_home_banner_layout, this);
        scrollView = findViewById(R.id.banner_scroll_view);
        container = findViewById(R.id.banner_scroll_layout);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setData(List<BuyerTipsHomeBannerBean> list) {
        // A null, empty or single-item list hides the view without touching the cards already in
        // the container.
        if (list == null || list.size() < 2) {
            setVisibility(GONE);
            return;
        }
        // Clears the cards from the previous call so that repeated calls replace them instead of
        // adding to them.
        container.removeAllViews();
        setVisibility(VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            // The type comes from the list index, not from how many cards were added. Example: in
            // a 3-item list with a null bean at index 0, the cards at 1 and 2 get middle and last
            // margins, and no card gets the first-card margins.
            int type = TYPE_MIDDLE;
            if (i == 0) {
                type = TYPE_FIRST;
            } else if (i == list.size() - 1 ){
                type = TYPE_LAST;
            }
            BuyerTipsBannerItemView itemView = createItemView(list.get(i), i);
            if (itemView != null) {
                container.addView(itemView, createLayoutParams(type));
            }
        }
    }

    /**
     * Inner sides get a margin of minus 3 dp, so neighboring cards overlap by 6 dp, and the outer
     * ends get 5 dp. Example: at density 2, a card is 574 px wide and the first has left 10 px and
     * right -6 px.
     */
    private LinearLayout.LayoutParams createLayoutParams(int position) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.DensityUtil.dip2px(getContext(), 287), ViewGroup.LayoutParams.MATCH_PARENT);
        switch (position) {
            case TYPE_FIRST:
                layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(getContext(), 5);
                layoutParams.rightMargin = -AppUtil.DensityUtil.dip2px(getContext(), 3);;
                break;
            case TYPE_MIDDLE:
                layoutParams.leftMargin = -AppUtil.DensityUtil.dip2px(getContext(), 3);
                layoutParams.rightMargin = - AppUtil.DensityUtil.dip2px(getContext(), 3);
                break;
            case TYPE_LAST:
                layoutParams.leftMargin = -AppUtil.DensityUtil.dip2px(getContext(), 3);
                layoutParams.rightMargin = AppUtil.DensityUtil.dip2px(getContext(), 5);;
                break;
            default:
                break;
        }
        return layoutParams;
    }

    private BuyerTipsBannerItemView createItemView(BuyerTipsHomeBannerBean bean, int index) {
        BuyerTipsBannerItemView itemView = new BuyerTipsBannerItemView(getContext());
        // Returning null for a null bean makes setData skip that index.
        if (bean == null) {
            return null;
        }
        itemView.bind(bean, index);
        return itemView;
    }

}
