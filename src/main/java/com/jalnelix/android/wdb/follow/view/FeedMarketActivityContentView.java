/*
 * Renders the content area of a follow-feed marketing-activity card from a FeedMarketActivityBean.
 * setData stores the bean and its activity info, binds the activity type header, then shows either
 * one large item or a strip of up to three item pictures, and finally the view-all label. Click
 * listeners are attached once in initView and read feedBean and promotionInfo only when tapped, so
 * rebinding the view for another card retargets its taps without new listeners. Item taps commit a
 * tracking event and open goods detail; a tap on the card area opens the activity redirect URL.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FeedMarketActivityBean;
import com.jalnelix.android.wdb.follow.model.FeedMarketPromotionInfo;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * 关注页市场活动卡片内容区域
 *
 */

public class FeedMarketActivityContentView extends LinearLayout {

    /**
     * Caps both the number of picture slots looked up in the layout and the number of items bound
     * in strip mode.
     */
    private static final int MAX_ITEM_COUNT =  3;
    private TextView activityNumView;
    private final FollowUpdateDiscountItem[] discountItems = new FollowUpdateDiscountItem[MAX_ITEM_COUNT];
    /**
     * Slot i of discountItems is found with the id at the same index here, so this array must hold
     * exactly MAX_ITEM_COUNT ids in display order.
     */
    private final int[] discountItemIds = {R.id.wdb_item_one,
            R.id.wdb_item_two,
            R.id.wdb_item_three};
    private FeedSingleItemView singleItemView;
    private FollowWeiShopUpdateDiscountView shopDiscountView;
    private View picAreaView;
    private FeedMarketActivityTypeView activityTypeView;

    private FeedMarketPromotionInfo promotionInfo;// 营销活动信息
    private FeedMarketActivityBean feedBean;

    public FeedMarketActivityContentView(Context context) {
        super(context);
        initView();
    }

    public FeedMarketActivityContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedMarketActivityContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_market_card_content_layout, this);
        setOrientation(VERTICAL);
        singleItemView = findViewById(R.id.single_item_view);
        picAreaView = findViewById(R.id.pic_area);
        shopDiscountView = findViewById(R.id.wdb_shop_commodity_pic_area);
        activityNumView = findViewById(R.id.activity_item_num);
        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            // The loop counter is copied into a final local so each anonymous listener keeps its
            // own slot position.
            final int index = i;
            discountItems[i] = findViewById(discountItemIds[i]);
            discountItems[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FollowCommonUtil.isNull(feedBean)
                            || FollowCommonUtil.isNull(feedBean.getFeed())
                            || FollowCommonUtil.isNull(feedBean.getFeed().getActivityInfo())) {
                        return;
                    }
                    // A slot may still be visible from an earlier bind while the current list is
                    // shorter; this check keeps get(index) inside the list.
                    if (feedBean.getFeed().getActivityInfo().getItemList().size() <= index) {
                        return;
                    }
                    String itemId = feedBean.getFeed().getActivityInfo().getItemList().get(index).itemId;
                    // Tracking params start from the feed's common fields and add item and
                    // activity identifiers; slot taps and single-item taps share the
                    // feedcard_pic_item event name.
                    NullMap<String, String> nullMap = FeedTrackParams.buildFeedParams(feedBean);
                    nullMap.put("itemId", itemId);
                    nullMap.put("activityType", String.valueOf(feedBean.getFeed().getActivityInfo().getNewType()));
                    nullMap.put("activityId", String.valueOf(feedBean.getFeed().getActivityInfo().getActivityId()));
                    WDUT.commitClickEvent("feedcard_pic_item", nullMap);
                    goToGoodsDetail(itemId);
                }
            });
        }
        // In single-item mode the large view always stands for the first item of the list.
        singleItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FollowCommonUtil.isNull(feedBean)
                        || FollowCommonUtil.isNull(feedBean.getFeed())
                        || FollowCommonUtil.isNull(feedBean.getFeed().getActivityInfo())) {
                    return;
                }
                if (FollowCommonUtil.isCollectionEmpty(feedBean.getFeed().getActivityInfo().getItemList())) {
                    return;
                }
                String itemId = feedBean.getFeed().getActivityInfo().getItemList().get(0).itemId;
                NullMap<String, String> nullMap = FeedTrackParams.buildFeedParams(feedBean);
                nullMap.put("itemId", itemId);
                nullMap.put("activityType", String.valueOf(feedBean.getFeed().getActivityInfo().getNewType()));
                nullMap.put("activityId", String.valueOf(feedBean.getFeed().getActivityInfo().getActivityId()));
                WDUT.commitClickEvent("feedcard_pic_item", nullMap);
                goToGoodsDetail(itemId);
            }
        });
        activityTypeView = findViewById(R.id.activity_type_layout);
        // Set on the whole content view, so it fires only for taps no child listener consumes;
        // without activity info or a redirect URL it does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FollowCommonUtil.isNull(promotionInfo)
                        || FollowCommonUtil.isStringEmpty(promotionInfo.getRedirectUrl())) {
                    return;
                }
                NullMap<String, String> nullMap = FeedTrackParams.buildFeedParams(feedBean);
                nullMap.put("activityType", String.valueOf(feedBean.getFeed().getActivityInfo().getNewType()));
                nullMap.put("activityId", String.valueOf(feedBean.getFeed().getActivityInfo().getActivityId()));
                nullMap.put("url", promotionInfo.getRedirectUrl());
                WDUT.commitClickEvent("feedcard_activity", nullMap);
                Nav.from(getContext()).toUri(promotionInfo.getRedirectUrl());
            }
        });
    }

    /**
     * Invalid input returns before any field is written, so the view keeps whatever was bound
     * last.
     */
    public void setData(final FeedMarketActivityBean data) {
        if (FollowCommonUtil.isNull(data)
                || FollowCommonUtil.isNull(data.getFeed())
                || FollowCommonUtil.isNull(data.getFeed().getActivityInfo())) {
            return;
        }
        this.feedBean = data;
        // promotionInfo is the activity info object also reachable through feedBean, cached for
        // the bind helpers and the card click.
        promotionInfo = data.getFeed().getActivityInfo();
        activityTypeView.bindData(promotionInfo, false);
        // 单品模式显示大图，否则渲染图片区域
        if (isSingleItemMode()) {
            picAreaView.setVisibility(GONE);
            singleItemView.setVisibility(VISIBLE);
            bindSingleItem();
        } else {
            picAreaView.setVisibility(VISIBLE);
            singleItemView.setVisibility(GONE);
            bindDiscountItems();
        }
        // Bound after the mode is chosen because the label's rules depend on that mode.
        bindActivityNum();
    }

    // 绑定折扣活动商品图
    private void bindDiscountItems() {
        // With no items the whole picture strip is hidden and the slots are not touched.
        if (FollowCommonUtil.isCollectionEmpty(promotionInfo.getItemList())) {
            shopDiscountView.setVisibility(GONE);
            return;
        }
        shopDiscountView.setVisibility(VISIBLE);
        shopDiscountView.setGap(3);
        FollowWeiShopUpdateDiscountView.Policy policy= FollowWeiShopUpdateDiscountView.Policy.DISCOUNT_MULTI;
        int originSize = promotionInfo.getItemList().size();
        // For example 5 items give displaySize 3 with all slots filled, while 2 items give
        // displaySize 2 and the third slot hidden; this 3 matches MAX_ITEM_COUNT.
        int displaySize = originSize > 3 ? 3 : originSize;
        // The strip receives the shown count and gap before the multi-item discount policy is
        // applied, so its layout follows the count shown, not the list size.
        shopDiscountView.setSize(displaySize);
        shopDiscountView.applyPolicy(policy, false);
        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            if (i >= displaySize) {
                discountItems[i].setVisibility(GONE);
                continue;
            }
            discountItems[i].setVisibility(VISIBLE);
            FollowCommodityBean bean = promotionInfo.getItemList().get(i);
            if (bean != null) {
                discountItems[i].paramBuilder().item(bean).imageUrl(bean.getImgUrl()).present(bean.present).build().bind();
            }
        }
    }

    // 绑定单品商品信息
    private void bindSingleItem() {
        // Binds only when the list has an item; the first item and the activity description feed
        // the large view.
        if (!FollowCommonUtil.isNull(promotionInfo)
                && !FollowCommonUtil.isCollectionEmpty(promotionInfo.getItemList())) {
            singleItemView.bindItem(promotionInfo.getItemList().get(0), promotionInfo.getItemDesc());
            singleItemView.setContentBackgroundColor(getResources().getColor(R.color.wdb_follow_background2));
        }
    }

    private void bindActivityNum() {
        // Precedence: single-item mode hides the label, a shop activity shows a fixed enter-shop
        // text, otherwise the item count decides.
        if (isSingleItemMode()) {
            activityNumView.setVisibility(GONE);
            return;
        }
        if (isShopActivity()) {
            activityNumView.setText("进店看看");
            activityNumView.setVisibility(VISIBLE);
            return;
        }
        if (promotionInfo.getItemCount() > 0) {
            activityNumView.setVisibility(VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("查看全部");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.wdb_follow_red00));
            String itemNum = String.valueOf(promotionInfo.getItemCount());
            builder.append(itemNum);
            // The span starts at 4, the length of the prefix appended above, and covers only the
            // digits; for itemCount 12 the text is 查看全部12件 and indices 4 to 6 (end exclusive) turn
            // red.
            builder.setSpan(colorSpan, 4, 4 + itemNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("件");
            activityNumView.setText(builder);
        } else {
            // A count of zero or less hides the label and clears its text.
            activityNumView.setVisibility(GONE);
            activityNumView.setText("");
        }
    }

    private boolean isSingleItemMode() {
        return promotionInfo.isShowSingleItemView();
    }

    /**
     * Reads the cached activity info, so it needs a successful setData call first.
     */
    public boolean isShopActivity() {
        return promotionInfo.isShopActivity();
    }

    /**
     * The bean's spoor and adsk travel with the product id; navigation uses the application
     * context rather than this view's.
     */
    private void goToGoodsDetail(String itemId) {
        Map<String, String> bundle = new HashMap<>();
        bundle.put("product_id", itemId);
        bundle.put("spoor", ((FeedMarketActivityBean)feedBean).spoor);
        bundle.put("adsk", ((FeedMarketActivityBean)feedBean).adsk);
        WDBRoute.goodsDetail(AppUtil.getAppContext(), bundle);
    }

    /**
     * Opens the author's shop and then commits the feedcard_shop event; like the other navigation
     * methods it needs feedBean bound by setData.
     */
    public void goToShopDetail() {
        Map<String, String> bundle = new HashMap<>();
        bundle.put("shop_id", feedBean.authorInfo.shopId);
        WDBRoute.shopDetail(AppUtil.getAppContext(), bundle);
        WDUT.commitClickEvent("feedcard_shop", FeedTrackParams.buildFeedParams(feedBean));
    }

    public void goToFeedMarketDetail() {
        HashMap<String, String> loadNaValues = new HashMap<String, String>(3);
        // The feed is cast to FeedMarketActivityFeed to read its id, sent together with the author
        // id.
        loadNaValues.put("feedId", String.valueOf(((FeedMarketActivityBean.FeedMarketActivityFeed) feedBean.feed).feedId));
        loadNaValues.put("authorId", String.valueOf(feedBean.authorInfo.authorId));
        WDBRoute.feedMarketDetail(AppUtil.getAppContext(), loadNaValues);
    }
}
