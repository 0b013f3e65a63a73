/*
 * Shows guess-you-like goods six per page in a non-looping, non-auto-playing pager with a dot
 * indicator and a more link. setItemData binds a GuessYouLikeInfo and hides the view when it has
 * neither items nor a more link. It rebuilds the pager only for info that is not equal to the
 * current one. Item taps open goods detail and the more link opens a hybrid page. The pager's
 * page-spoor callback sends exposure reports for the items on the current page.
 */
package com.fenvolin.qualator.buyer.widget.adwidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.goods.GoodsGridAdapter;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.feed.GuessYouLikeInfo;
import com.fenvolin.qualator.buyer.model.feed.GuessYouLikeItems;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包含猜你喜欢的商品分页和轮播圆圈提示
 */
public class GuessYouLikeViewPager extends LinearLayout implements View.OnClickListener {

    private GoodsGridAdapter adapter;
    private MyAutoPlayViewPager viewPager;
    private CircleViewPagerIndicator indicator;
    private GuessYouLikeInfo info;

    public GuessYouLikeViewPager(Context context) {
        this(context, null);
    }

    public GuessYouLikeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wdb_guess_you_like_viewpager, this, true);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setScale(0.62F);//设置滑动比例
        indicator = findViewById(R.id.indicator);
        viewPager.requestDisallowInterceptTouchEvent(true);
        viewPager.setRecycle(false);//不循环
        viewPager.setNeedAutoLoad(false);//不轮播
        viewPager.setOffscreenPageLimit(1);//预加载
        findViewById(R.id.more).setOnClickListener(this);
        // The adapter is built here but attached to the pager only in setPagerAdapter.
        adapter = new GoodsGridAdapter(getContext(), 6, new GoodsGridAdapter.GuessYouLikeClickListener() {
            @Override
            public void onItemClick(int group,int position, View view) {
                String itemId = "";
                String spoor = "";
                Map<String,String> paramsMap = new HashMap<>();
                // Turns page and slot into a list index at six per page; for example, group 2,
                // position 3 gives 15. Taps can only arrive after setItemData has stored info,
                // because that is where the adapter is attached.
                int itemIndex=6*group+position;
                if (info.items != null && info.items.size() > itemIndex) {
                    itemId = info.items.get(itemIndex).itemId;
                    spoor = info.items.get(itemIndex).spoor;
                }
                // An out-of-range index or a missing itemId leaves itemId empty, so the tap does
                // nothing.
                if (!TextUtils.isEmpty(itemId)) {
                    paramsMap.put("product_id", itemId);
                    paramsMap.put("spoor", spoor);
                    WDBRoute.goodsDetail(getContext(),paramsMap);

                    //ut
                    Map<String, String> args = new HashMap<>();
                    args.put("itemId", itemId);
                    args.put("spoor", spoor);
                    WDUT.commitClickEvent("DT_guess_item", args);
                }
            }
        });
    }

    public void setItemData(GuessYouLikeInfo info) {
        // Hidden when there is no info or it has neither items nor a more link. Info with only a
        // more link stays visible, but no pages are set.
        if (info == null || (info != null && (info.items == null && info.moreUrl == null))) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        // Info equal to the current one skips resetting the adapter.
        if (info.equals(this.info)) {
            return;
        }
        this.info = info;

        if (this.info == null || this.info.items == null) {
            return;
        }

        adapter.setData(info.items);
        setPagerAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                // Before any info is bound, the more button does nothing.
                if (info != null) {
                    HybridRouter.openUrl(getContext(), info.moreUrl);
                    Map<String, String> args = new HashMap<>();
                    args.put("spoor", info.spoor);
                    WDUT.commitClickEvent("DT_guess", args);
                }
                break;
            default:
                break;
        }
    }

    private void setPagerAdapter(GoodsGridAdapter adapter) {
        viewPager.setAdapter(adapter);
        viewPager.setIndicator(indicator);
        // Each page-spoor callback from the pager sends an exposure report for the page that is
        // then current.
        viewPager.setUtViewPageSpoorListener(new MyAutoPlayViewPager.PageSpoorListener() {
            @Override
            public void onPageSpoor(int position) {
                reportExposure();
            }
        });

    }

    public void reportExposure() {
        if (adapter == null || viewPager == null) {
            return;
        }
        // Reports only the current page's items; if the adapter returns null, nothing is sent.
        List<GuessYouLikeItems> items = adapter.getPageItems(viewPager.getCurrentItem());
        if (items == null)
            return;

        HashMap<String, String> paramMap = new HashMap<String, String>();
        for (GuessYouLikeItems item : items) {
            if (item == null) {
                continue;
            }
            // One map is cleared and refilled for each item, and null entries are skipped, so each
            // 2201 event is built from a single item's id and spoor.
            paramMap.clear();
            paramMap.put("itemId", item.itemId);
            paramMap.put("spoor", item.spoor);
            UtReporter.commitEvent(2201, paramMap);
        }
    }
}
