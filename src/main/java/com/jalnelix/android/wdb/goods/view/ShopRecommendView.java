/*
 * Shows a shop's recommended products in one of three layouts chosen by recommendType, and reports
 * exposure for them. bindData hides the view when there are fewer than three items. Type 1 pages
 * up to twelve items in a ViewPager, while types 2 and 3 add GoodsRecommendItemView rows. Each
 * branch stores the first-screen items in recItems along with a display type. A pre-draw listener,
 * added on attach and removed on detach, reports those items once the view is visible. In type 1,
 * a page listener reports each later page of three.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.listener.ExposureViewpagerListener;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.adwidget.MyAutoPlayViewPager;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.adapter.GoodsRecommendAdapter;
import com.jalnelix.android.wdb.goods.bean.response.RecommendGoodsResponse;
import com.jalnelix.android.wdb.goods.model.Recommendation.WeiShopCommodityBean;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 店铺运营推荐(商品Item)
 */

public class ShopRecommendView extends LinearLayout {

    /**
     * 0, 1 or 2 for recommend types 1, 2 and 3. It is sent as itemType with each exposure report.
     */
    private int displayType;
    /**
     * 标题
     */
    TextView titleView;

    /**
     * 查看更多
     */
    TextView moreTextView;

    ImageView arrowIcon;
    /**
     * 买家喜爱推荐
     */
    LinearLayout guessLikeLayout;
    /**
     * 商家特殊推荐
     */
    LinearLayout localRecommendLayout;

    MyAutoPlayViewPager viewPager;

    GoodsViewPagerIndicator indicator;

    /**
     * Items on screen before any paging. The pre-draw listener reports them once.
     */
    private List<WeiShopCommodityBean> recItems;

    /**
     * The untrimmed type 1 list, cut into slices of three by the page listener.
     */
    private List<WeiShopCommodityBean> pagerItems;

    private GoodsRecommendAdapter pagerAdapter;


    /**
     * Set only by the pre-draw listener and never reset in this class, so the first-screen report
     * goes out once per view instance. It also gates adding the page listener in type 1.
     */
    private boolean exposed = false;//当前可视Item是否已发送曝光

    public ShopRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public ShopRecommendView(Context context) {
        this(context, null);
    }

    public ShopRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_goods_shop_recommend_view, this);
        titleView = findViewById(R.id.recommend_title_tv);
        moreTextView = findViewById(R.id.more_tv);
        arrowIcon = findViewById(R.id.recommend_title_arrow);
        guessLikeLayout = findViewById(R.id.guess_you_like_ll);
        localRecommendLayout = findViewById(R.id.local_recommendation_ll);
        viewPager = findViewById(R.id.viewpager);
        viewPager.requestDisallowInterceptTouchEvent(true);
        viewPager.setNeedAutoLoad(false);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setRecycle(false);
        viewPager.setScale(computePageScale());
        indicator = findViewById(R.id.indicator);

        // Created once here and reused. Each type 1 bind sets it on the pager and replaces its
        // items.
        pagerAdapter = new GoodsRecommendAdapter(context, 3);
    }

    /**
     * Returns one item's share of a page width. itemWidth is a third of the screen width after
     * removing 2 x 6dp and 2 x 12dp; 35dp and 54dp are added to it, and the sum is divided by the
     * screen width minus 2 x 12dp. Example: a 1080px screen where dip2px triples values: itemWidth
     * = (1080 - 36 - 72) / 3 = 324, pageWidth = 1008, result = (324 + 105 + 162) / 1008 ≈ 0.586.
     */
    private float computePageScale() {
        float itemWidth = (AppUtil.getScreenWidth(AppUtil.getAppContext())
                - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6.0f) * 2
                - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12.0f) * 2) / 3;
        float pageWidth = AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil
                .dip2px(AppUtil.getAppContext(), 12.0f) * 2;
        return (itemWidth + AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 35.0f)
                + AppUtil.DensityUtil
                .dip2px(AppUtil.getAppContext(), 54.0f)) / pageWidth;
    }

    /**
     * 限制商品推荐数量
     * <p>
     * 当数量没达到3个，则数据无效 当数量为3~6个时，显示3个 当数量为6~9个时，显示6个 当数量为9~12个时，显示9个
     * 当数量达到12个以上，显示12个
     */
    private List<WeiShopCommodityBean> limitItems(List<WeiShopCommodityBean> recItemList) {
        // A null list is returned as null, not replaced by an empty list.
        if (recItemList == null) {
            return recItemList;
        }

        // Lists of zero to two items give an empty list. Larger sizes are rounded down to a
        // multiple of three, with a cap of twelve: 7 gives 6 and 14 gives 12.
        if (recItemList.size() < 3 && recItemList.size() >= 0) {
            return new ArrayList<>();
        } else if (recItemList.size() < 6) {
            // subList returns a view backed by the input list, so later changes to that list show
            // through.
            return recItemList.subList(0, 3);
        } else if (recItemList.size() < 9) {
            return recItemList.subList(0, 6);
        } else if (recItemList.size() < 12) {
            return recItemList.subList(0, 9);
        } else {
            return recItemList.subList(0, 12);
        }
    }

    /**
     * Joins fields from every item into three strings: itemId with '_' between items, and spoor
     * and adsk with '~'. For items A, B and C where only B has adsk b, itemId is A_B_C and adsk is
     * ~b~. An empty adsk adds just the separator, which keeps positions aligned. A null item
     * anywhere ends the method without reporting.
     */
    private void reportExposure(List<WeiShopCommodityBean> itemPackage, int isDisplayType) {
        if (itemPackage == null) {
            return;
        }

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.clear();
        String newText = "";
        String newSpoorText = "";
        String newAdskText = "";
        for (int i = 0; i < itemPackage.size(); i++) {
            if (itemPackage.get(i) == null) {
                return;
            }
            if (i == 0) {
                newText = newText + itemPackage.get(i).itemId;
                newSpoorText = newSpoorText + itemPackage.get(i).spoor;
                if (TextUtils.isEmpty(itemPackage.get(i).adsk)) {
                    newAdskText += "";
                } else {
                    newAdskText = newAdskText + itemPackage.get(i).adsk;
                }
            } else {
                newText = newText + "_" + itemPackage.get(i).itemId;
                newSpoorText = newSpoorText + "~" + itemPackage.get(i).spoor;
                if (TextUtils.isEmpty(itemPackage.get(i).adsk)) {
                    newAdskText = newAdskText + "~";
                } else {
                    newAdskText = newAdskText + "~" + itemPackage.get(i).adsk;
                }
            }
        }
        paramMap.put("itemId", newText);
        paramMap.put("spoor", newSpoorText);
        paramMap.put("adsk", newAdskText);
        // Only 0, 1 and 2 set itemType; any other value is reported without it.
        if (isDisplayType == 0) {
            paramMap.put("itemType", "0");
        } else if (isDisplayType == 1) {
            paramMap.put("itemType", "1");
        } else if (isDisplayType == 2) {
            paramMap.put("itemType", "2");

        }
        paramMap.put("name", "recitem");
        UTUtil.commitItemExposure(2201, paramMap);
    }

    /**
     * 绑定数据
     *
     * @param recommendGoodsResponse 推荐商品数据
     * @param shopId                 店铺ID
     */
    public void bindData(RecommendGoodsResponse recommendGoodsResponse, final String shopId) {
        //店铺无推荐商品
        if (recommendGoodsResponse == null || recommendGoodsResponse.recItemList == null
                || recommendGoodsResponse.recItemList.size() < 3) {
            // Hides the view, so items from an earlier bind are not left showing.
            setVisibility(GONE);
            return;
        }
        final List<WeiShopCommodityBean> recItemList = recommendGoodsResponse.recItemList;
        setVisibility(VISIBLE);
        // Types other than 1, 2 and 3 hide the view in the default branch. recItems and
        // displayType then keep any values from an earlier bind.
        switch (recommendGoodsResponse.recommendType) {
            case 1:
                //运营推荐商品
                titleView.setText("本店推荐");
                moreTextView.setVisibility(VISIBLE);
                arrowIcon.setVisibility(VISIBLE);
                // shopId is captured from this bind. Each bind of type 1 or 3 replaces this
                // listener.
                moreTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> objectObjectHashMap = new HashMap<>();
                        objectObjectHashMap.put("shop_id", shopId);
                        WDBRoute.shopDetail(getContext(), objectObjectHashMap);
                        WDUT.commitClickEvent("view_all");
                    }
                });
                localRecommendLayout.setVisibility(VISIBLE);
                guessLikeLayout.setVisibility(GONE);
                viewPager.setAdapter(pagerAdapter);
                // The pager shows the list trimmed by limitItems, so at most twelve items.
                pagerAdapter.setItems(limitItems(recommendGoodsResponse.recItemList));
                indicator.setViewPager(viewPager);
                List<WeiShopCommodityBean> tempList = limitItems(
                        recommendGoodsResponse.recItemList);
                if (tempList == null && tempList.size() == 0) {
                    return;
                } else if (tempList.size() >= 3 && tempList.size() < 6) {
                    indicator.setVisibility(GONE);
                } else {
                    indicator.setVisibility(VISIBLE);
                }
                if (recommendGoodsResponse.recItemList == null ||
                        recommendGoodsResponse.recItemList.size() < 3) {
                    return;
                }
                // Only the first three are left for the pre-draw report. The page listener reports
                // later pages.
                recItems = recItemList.subList(0, 3);
                displayType = 0;
                // Keeps the untrimmed list, which the page listener slices.
                pagerItems = recItemList;

                // The page listener is added only while the first-screen report is unsent. A
                // rebind after that report adds none, and each rebind before it adds another.
                if (!exposed) {
                    //曝光监听
                    ExposureViewpagerListener viewpagerListener = new ExposureViewpagerListener(
                            viewPager);
                    // Page 0 is skipped because recItems already covers it. Page p reports items
                    // 3p to 3p + 2, so page 2 reports indexes 6, 7 and 8.
                    viewpagerListener.setTriggerListToReport(new ExposureReportListener() {
                        @Override
                        public void triggerReport(int position, int readPosition) {
                            if (position == 0) {
                                return;
                            }
                            reportExposure(pagerItems.subList(1 * (position) * 3,
                                    1 * (position + 1) * 3), displayType);
                        }
                    }, 500);
                    viewPager.addOnPageChangeListener(viewpagerListener);
                }
                return;
            case 2:
                //大家都喜欢
                titleView.setText("大家都喜欢");
                moreTextView.setVisibility(GONE);
                arrowIcon.setVisibility(GONE);
                localRecommendLayout.setVisibility(GONE);
                guessLikeLayout.setVisibility(VISIBLE);
                // Clears rows left from an earlier bind before adding new ones.
                guessLikeLayout.removeAllViews();
                if (recItemList.size() < 3) {
                    //界面可以不显示控件
                    recItems = recItemList.subList(0, 0);
                    displayType = 1;
                    break;
                } else if (recItemList.size() < 6) {
                    GoodsRecommendItemView goodsRecommendItemView = new GoodsRecommendItemView(
                            getContext());
                    goodsRecommendItemView.bindItems(recItemList.subList(0, 3), 1);
                    guessLikeLayout.addView(goodsRecommendItemView);
                    recItems = recItemList.subList(0, 3);
                    displayType = 1;
                } else {
                    GoodsRecommendItemView goodsRecommendItemView = new GoodsRecommendItemView(
                            getContext());
                    goodsRecommendItemView.bindItems(recItemList.subList(0, 3), 1);
                    guessLikeLayout.addView(goodsRecommendItemView);

                    GoodsRecommendItemView goodsRecommendItemView2 = new GoodsRecommendItemView(
                            getContext());
                    goodsRecommendItemView2.bindItems(recItemList.subList(3, 6), 1);
                    guessLikeLayout.addView(goodsRecommendItemView2);
                    // recItems matches what is shown, so the exposure report covers exactly these
                    // six.
                    recItems = recItemList.subList(0, 6);
                    displayType = 1;
                }
                break;
            case 3:
                //本店回头客都在买
                titleView.setText("本店回头客都在买");
                moreTextView.setVisibility(VISIBLE);
                arrowIcon.setVisibility(VISIBLE);
                moreTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> objectObjectHashMap = new HashMap<>();
                        objectObjectHashMap.put("shopId", shopId);
                        objectObjectHashMap.put("businessIndex", "2");
                        WDBRoute.backUserList(v.getContext(), objectObjectHashMap);
                        WDUT.commitClickEvent("item_back_more");
                    }
                });
                localRecommendLayout.setVisibility(GONE);
                guessLikeLayout.setVisibility(VISIBLE);
                guessLikeLayout.removeAllViews();
                GoodsRecommendItemView goodsRecommendItemView = new GoodsRecommendItemView(
                        getContext());
                // Type 3 hands the whole list to one row and reports the whole list.
                goodsRecommendItemView.bindItems(recommendGoodsResponse.recItemList, 2);
                guessLikeLayout.addView(goodsRecommendItemView);
                recItems = recommendGoodsResponse.recItemList;
                displayType = 2;
                break;
            default:
                setVisibility(GONE);
                break;

        }
    }

    /**
     * Runs before each frame while attached. When getLocalVisibleRect shows some of the view on
     * screen and items are bound, recItems is reported once. Returning true lets the frame draw.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            Rect rect = new Rect();
            boolean localVisibleRect = getLocalVisibleRect(rect);
            if (localVisibleRect && !exposed && recItems != null) {
                exposed = true;
                reportExposure(recItems, displayType);
            }
            return true;
        }
    };

    /**
     * 在window中绑定时，添加可视监听器
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // Using one listener instance held in a field lets detach remove exactly the listener that
        // attach added.
        viewTreeObserver.addOnPreDrawListener(preDrawListener);
    }

    /**
     * 在window中解绑时，移除可视监听器
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.removeOnPreDrawListener(preDrawListener);
    }


}
