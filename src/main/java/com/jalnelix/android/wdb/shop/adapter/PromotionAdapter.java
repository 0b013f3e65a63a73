/*
 * Renders a shop's promotion feed as a RecyclerView list with one row per FeedItem.
 * getDefItemViewType maps each item's feedType string to a TYPE_ constant and stores it back on
 * the item. onCreateDefViewHolder picks a layout and holder for that type, and convert hands
 * binding to bindPromotion, which clears the row's content area and fills it with views built by
 * the create*View factories. List rows show a capped number of entries plus a more view; its click
 * sets FeedItem.showAll and appends the rest, so the expanded state survives rebinding. Coupon
 * cards send a claim request and rebind themselves from the response, and other clicks open URLs
 * or goods pages and send tracking events.
 */
package com.jalnelix.android.wdb.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.request.FetchShopCouponRequest;
import com.jalnelix.android.wdb.shop.response.FeedItem;
import com.jalnelix.android.wdb.shop.response.FetchCouponResponse;
import com.jalnelix.android.wdb.shop.thor.ShopThorCallback;
import com.jalnelix.android.wdb.shop.thor.ShopThorClient;
import com.jalnelix.android.wdb.shop.util.ShopUrlUtil;
import com.jalnelix.android.wdb.shop.view.CountDownTextView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are held as raw Objects by BaseQuickAdapter, and every one must be a FeedItem, because
 * convert and getDefItemViewType cast without checking.
 */
public class PromotionAdapter extends BaseQuickAdapter {
    /**
     * 优惠券
     */
    public static final int TYPE_COUPON = 1;
    /**
     * 秒杀
     */
    public static final int TYPE_SECKILL = 2;
    /**
     * 拼团
     */
    public static final int TYPE_GROUP_BUY = 3;
    /**
     * 疯狂砍价
     */
    public static final int TYPE_BARGAIN = 4;
    /**
     * 限时折扣
     */
    public static final int TYPE_LIMIT_PROMOTION = 5;
    /**
     * 满减档
     */
    public static final int TYPE_FULL_PROMOTION = 6;
    /**
     *组合套餐
     */
    public static final int TYPE_PACKAGE_PROMOTION = 7;
    /**
     * 抽奖
     */
    public static final int TYPE_LUCKY_DRAW = 8;
    /**
     * 店铺金币
     */
    public static final int TYPE_SHOP_GOLD = 9;
    /**
     * 会员体系
     */
    public static final int TYPE_MEMBER_SYSTEM = 10;
    /**
     * N件促销
     */
    public static final int TYPE_N_PROMOTION = 11;
    /**
     * 展开以后最多显示项目
     */
    public static final int MAX_ITEMS_EXPANDED = 20;
    /**
     * 其他类型展开以后最多显示项目
     */
    public static final int MAX_ITEMS_DEFAULT = 10;

    /**
     * Shop whose promotions are listed. It is sent only with the coupon claim request built in
     * bindCoupon.
     */
    private final String shopId;

    /**
     * The adapter keeps no other state of its own. Item data lives in the base adapter's mData
     * list, and display state such as showAll and coupon counters lives on each FeedItem.
     */
    public PromotionAdapter(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Binding entry point called by BaseQuickAdapter. The item is cast to FeedItem and passed with
     * its position to bindPromotion.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        FeedItem feedItem = (FeedItem) o;
        bindPromotion((BaseViewHolder) baseViewHolder, feedItem, i);
    }

    /**
     * Fills one row according to feedItem.type, which getDefItemViewType has already set. List
     * types show entries whose index is below defaultShowCount. When showAll is false and the list
     * is longer, a more view follows entry defaultShowCount-1. Once showAll is true, the cap is
     * MAX_ITEMS_EXPANDED for coupons and MAX_ITEMS_DEFAULT for the others. Example:
     * defaultShowCount 2, five entries and showAll false give entries 0 and 1, then the more view.
     * With showAll true, all five entries are shown.
     */
    protected void bindPromotion(BaseViewHolder holder, final FeedItem feedItem, int position) {
        if (holder == null) {
            return;
        }
        // These stay null unless the holder is a CommonViewHolder. The lucky draw and member
        // system cases use their own holders and never read them.
        CommonViewHolder baseViewHolder = null;
        final List<FeedItem.BaseItemInfo> feedDOList = feedItem.feedDOList;
        LinearLayout contentLayout = null;
        TextView titleText = null;

        LinearLayout.LayoutParams params = null;
        // Read once from the item. createMoreView reads the same field, so its click starts
        // appending at exactly the index where the loop here stopped.
        final int defaultShowCount = feedItem.defaultShowCount;
        final int type = feedItem.type;
        // Only CommonViewHolder rows are cast and cleared here. Clearing is needed because a
        // recycled holder still contains the views added when it last showed another item. params
        // is the title's own layout params object, so the bottomMargin assignments below edit it
        // directly without a setLayoutParams call.
        if (!(TYPE_LUCKY_DRAW == type && TYPE_SHOP_GOLD == feedItem.type) && holder instanceof CommonViewHolder) {
            baseViewHolder = (CommonViewHolder) holder;
            titleText = baseViewHolder.titleText;
            contentLayout = baseViewHolder.contentLayout;
            contentLayout.removeAllViews();
            params = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        }

        // Types without a case here, such as TYPE_SHOP_GOLD, get a holder from
        // onCreateDefViewHolder but no binding.
        switch (feedItem.type) {
            // Coupons get 10dp padding on every side and no gap under the title. The more view's
            // click later sets the top padding to 0, but a rebind passes through here again and
            // restores 10dp.
            case TYPE_COUPON:
                titleText.setText("优惠券");
                contentLayout.setPadding(AppUtil.DensityUtil.dip2px(contentLayout.getContext(), 10) , AppUtil.DensityUtil.dip2px(contentLayout.getContext(), 10),
                        AppUtil.DensityUtil.dip2px(contentLayout.getContext(), 10) ,AppUtil.DensityUtil.dip2px(contentLayout.getContext(), 10));
                params.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 0);
                for (int index = 0; index < feedDOList.size(); index++) {
                    // Example: defaultShowCount 3, 25 coupons and showAll true add indices 0 to
                    // 19, since index 20 fails both tests. With showAll false, only indices 0 to 2
                    // are added. A coupon whose info or extendInfoMap is null yields no card, so
                    // fewer cards than indices can appear.
                    if (index < defaultShowCount || (feedItem.showAll && index < MAX_ITEMS_EXPANDED)) {
                        addIfPresent(contentLayout, createCouponView(contentLayout, feedDOList.get(index)));
                        // The more view is appended right after the last default entry, and later
                        // indices are skipped while showAll is false, so it ends up as the final
                        // child. The more click removes the last child on that basis. A list with
                        // no more than defaultShowCount entries gets no more view.
                        if (index == defaultShowCount - 1 && !feedItem.showAll
                                && feedItem.feedDOList.size() > defaultShowCount) {
                            contentLayout.addView(createMoreView(contentLayout, feedItem));
                        }
                    }
                }
                break;
            case TYPE_LUCKY_DRAW:
                // The lucky draw row shows only the first entry, as one clickable picture. get(0)
                // runs without a size check, so the list must hold at least one element. A null
                // first element returns without touching the holder.
                if (feedDOList.get(0) == null) {
                    return;
                }
                final FeedItem.BaseItemInfo itemInfo = feedDOList.get(0);
                // The cast relies on onCreateDefViewHolder having created a LuckyDrawHolder for
                // TYPE_LUCKY_DRAW.
                LuckyDrawHolder luckyDrawHolder = (LuckyDrawHolder) holder;

                // The aspect ratio is set before the image loads. WdImageUrl computes it from the
                // same activityPic URL, with 2.0588236f passed to getRatioInPath.
                luckyDrawHolder.contentImage.setAspectRatio(WdImageUrl.from(itemInfo.activityPic).getRatioInPath(2.0588236f));
                luckyDrawHolder.contentImage.load(itemInfo.activityPic);
                // The click opens the detail URL through openFeedUrl and sends
                // shop_tab_activity_prize with that URL as its only property.
                luckyDrawHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShopUrlUtil.openFeedUrl(v.getContext(), itemInfo.feedDetailUrl);
                        Map<String, String> properties = new HashMap<>();
                        properties.put("url", itemInfo.feedDetailUrl);
                        WDUT.commitClickEvent("shop_tab_activity_prize", properties);
                    }
                });
                break;
            // Seckill, group buy and bargain rows put 5dp under the title and a 1px divider
            // drawable between children. Seckill and bargain share createSeckillView; the string
            // passed in is only the saleType for tracking, "0" here and "2" for bargain.
            case TYPE_SECKILL:
                params.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);

                titleText.setText("秒杀");
                contentLayout.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int index = 0; index < feedDOList.size(); index++) {
                    if (index < defaultShowCount || (feedItem.showAll && index < MAX_ITEMS_DEFAULT)) {
                        addIfPresent(contentLayout, createSeckillView(feedDOList.get(index), "0"));
                        if (index == defaultShowCount - 1 && !feedItem.showAll
                                && feedItem.feedDOList.size() > defaultShowCount) {
                            contentLayout.addView(createMoreView(contentLayout, feedItem));
                        }
                    }
                }
                break;
            case TYPE_GROUP_BUY:
                params.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);

                titleText.setText("微店拼团");
                contentLayout.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int index = 0; index < feedDOList.size(); index++) {
                    if (index < defaultShowCount || (feedItem.showAll && index < MAX_ITEMS_DEFAULT)) {
                        addIfPresent(contentLayout, createGroupBuyView(feedDOList.get(index)));
                        if (index == defaultShowCount - 1 && !feedItem.showAll
                                && feedDOList.size() > defaultShowCount) {
                            contentLayout.addView(createMoreView(contentLayout, feedItem));
                        }
                    }
                }

                break;
            // The bargain price label is chosen inside createSeckillView from the entry's own
            // feedType. The "2" passed here only tags the tracking event.
            case TYPE_BARGAIN:
                params.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);

                titleText.setText("疯狂砍价");
                contentLayout.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int index = 0; index < feedDOList.size(); index++) {
                    if (index < defaultShowCount || (feedItem.showAll && index < MAX_ITEMS_DEFAULT)) {
                        addIfPresent(contentLayout, createSeckillView(feedDOList.get(index), "2"));
                        if (index == defaultShowCount - 1 && !feedItem.showAll
                                && feedDOList.size() > defaultShowCount) {
                            contentLayout.addView(createMoreView(contentLayout, feedItem));
                        }
                    }
                }

                break;
            // Limit-discount, full-reduction, package and N-item rows leave no gap under the
            // title.
            case TYPE_LIMIT_PROMOTION:
                params.bottomMargin = 0;

                titleText.setText("限时折扣");
                contentLayout.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int index = 0; index < feedDOList.size(); index++) {
                    if (index < defaultShowCount || (feedItem.showAll && index < MAX_ITEMS_DEFAULT)) {
                        addIfPresent(contentLayout, createLimitDiscountView(feedDOList.get(index)));
                        if (index == defaultShowCount - 1 && !feedItem.showAll
                                && feedDOList.size() > defaultShowCount) {
                            contentLayout.addView(createMoreView(contentLayout, feedItem));
                        }
                    }
                }
                break;
            // Only the first entry is shown. Its activityTitle becomes the row title, and a click
            // anywhere on the row opens its URL. get(0) runs without a size check, and a null
            // first element returns after contentLayout has already been cleared.
            case TYPE_N_PROMOTION:
                params.bottomMargin = 0;

                if (feedDOList.get(0) == null) {
                    return;
                }
                final FeedItem.BaseItemInfo nPromotionItemInfo = feedDOList.get(0);
                // baseViewHolder is non-null here because this type is created as a
                // CommonViewHolder. The test only guards the listener assignment.
                if (baseViewHolder != null) {
                    baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShopUrlUtil.openUrl(v.getContext(), nPromotionItemInfo.feedDetailUrl);
                        }
                    });
                }
                titleText.setText(nPromotionItemInfo.activityTitle);
                addIfPresent(contentLayout, createNPromotionView(nPromotionItemInfo));

                break;
            // No title text is set for this type, so the title keeps the text from its layout.
            // Entries are added without the null filter because createFullPromotionView returns a
            // view for every entry it receives.
            case TYPE_FULL_PROMOTION:
                params.bottomMargin = 0;

                contentLayout.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int index = 0; index < feedDOList.size(); index++) {
                    if (index < defaultShowCount || (feedItem.showAll && index < MAX_ITEMS_DEFAULT)) {
                        contentLayout
                                .addView(createFullPromotionView(feedDOList.get(index)));
                        if (index == defaultShowCount - 1 && !feedItem.showAll
                                && feedDOList.size() > defaultShowCount) {
                            contentLayout.addView(createMoreView(contentLayout, feedItem));
                        }
                    }
                }

                break;
            case TYPE_PACKAGE_PROMOTION:
                params.bottomMargin = 0;

                titleText.setText("组合套餐");
                contentLayout.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int index = 0; index < feedDOList.size(); index++) {
                    if (index < defaultShowCount || (feedItem.showAll && index < MAX_ITEMS_DEFAULT)) {
                        addIfPresent(contentLayout, createPackageView(feedDOList.get(index)));
                        if (index == defaultShowCount - 1 && !feedItem.showAll
                                && feedDOList.size() > defaultShowCount) {
                            contentLayout.addView(createMoreView(contentLayout, feedItem));
                        }
                    }
                }
                break;
            // Member rows bind from subFeedItem rather than feedDOList. The cast relies on the
            // MemberSystemHolder created for this type.
            case TYPE_MEMBER_SYSTEM:
                bindMemberSystem((MemberSystemHolder)holder, feedItem.subFeedItem);
                break;
        }
    }

    /**
     * Maps the server's feedType string to a TYPE_ constant and writes it into feedItem.type. A
     * feedType with no case leaves type at whatever value it already held, and that value then
     * decides the view type. A null feedType makes the String switch throw NullPointerException.
     */
    private void resolveType(FeedItem feedItem) {
        switch (feedItem.feedType) {
            case "limit_promotion":
                feedItem.type = TYPE_LIMIT_PROMOTION;
                break;
            case "full_promotion":
                feedItem.type = TYPE_FULL_PROMOTION;
                break;
            case "package_promotion":
                feedItem.type = TYPE_PACKAGE_PROMOTION;
                break;
            case "seckill":
                feedItem.type = TYPE_SECKILL;
                break;
            case "bargain":
                feedItem.type = TYPE_BARGAIN;
                break;
            case "group_buy":
                feedItem.type = TYPE_GROUP_BUY;
                break;
            case "coupon":
                feedItem.type = TYPE_COUPON;
                break;
            case "lucky_draw":
                feedItem.type = TYPE_LUCKY_DRAW;
                break;
            case "member_system":
                feedItem.type = TYPE_MEMBER_SYSTEM;
                break;
            case "n_promotion":
                feedItem.type = TYPE_N_PROMOTION;
                break;
        }
    }

    private static final int STYLE_PRIMARY = 1;
    private static final int STYLE_SECONDARY = 3;
    private static final int STYLE_NONE = 0;
    private static final int STYLE_SINGLE = 1;
    private static final int STYLE_DOUBLE = 2;

    /**
     * Walks the sub-items once. trade_card and shop_coin entries are only remembered, while member
     * and pay_service entries are bound on the spot; after the loop, the remembered pair decides
     * the coin and card area. Each sub-item contributes only its first feedDOList entry. If two
     * sub-items share a type, the later one wins for trade_card and shop_coin and rebinds the
     * views for member and pay_service.
     */
    private void bindMemberSystem(MemberSystemHolder memberHolder, List<FeedItem> subFeedItem) {
        if (subFeedItem == null || subFeedItem.size() < 0) {
            return;
        }
        FeedItem.BaseItemInfo shopCoinInfo = null;
        FeedItem.BaseItemInfo tradeCardInfo = null;
        for (FeedItem item : subFeedItem) {
            // get(0) needs each sub-item to carry at least one entry. extendInfoMap is read only
            // by the member case and the coin and card texts.
            final FeedItem.BaseItemInfo itemInfo = item.feedDOList.get(0);
            String type = item.feedType;
            final FeedItem.ExtendInfoMap extendInfoMap = itemInfo.extendInfoMap;
            switch (type) {
                case "trade_card":
                    tradeCardInfo = itemInfo;
                    break;
                case "shop_coin":
                    shopCoinInfo = itemInfo;
                    break;
                // upgradeText takes precedence over levelName, and with neither set the whole
                // member block is hidden. Example: levelName set with type 2 and level 3 gives the
                // VIP3 style. Type 3 gives the SVIP style whatever the level.
                case "member":
                    memberHolder.memberInfoLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(extendInfoMap.upgradeText)) {
                        //显示升级中vip1
                        memberHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip1_bg);
                        memberHolder.levelNameText.setTextColor(Color.parseColor("#8A5B31"));
                        memberHolder.levelNameText.setText(extendInfoMap.upgradeText);
                        memberHolder.levelText.setVisibility(View.GONE);
                        memberHolder.levelImage.setVisibility(View.GONE);
                    } else if (!TextUtils.isEmpty(extendInfoMap.levelName)) {
                        //显示正常的VIP
                        memberHolder.levelNameText.setText(extendInfoMap.levelName);
                        memberHolder.levelText.setVisibility(View.VISIBLE);
                        memberHolder.levelImage.setVisibility(View.VISIBLE);
                        if (extendInfoMap.type == 3) {
                            memberHolder.levelNameText.setTextColor(Color.parseColor("#F4DF9C"));
                            memberHolder.levelText.setTextColor(Color.parseColor("#F4DF9C"));
                            memberHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_black_vip_bg);
                            memberHolder.levelText.setText("SVIP");
                            memberHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level_vip_bg);
                        } else if (extendInfoMap.level <= 1) {
                            memberHolder.levelNameText.setTextColor(Color.parseColor("#8A5B31"));
                            memberHolder.levelText.setTextColor(Color.parseColor("#8A5B31"));
                            memberHolder.levelText.setText("VIP1");
                            memberHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level1_bg);
                            memberHolder.levelImage.setImageResource(R.drawable.wdb_shop_vip1_logo);
                            memberHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip1_bg);
                        } else if (extendInfoMap.level <= 2) {
                            memberHolder.levelNameText.setTextColor(Color.parseColor("#4F5961"));
                            memberHolder.levelText.setTextColor(Color.parseColor("#4F5961"));
                            memberHolder.levelText.setText("VIP2");
                            memberHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level2_bg);
                            memberHolder.levelImage.setImageResource(R.drawable.wdb_shop_vip2_logo);
                            memberHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip2_bg);
                        } else if (extendInfoMap.level <= 3) {
                            memberHolder.levelNameText.setTextColor(Color.parseColor("#633B0D"));
                            memberHolder.levelText.setTextColor(Color.parseColor("#633B0D"));
                            memberHolder.levelText.setText("VIP3");
                            memberHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level3_bg);
                            memberHolder.levelImage.setImageResource(R.drawable.wdb_shop_vip3_logo);
                            memberHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip3_bg);
                        } else if (extendInfoMap.level <= 4) {
                            memberHolder.levelNameText.setTextColor(Color.parseColor("#373A48"));
                            memberHolder.levelText.setTextColor(Color.parseColor("#373A48"));
                            memberHolder.levelText.setText("VIP4");
                            memberHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level4_bg);
                            memberHolder.levelImage.setImageResource(R.drawable.wdb_shop_vip4_logo);
                            memberHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip4_bg);
                        } else {//vip5
                            memberHolder.levelNameText.setTextColor(Color.parseColor("#1E5699"));
                            memberHolder.levelText.setTextColor(Color.parseColor("#1E5699"));
                            memberHolder.levelText.setText("VIP5");
                            memberHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level5_bg);
                            memberHolder.levelImage.setImageResource(R.drawable.wdb_shop_vip5_logo);
                            memberHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip5_bg);
                        }
                    } else {
                        memberHolder.memberInfoLayout.setVisibility(View.GONE);
                    }
                    // The listener is set even when the block was just hidden. itemInfo is the
                    // per-iteration final copy, so each click opens this sub-item's own
                    // feedDetailUrl.
                    memberHolder.memberInfoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShopUrlUtil.openUrl(v.getContext(), itemInfo.feedDetailUrl);
                        }
                    });
                    break;
                // Showing the image and giving it a click target to the entry's URL is all this
                // case does.
                case "pay_service":
                    memberHolder.payServiceImage.setVisibility(View.VISIBLE);
                    memberHolder.payServiceImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShopUrlUtil.openUrl(v.getContext(), itemInfo.feedDetailUrl);
                        }
                    });
                    break;
            }
        }
        // The coin and card area has three layouts. With neither entry, the container is hidden.
        // With both, the cards sit side by side on the _small backgrounds. With exactly one, that
        // card gets the full-width background and the other is hidden. Example: shop coin only
        // with coinCount null shows the coin text with 0.
        if (tradeCardInfo == null && shopCoinInfo == null) {
            memberHolder.tradeCoinLayout.setVisibility(View.GONE);
        } else if (tradeCardInfo != null && shopCoinInfo != null) {
            memberHolder.tradeCoinLayout.setVisibility(View.VISIBLE);
            memberHolder.shopCoinLayout.setVisibility(View.VISIBLE);
            memberHolder.tradeCardLayout.setVisibility(View.VISIBLE);
            memberHolder.shopCoinLayout.setBackgroundResource(R.drawable.wdb_shop_shop_coin_bg_small);
            // coinCount is tested for null because it is unboxed into the %d argument. balance is
            // concatenated as it comes.
            memberHolder.shopCoinNumText.setText(String.format("当前金币 %d", shopCoinInfo.extendInfoMap.coinCount == null ? 0 : shopCoinInfo.extendInfoMap.coinCount));

            memberHolder.tradeCardLayout.setBackgroundResource(R.drawable.wdb_shop_trade_card_bg_small);
            memberHolder.tradeCardNumText.setText("当前余额 " + tradeCardInfo.extendInfoMap.balance);
        } else {
            memberHolder.tradeCoinLayout.setVisibility(View.VISIBLE);
            if (tradeCardInfo != null) {
                memberHolder.shopCoinLayout.setVisibility(View.GONE);
                memberHolder.tradeCardLayout.setVisibility(View.VISIBLE);
                memberHolder.tradeCardLayout.setBackgroundResource(R.drawable.wdb_shop_trade_card_bg);
                memberHolder.tradeCardNumText.setText("当前余额 " + tradeCardInfo.extendInfoMap.balance);
            } else {
                memberHolder.tradeCardLayout.setVisibility(View.GONE);
                memberHolder.shopCoinLayout.setVisibility(View.VISIBLE);
                memberHolder.shopCoinLayout.setBackgroundResource(R.drawable.wdb_shop_shop_coin_bg);
                memberHolder.shopCoinNumText.setText(String.format("当前金币 %d", shopCoinInfo.extendInfoMap.coinCount == null ? 0 : shopCoinInfo.extendInfoMap.coinCount));
            }
        }
        // Listeners go onto both cards in every case. A card hidden above cannot receive clicks,
        // so only the listener of a shown card, whose info was found, is ever reached.
        final FeedItem.BaseItemInfo shopCoinClick = shopCoinInfo;
        memberHolder.shopCoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopUrlUtil.openUrl(v.getContext(), shopCoinClick.feedDetailUrl);
            }
        });

        final FeedItem.BaseItemInfo tradeCardClick = tradeCardInfo;
        memberHolder.tradeCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopUrlUtil.openUrl(v.getContext(), tradeCardClick.feedDetailUrl);
            }
        });
    }

    /**
     * Builds one package-deal card, using the same full-cut layout as createLimitDiscountView. It
     * returns null when there is no entry or no activity items, so addIfPresent adds nothing.
     * extendInfoMap is read without a null check, so package entries must carry it.
     */
    private View createPackageView(final FeedItem.BaseItemInfo itemInfo) {
        if (itemInfo == null || itemInfo.activityItemList == null || itemInfo.activityItemList.size() == 0) {
            return null;
        }
        View packageView = LayoutInflater.from(this.mContext).inflate(R.layout.wdb_shop_activity_full_cut_layout, null);
        TextView infoTv = packageView.findViewById(R.id.info_tv);
        TextView seeMoreTv = packageView.findViewById(R.id.see_more_tv);
        final CountDownTextView countDown = packageView.findViewById(R.id.count_down);
        // When a countdown ends, this switches to counting down to activityEndTime if that is
        // still ahead. That is how a card counting to its start moves on to counting to its end.
        // If the end has already passed, no new countdown starts.
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnStartCountDownFinishListener() {
            @Override
            public void onFinish() {
                if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                }
            }
        });

        // The summary formats itemCount, the package price (originPrice minus discountFee) and the
        // saving (discountFee), all in cents. Example: originPrice 30000 and discountFee 5000 pass
        // 250.0 and 50.0 to PriceUtil.getPriceString.
        infoTv.setText(String.format("%s件套餐件%s元，立省%s元", itemInfo.extendInfoMap.itemCount,
                PriceUtil.getPriceString((itemInfo.extendInfoMap.originPrice - itemInfo.extendInfoMap.discountFee) / 100.0d), PriceUtil.getPriceString(itemInfo.extendInfoMap.discountFee / 100.0d)));

        // The see-more text opens the feed URL and reports shop_tab_activity_all with moreType "5"
        // and the entry's bizId as saleId.
        seeMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopUrlUtil.openFeedUrl(v.getContext(), itemInfo.feedDetailUrl);
                Map<String, String> properties = new HashMap<>();
                properties.put("moreType", "5");
                properties.put("saleId", itemInfo.bizId);
                WDUT.commitClickEvent("shop_tab_activity_all", properties);
            }
        });

        // The layout has three picture slots, and the loop fills at most min(list size, 3) of
        // them, making each filled slot visible. With two activity items, the third slot keeps the
        // visibility set in the layout. A null item leaves its slot untouched, while later items
        // still fill their own slots.
        List<View> views = new ArrayList<>();

        views.add(packageView.findViewById(R.id.pic_one));
        views.add(packageView.findViewById(R.id.pic_two));
        views.add(packageView.findViewById(R.id.pic_three));

        // 获取活动商品列表
        final List<FeedItem.ActivityItem> activityItemList = itemInfo.activityItemList;
        for (int index = 0; activityItemList != null && index < activityItemList.size() && index < views.size(); index++) {
            if (activityItemList.get(index) != null) {
                View view = views.get(index);
                final FeedItem.ActivityItem item = activityItemList.get(index);
                view.setVisibility(View.VISIBLE);

                WdImageView picImg = view.findViewById(R.id.pic_img);
                picImg.load(item.itemPic);

                // Item prices are in cents. Example: 1990 is shown as ¥ followed by getPriceString
                // of 19.9.
                view.findViewById(R.id.price_tv).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.price_tv)).setText("¥" + PriceUtil.getPriceString(item.price / 100.00d));
                // 商品点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each picture opens the package's feed URL rather than the item page,
                        // then reports with saleType "5".
                        ShopUrlUtil.openFeedUrl(v.getContext(), itemInfo.feedDetailUrl);
                        reportSaleClick(itemInfo, item, "5");
                    }
                });
            }
        }

        // There are three phases. Before the start, the timer counts seconds to activityStartTime
        // with type 0. During the activity, it counts to activityEndTime with type 1. After the
        // end, it starts at 0 with type 1. Seconds come from integer division, so 90,500 ms ahead
        // gives 90.
        if (itemInfo.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((itemInfo.activityStartTime - System.currentTimeMillis()) / 1000);
        } else {
            if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                countDown.setType(1);
                countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
            } else {
                countDown.setType(1);
                countDown.startCountDown(0);
            }
        }
        return packageView;
    }

    /**
     * Builds one tiered full-reduction card. Unlike the other factories, it never returns null and
     * copes with a null extendInfoMap for the tag, label and gifts, but itemInfo itself must be
     * non-null. Its pictures open goods detail pages, while the card body opens the feed URL.
     */
    private View createFullPromotionView(final FeedItem.BaseItemInfo itemInfo) {
        final FeedItem.ExtendInfoMap extendInfoMap = itemInfo.extendInfoMap;
        View fullPromotionView = LayoutInflater.from(this.mContext).inflate(R.layout.wdb_shop_activity_full_promotion_layout, null);
        TextView infoTagTv = fullPromotionView.findViewById(R.id.info_tag_tv);
        TextView infoTv = fullPromotionView.findViewById(R.id.info_tv);
        TextView seeMoreTv = fullPromotionView.findViewById(R.id.see_more_tv);
        LinearLayout presentLL = fullPromotionView.findViewById(R.id.present_ll);

        final CountDownTextView countDown = fullPromotionView.findViewById(R.id.count_down);
        // Besides switching to the end countdown, the listener reapplies the text color and size
        // set at the bottom of this method.
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnStartCountDownFinishListener() {
            @Override
            public void onFinish() {
                if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                    countDown.setTextColor(Color.parseColor("#ff8900"));
                    countDown.setTextSize(12);
                }
            }
        });

        // The tag appears only when mjType has text. Otherwise it is hidden, and the label below
        // falls back to null text.
        if (extendInfoMap != null && !TextUtils.isEmpty(extendInfoMap.mjType)) {
            infoTagTv.setVisibility(View.VISIBLE);
            infoTagTv.setText(extendInfoMap.mjType);
        } else {
            infoTagTv.setVisibility(View.GONE);
        }

        infoTv.setText(extendInfoMap == null ? null : extendInfoMap.mjLabel);
        fullPromotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopUrlUtil.openFeedUrl(v.getContext(), itemInfo.feedDetailUrl);
                Map<String, String> properties = new HashMap<>();
                properties.put("moreType", "4");
                properties.put("saleId", itemInfo.bizId);
                WDUT.commitClickEvent("shop_tab_activity_all", properties);
            }
        });

        // Shows up to three gift pictures, each a 24dp square with 4dp corner radius built in
        // code. removeAllViews first clears any children the layout declared, so only the gifts
        // remain.
        if (itemInfo.extendInfoMap == null || itemInfo.extendInfoMap.mjPresentList == null || itemInfo.extendInfoMap.mjPresentList.size() <= 0) {
            presentLL.setVisibility(View.GONE);
        } else {
            final List<FeedItem.MjPresent> presents = itemInfo.extendInfoMap.mjPresentList;
            presentLL.setVisibility(View.VISIBLE);
            presentLL.removeAllViews();
            for (int i = 0; i < presents.size() && i < 3; i++) {
                WDImageView imageView = new WDImageView(presentLL.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 24),AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 24));
                imageView.setLayoutParams(params);
                imageView.setCornersRadius(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 4));
                imageView.load(presents.get(i).itemPic);
                presentLL.addView(imageView);
            }
        }

        List<View> views = new ArrayList<>();

        views.add(fullPromotionView.findViewById(R.id.pic_one));
        views.add(fullPromotionView.findViewById(R.id.pic_two));
        views.add(fullPromotionView.findViewById(R.id.pic_three));

        // 获取活动商品列表
        final List<FeedItem.ActivityItem> activityItemList = itemInfo.activityItemList;
        for (int index = 0; activityItemList != null && index < activityItemList.size() && index < views.size(); index++) {
            if (activityItemList.get(index) != null) {
                View view = views.get(index);
                final FeedItem.ActivityItem item = activityItemList.get(index);
                view.setVisibility(View.VISIBLE);

                WdImageView picImg = view.findViewById(R.id.pic_img);
                picImg.load(item.itemPic);

                // A non-positive price hides the price label instead of showing a zero amount.
                if (item.price > 0) {
                    ((TextView) view.findViewById(R.id.price_tv)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.price_tv)).setText("¥" + PriceUtil.getPriceString(item.price / 100.00d));
                } else {
                    ((TextView) view.findViewById(R.id.price_tv)).setVisibility(View.GONE);
                }
                // 商品点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A picture click opens the goods detail page with the item's itemId as
                        // product_id, then reports with saleType "4".
                        Map<String, String> item1 = new NullMap<>(1);
                        item1.put("product_id", item.itemId);
                        WDBRoute.goodsDetail(v.getContext(), item1);
                        reportSaleClick(itemInfo, item, "4");
                    }
                });
            }
        }

        if (itemInfo.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((itemInfo.activityStartTime - System.currentTimeMillis()) / 1000);
        } else {
            if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                countDown.setType(1);
                countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
            } else {
                countDown.setType(1);
                countDown.startCountDown(0);
            }
        }
        // Applied after the countdown starts. onFinish sets the same values again after it
        // switches phase.
        countDown.setTextColor(Color.parseColor("#ff8900"));
        countDown.setTextSize(12);
        return fullPromotionView;
    }

    /**
     * Builds one limit-discount card, or returns null when the entry or its activity items are
     * missing. extendInfoMap is read without a null check, so these entries must carry it.
     */
    private View createLimitDiscountView(final FeedItem.BaseItemInfo itemInfo) {
        if (itemInfo == null || itemInfo.activityItemList == null || itemInfo.activityItemList.size() == 0) {
            return null;
        }
        View fullCutView = LayoutInflater.from(this.mContext).inflate(R.layout.wdb_shop_activity_full_cut_layout, null);
        TextView infoTv = fullCutView.findViewById(R.id.info_tv);
        TextView seeMoreTv = fullCutView.findViewById(R.id.see_more_tv);
        final CountDownTextView countDown = fullCutView.findViewById(R.id.count_down);
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnStartCountDownFinishListener() {
            @Override
            public void onFinish() {
                if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                }
            }
        });

        // minRate and itemCount are inserted as they come, with no scaling, unlike the cent
        // amounts used elsewhere.
        infoTv.setText(String.format("最低%s折(共%s件)", itemInfo.extendInfoMap.minRate,
                itemInfo.extendInfoMap.itemCount));

        seeMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopUrlUtil.openFeedUrl(v.getContext(), itemInfo.feedDetailUrl);

                Map<String, String> properties = new HashMap<>();
                properties.put("moreType", "3");
                properties.put("saleId", itemInfo.bizId);
                WDUT.commitClickEvent("shop_tab_activity_all", properties);
            }
        });

        List<View> views = new ArrayList<>();

        views.add(fullCutView.findViewById(R.id.pic_one));
        views.add(fullCutView.findViewById(R.id.pic_two));
        views.add(fullCutView.findViewById(R.id.pic_three));

        // 获取活动商品列表
        final List<FeedItem.ActivityItem> activityItemList = itemInfo.activityItemList;
        for (int index = 0; activityItemList != null && index < activityItemList.size() && index < views.size(); index++) {
            if (activityItemList.get(index) != null) {
                View view = views.get(index);
                final FeedItem.ActivityItem item = activityItemList.get(index);
                view.setVisibility(View.VISIBLE);

                WdImageView picImg = view.findViewById(R.id.pic_img);
                picImg.load(item.itemPic);

                // The slot shows the item's disRate followed by the discount suffix instead of a
                // price.
                view.findViewById(R.id.price_tv).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.price_tv)).setText(item.disRate + "折");

                // 商品点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A picture click opens goods detail with itemId as product_id and reports
                        // with saleType "3". The card's see-more text uses moreType "3" as well.
                        Map<String, String> item1 = new NullMap<>(1);
                        item1.put("product_id", item.itemId);
                        WDBRoute.goodsDetail(v.getContext(), item1);
                        reportSaleClick(itemInfo, item, "3");
                    }
                });
            }
        }

        if (itemInfo.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((itemInfo.activityStartTime - System.currentTimeMillis()) / 1000);
        } else {
            if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                countDown.setType(1);
                countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
            } else {
                countDown.setType(1);
                countDown.startCountDown(0);
            }
        }
        return fullCutView;
    }

    /**
     * Builds the single card shown for TYPE_N_PROMOTION, or returns null when there are no
     * activity items. It has no summary text and no see-more handler. Each of up to three pictures
     * shows a cent price and opens goods detail, reporting with saleType "3", the same value the
     * limit-discount pictures send.
     */
    private View createNPromotionView(final FeedItem.BaseItemInfo itemInfo) {
        if (itemInfo == null || itemInfo.activityItemList == null || itemInfo.activityItemList.size() == 0) {
            return null;
        }
        View nPromotionView = LayoutInflater.from(this.mContext).inflate(R.layout.wdb_shop_activity_n_promotion_item_layout, null);
        final CountDownTextView countDown = nPromotionView.findViewById(R.id.count_down);
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnStartCountDownFinishListener() {
            @Override
            public void onFinish() {
                if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                }
            }
        });

        List<View> views = new ArrayList<>();

        views.add(nPromotionView.findViewById(R.id.pic_one));
        views.add(nPromotionView.findViewById(R.id.pic_two));
        views.add(nPromotionView.findViewById(R.id.pic_three));

        // 获取活动商品列表
        final List<FeedItem.ActivityItem> activityItemList = itemInfo.activityItemList;
        for (int index = 0; activityItemList != null && index < activityItemList.size() && index < views.size(); index++) {
            if (activityItemList.get(index) != null) {
                View view = views.get(index);
                final FeedItem.ActivityItem item = activityItemList.get(index);
                view.setVisibility(View.VISIBLE);

                WdImageView picImg = view.findViewById(R.id.pic_img);
                picImg.load(item.itemPic);

                view.findViewById(R.id.price_tv).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.price_tv)).setText("¥" + PriceUtil.getPriceString(item.price / 100.00d));

                // 商品点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> item1 = new NullMap<>(1);
                        item1.put("product_id", item.itemId);
                        WDBRoute.goodsDetail(v.getContext(), item1);
                        reportSaleClick(itemInfo, item, "3");
                    }
                });
            }
        }

        if (itemInfo.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((itemInfo.activityStartTime - System.currentTimeMillis()) / 1000);
        } else {
            if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                countDown.setType(1);
                countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
            } else {
                countDown.setType(1);
                countDown.startCountDown(0);
            }
        }
        return nPromotionView;
    }

    /**
     * Builds a card for the first activity item only, or returns null when the entry, its list or
     * that item is missing. The countdown listener also changes the button to 立即抢购 when the start
     * is reached.
     */
    private View createGroupBuyView(final FeedItem.BaseItemInfo itemInfo) {
        if (itemInfo == null || itemInfo.activityItemList == null || itemInfo.activityItemList.size() == 0 || itemInfo.activityItemList.get(0) == null) {
            return null;
        }
        View groupBuyView = LayoutInflater.from(this.mContext).inflate(R.layout.wdb_shop_activity_group_buy_layout, null);

        WdImageView contentNameImg = groupBuyView.findViewById(R.id.content_name);

        TextView groupBuyNumTv = groupBuyView.findViewById(R.id.group_buy_num_tv);

        TextView goodsNameTv = groupBuyView.findViewById(R.id.goods_name_tv);
        LinearLayout priceLinearLayout = groupBuyView.findViewById(R.id.price_ll);
        final TextView goBtnTv = groupBuyView.findViewById(R.id.go_btn);

        final CountDownTextView countDown = groupBuyView.findViewById(R.id.count_down);
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnStartCountDownFinishListener() {
            @Override
            public void onFinish() {
                if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                    goBtnTv.setText("立即抢购");
                }
            }
        });

        final FeedItem.ActivityItem item = itemInfo.activityItemList.get(0);

        contentNameImg.load(item.itemPic);

        // maxJoin is shown as the group size. Zero or a missing extendInfoMap hides the badge; 3
        // is shown as 3 followed by the group suffix.
        if (itemInfo.extendInfoMap == null || itemInfo.extendInfoMap.maxJoin <= 0) {
            groupBuyNumTv.setVisibility(View.GONE);
        } else {
            groupBuyNumTv.setVisibility(View.VISIBLE);
            groupBuyNumTv.setText(itemInfo.extendInfoMap.maxJoin + "人团");
        }

        goodsNameTv.setText(item.itemTitle);

        // The price row holds a bold label, the bold promotionPrice and the struck-through
        // original price. It is appended to the freshly inflated price_ll, so rows never
        // accumulate.
        TextView label = createLabelView("拼团价 ");
        TextView price = createPriceView(item.promotionPrice);
        label.getPaint().setFakeBoldText(true);
        price.getPaint().setFakeBoldText(true);
        priceLinearLayout.addView(label);
        priceLinearLayout.addView(price);
        priceLinearLayout.addView(createStrikePriceView(item.price));

        if (itemInfo.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((itemInfo.activityStartTime - System.currentTimeMillis()) / 1000);
            goBtnTv.setText("去看看");
        } else {
            if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                countDown.setType(1);
                countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                goBtnTv.setText("立即抢购");
            } else {
                countDown.setType(1);
                countDown.startCountDown(0);
                goBtnTv.setText("立即抢购");
            }
        }

        groupBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopUrlUtil.openFeedUrl(v.getContext(), itemInfo.feedDetailUrl);
                reportSaleClick(itemInfo, item, "1");
            }
        });
        return groupBuyView;
    }

    /**
     * 秒杀、疯狂砍价
     *
     * @param saleType 埋点用的活动类型，0:秒杀，2:疯狂砍价
     */
    private View createSeckillView(final FeedItem.BaseItemInfo itemInfo, final String saleType) {
        // Only the first activity item is shown, so an entry without that item yields null and is
        // skipped by addIfPresent.
        if (itemInfo == null || itemInfo.activityItemList == null || itemInfo.activityItemList.size() == 0 || itemInfo.activityItemList.get(0) == null) {
            return null;
        }
        View seckillView = LayoutInflater.from(this.mContext).inflate(R.layout.wdb_shop_activity_seckill_layout, null);

        WdImageView contentNameImg = seckillView.findViewById(R.id.content_name);

        TextView goodsNameTv = seckillView.findViewById(R.id.goods_name_tv);
        LinearLayout priceLinearLayout = seckillView.findViewById(R.id.price_ll);
        final CountDownTextView countDown = seckillView.findViewById(R.id.count_down);
        final TextView goBtnTv = seckillView.findViewById(R.id.go_btn);

        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnStartCountDownFinishListener() {
            @Override
            public void onFinish() {
                if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                    goBtnTv.setText("立即抢购");
                }
            }
        });

        final FeedItem.ActivityItem item = itemInfo.activityItemList.get(0);
        contentNameImg.load(item.itemPic);
        goodsNameTv.setText(item.itemTitle);

        TextView label = null;
        TextView price = null;
        // The label follows the entry's own feedType, not saleType: "bargain" gets the floor-price
        // label, and seckill or any other value gets the seckill label. The price is
        // promotionPrice in every branch.
        if ("seckill".equals(itemInfo.feedType)) {
            label = createLabelView("秒杀价 ");
            price = createPriceView(item.promotionPrice);
        } else if ("bargain".equals(itemInfo.feedType)) {
            label = createLabelView("底价 ");
            price = createPriceView(item.promotionPrice);
        } else {
            label = createLabelView("秒杀价 ");
            price = createPriceView(item.promotionPrice);
        }
        label.getPaint().setFakeBoldText(true);
        priceLinearLayout.addView(label);
        price.getPaint().setFakeBoldText(true);
        priceLinearLayout.addView(price);
        priceLinearLayout.addView(createStrikePriceView(item.price));

        if (itemInfo.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((itemInfo.activityStartTime - System.currentTimeMillis()) / 1000);
            goBtnTv.setText("去看看");
        } else {
            if (itemInfo.activityEndTime > System.currentTimeMillis()) {
                countDown.setType(1);
                countDown.startCountDown((itemInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                goBtnTv.setText("立即抢购");
            } else {
                countDown.setType(1);
                countDown.startCountDown(0);
                goBtnTv.setText("立即抢购");
            }
        }


        // The card opens the feed URL and tags the event with the caller's saleType.
        seckillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopUrlUtil.openFeedUrl(v.getContext(), itemInfo.feedDetailUrl);
                reportSaleClick(itemInfo, item, saleType);
            }
        });
        return seckillView;
    }

    /**
     * Shared click report for activity pictures and cards. It sends shop_tab_activity_sale with
     * the item's itemId, the entry's bizId as saleId and the caller's saleType code. item must be
     * non-null; callers ensure this by skipping null items or returning early.
     */
    private void reportSaleClick(FeedItem.BaseItemInfo itemInfo, FeedItem.ActivityItem item, String saleType) {
        Map<String, String> properties = new HashMap<>(3);
        properties.put("itemId", item.itemId);
        properties.put("saleId", itemInfo.bizId);
        properties.put("saleType", saleType);
        WDUT.commitClickEvent("shop_tab_activity_sale", properties);
    }

    /**
     * The label, price and strike views are created with the application context, not the row's
     * context. The 5 in setPadding is raw pixels, not dp.
     */
    private TextView createLabelView(String text) {
        TextView labelDownprice = new TextView(AppUtil.getAppContext());
        labelDownprice.setTextSize(12);
        labelDownprice.setTextColor(Color.parseColor("#F2263F"));
        labelDownprice.setText(text);
        labelDownprice.setPadding(0, 5, 0, 0);
        return labelDownprice;
    }

    /**
     * The cent price becomes ¥ plus getPriceString of the divided value, at 17sp against the 12sp
     * label and struck price. Example: 9900 passes 99.0.
     */
    private TextView createPriceView(long price) {
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder("¥");
        priceBuilder.append(PriceUtil
                .getPriceString(price / 100.0d));
        TextView priceTv = new TextView(AppUtil.getAppContext());
        priceTv.setTextSize(17);
        priceTv.setTextColor(Color.parseColor("#F2263F"));
        priceTv.setText(priceBuilder);
        return priceTv;
    }

    /**
     * Shows the original price struck through, without the ¥ prefix, with 5dp of left padding from
     * the sale price. setFlags replaces the paint's flag set with only the strike-through flag.
     */
    private TextView createStrikePriceView(long price) {
        TextView strike = new TextView(AppUtil.getAppContext());
        strike.setTextSize(12);
        strike.setTextColor(Color.parseColor("#FF989CA8"));
        strike.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        strike.setText(PriceUtil.getPriceString(price / 100.0d));
        strike.setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5), 0, 0, 0);
        return strike;
    }

    /**
     * Factories return null for entries they cannot show. Here such entries add nothing, while the
     * caller's loop index still advances.
     */
    private void addIfPresent(LinearLayout layout, View view) {
        if (view != null) {
            layout.addView(view);
        }
    }

    /**
     * Builds the more row for a list type. Its click marks the item expanded, removes the last
     * child of contentLayout (this more view), appends entries from shownCount up to the type's
     * cap, and reports shop_tab_activity_more. The moreType codes are: coupon 6, seckill 0, group
     * buy 1, bargain 2, limit 3, full 4, package 5. Example: shownCount 2 and 15 seckill entries
     * append indices 2 to 9.
     */
    private View createMoreView(final LinearLayout contentLayout, final FeedItem feedItem) {
        final int shownCount = feedItem.defaultShowCount;
        View moreView = LayoutInflater.from(this.mContext).inflate(R.layout.wdb_shop_activity_more_layout, null);
        // Default padding is 10dp above and 15dp below. The coupon case overrides it to 5dp on
        // both.
        moreView.setPadding(0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10), 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15));
        switch (feedItem.type) {
            case TYPE_COUPON:
                moreView.setPadding(0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5), 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5));
                moreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View seeMoreView) {
                        // showAll lives on the FeedItem, so when the row is rebound, bindPromotion
                        // draws the expanded list itself and adds no more view.
                        feedItem.showAll = true;

                        // Removes the more view itself, which bindPromotion appended last. The new
                        // entries then go where it was.
                        contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
                        //添加数据，最后一条是加载更多
                        for (int index = shownCount; index < feedItem.feedDOList.size() && index < MAX_ITEMS_EXPANDED; index++) {
                            addIfPresent(contentLayout, createCouponView(contentLayout, feedItem.feedDOList.get(index)));
                        }
                        // The top padding drops to 0 once expanded. The left, right and bottom
                        // padding stay at 10dp.
                        contentLayout.setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10), 0,
                                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10));
                        // 加载更多埋点
                        Map<String, String> properties = new HashMap<>(1);
                        properties.put("moreType", "6");
                        WDUT.commitClickEvent("shop_tab_activity_more", properties);
                    }
                });
                return moreView;
            case TYPE_SECKILL:
                moreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View seeMoreView) {
                        feedItem.showAll = true;

                        contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
                        for (int index = shownCount; index < feedItem.feedDOList.size() && index < MAX_ITEMS_DEFAULT; index++) {
                            addIfPresent(contentLayout,
                                    createSeckillView(feedItem.feedDOList.get(index), "0"));
                        }
                        // 加载更多埋点
                        Map<String, String> properties = new HashMap<>(1);
                        properties.put("moreType", "0");
                        WDUT.commitClickEvent("shop_tab_activity_more", properties);
                    }
                });
                return moreView;
            case TYPE_GROUP_BUY:
                moreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View seeMoreView) {
                        feedItem.showAll = true;

                        contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
                        for (int index = shownCount; index < feedItem.feedDOList.size() && index < MAX_ITEMS_DEFAULT; index++) {
                            addIfPresent(contentLayout, createGroupBuyView(feedItem.feedDOList.get(index)));
                        }
                        // 加载更多埋点
                        Map<String, String> properties = new HashMap<>(1);
                        properties.put("moreType", "1");
                        WDUT.commitClickEvent("shop_tab_activity_more", properties);
                    }
                });
                return moreView;
            case TYPE_BARGAIN:
                moreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View seeMoreView) {
                        feedItem.showAll = true;

                        contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
                        for (int index = shownCount; index < feedItem.feedDOList.size() && index < MAX_ITEMS_DEFAULT; index++) {
                            addIfPresent(contentLayout, createSeckillView(feedItem.feedDOList.get(index), "2"));
                        }
                        // 加载更多埋点
                        Map<String, String> properties = new HashMap<>(1);
                        properties.put("moreType", "2");
                        WDUT.commitClickEvent("shop_tab_activity_more", properties);
                    }
                });
                return moreView;
            case TYPE_LIMIT_PROMOTION:
                moreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View seeMoreView) {
                        feedItem.showAll = true;

                        contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
                        for (int index = shownCount; index < feedItem.feedDOList.size() && index < MAX_ITEMS_DEFAULT; index++) {
                            addIfPresent(contentLayout,
                                    createLimitDiscountView(feedItem.feedDOList.get(index)));
                        }
                        // 加载更多埋点
                        Map<String, String> properties = new HashMap<>(1);
                        properties.put("moreType", "3");
                        WDUT.commitClickEvent("shop_tab_activity_more", properties);
                    }
                });
                return moreView;
            case TYPE_FULL_PROMOTION:
                moreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View seeMoreView) {
                        feedItem.showAll = true;

                        contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
                        for (int index = shownCount; index < feedItem.feedDOList.size() && index < MAX_ITEMS_DEFAULT; index++) {
                            contentLayout
                                    .addView(createFullPromotionView(feedItem.feedDOList.get(index)));
                        }
                        // 加载更多埋点
                        Map<String, String> properties = new HashMap<>(1);
                        properties.put("moreType", "4");
                        WDUT.commitClickEvent("shop_tab_activity_more", properties);
                    }
                });
                return moreView;
            case TYPE_PACKAGE_PROMOTION:
                moreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View seeMoreView) {
                        feedItem.showAll = true;

                        contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
                        for (int index = shownCount; index < feedItem.feedDOList.size() && index < MAX_ITEMS_DEFAULT; index++) {
                            addIfPresent(contentLayout,
                                    createPackageView(feedItem.feedDOList.get(index)));
                        }
                        // 加载更多埋点
                        Map<String, String> properties = new HashMap<>(1);
                        properties.put("moreType", "5");
                        WDUT.commitClickEvent("shop_tab_activity_more", properties);
                    }
                });
                return moreView;
            // Any other type gets the padded row but no click handler. bindPromotion only requests
            // more views for the list types handled above.
            default:
                return moreView;
        }
    }


    /**
     * Returns null when the entry or its extendInfoMap is missing. The layout is inflated against
     * the parent for its layout params but not attached, because addIfPresent attaches it.
     */
    private View createCouponView(LinearLayout parentView, FeedItem.BaseItemInfo itemInfo) {
        if (itemInfo == null || itemInfo.extendInfoMap == null) {
            return null;
        }

        LinearLayout couponView = (LinearLayout) LayoutInflater.from(this.mContext).inflate(R.layout.wdb_shop_activity_coupon_layout, parentView, false);
        return bindCoupon(couponView, itemInfo);
    }

    /**
     * Applies the coupon's state to an inflated card and installs its claim click. It runs again
     * on the same card after a claim response, so each branch sets every attribute it styles.
     * Precedence: couponStatus 2 means none are left. Otherwise, already differing from limit
     * means the coupon can be claimed. Otherwise, the user has reached the limit.
     */
    private View bindCoupon(final LinearLayout couponLayout, final FeedItem.BaseItemInfo itemInfo) {
        TextView priceTv = couponLayout.findViewById(R.id.price_tv);
        ImageView newCustomerImg = couponLayout.findViewById(R.id.new_customer_img);
        TextView limitDescTv = couponLayout.findViewById(R.id.full_info);
        TextView validityTimeTv = couponLayout.findViewById(R.id.validity_time_tv);
        TextView receiveBtnTv = couponLayout.findViewById(R.id.receive_btn);
        TextView limitNumTv = couponLayout.findViewById(R.id.limit_num_tv);

        // 不可领取
        if (itemInfo.couponStatus == 2) {
            couponLayout.setBackgroundResource(R.drawable.wdb_shop_useless_coupon);
            limitDescTv.setTextColor(Color.parseColor("#FF999999"));
            receiveBtnTv.setBackgroundResource(R.drawable.wdb_shop_bg_received_btn);
            receiveBtnTv.setText("已领光");
            limitNumTv.setVisibility(View.GONE);
            couponLayout.setEnabled(false);
        } else {
            // 可领取
            if (itemInfo.extendInfoMap.limit != itemInfo.extendInfoMap.already) {
                couponLayout.setBackgroundResource(R.drawable.wdb_shop_useful_coupon);
                limitDescTv.setTextColor(Color.parseColor("#FF333333"));
                receiveBtnTv.setBackgroundResource(R.drawable.wdb_shop_bg_go_btn);
                receiveBtnTv.setText("立即领取");
                limitNumTv.setVisibility(View.VISIBLE);
                // A limit of 1 shows just the limit. Other limits show already/limit, so already 1
                // with limit 3 gives 1/3.
                if (itemInfo.extendInfoMap.limit == 1) {
                    limitNumTv.setText(String.format("每人限领%d张", itemInfo.extendInfoMap.limit));
                } else {
                    limitNumTv.setText(
                            String.format("每人限领%d/%d张", itemInfo.extendInfoMap.already, itemInfo.extendInfoMap.limit));
                }
                couponLayout.setEnabled(true);
            } else {
                // 已领取
                couponLayout.setBackgroundResource(R.drawable.wdb_shop_useless_coupon);
                limitDescTv.setTextColor(Color.parseColor("#FF999999"));
                receiveBtnTv.setBackgroundResource(R.drawable.wdb_shop_bg_received_btn);
                receiveBtnTv.setText("已领取");
                limitNumTv.setVisibility(View.GONE);
                couponLayout.setEnabled(false);
            }
        }

        if ("new_customer_coupon".equals(itemInfo.feedType)) {
            newCustomerImg.setVisibility(View.VISIBLE);
        } else {
            newCustomerImg.setVisibility(View.GONE);
        }

        // reduce and full are cents. Example: full 10000 and reduce 1000 pass 100.0 and 10.0 to
        // getPriceString.
        priceTv.setText(PriceUtil.getPriceString(itemInfo.extendInfoMap.reduce / 100.0d));

        limitDescTv.setText(String.format("满%s元可用", PriceUtil.getPriceString(itemInfo.extendInfoMap.full / 100.0d)));

        // activityStartTime and activityEndTime are epoch milliseconds. They are formatted in the
        // device's default time zone as year/month/day and joined by a hyphen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String startTime = sdf.format(itemInfo.activityStartTime);
        String endTime = sdf.format(itemInfo.activityEndTime);
        validityTimeTv.setText(new StringBuilder(startTime).append("-").append(endTime).toString());
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // If checkLogin returns false, the click stops. Tracking and the request only
                // happen for a logged-in user.
                if (!LoginHelper.checkLogin(context, null)) {
                    return;
                }

                // couponType is "0" for new-customer coupons and "1" for all others, keyed on the
                // entry's feedType as with the badge above.
                Map<String, String> properties = new HashMap<>(2);
                if ("new_customer_coupon".equals(itemInfo.feedType)) {
                    properties.put("couponType", "0");
                } else {
                    properties.put("couponType", "1");
                }
                properties.put("couponId", itemInfo.bizId);
                WDUT.commitClickEvent("shop_tab_activity_coupon", properties);

                FetchShopCouponRequest request = new FetchShopCouponRequest();
                request.couponId = itemInfo.bizId;
                request.shopId = shopId;

                // The claim runs through ShopThorClient. The callback updates the same itemInfo
                // object and redraws couponLayout from it, replacing this listener with a fresh
                // one.
                ShopThorClient.getInstance().execute(request, new ShopThorCallback() {
                    @Override
                    public void onThorSuccess(ThorStatus status, Object result) {
                        handleFetchResult(status, (FetchCouponResponse) result);
                    }

                    public void handleFetchResult(ThorStatus status, FetchCouponResponse response) {
                        if (response == null) {
                            return;
                        }
                        // Statuses 0 and 1 count as a claim: already is incremented and the card
                        // rebound. With limit 1, the card then shows the claimed state because 1
                        // equals 1. Status 2 marks the coupon as gone. Any other status, or a null
                        // response, changes nothing.
                        if (response.buyerCouponStatus == 0
                                || response.buyerCouponStatus == 1) {
                            ToastManager.appDefaultToast(mContext, "领取成功");
                            itemInfo.extendInfoMap.already++;
                            bindCoupon(couponLayout, itemInfo);
                        } else if (response.buyerCouponStatus == 2) {
                            ToastManager.appDefaultToast(mContext, "已领光");
                            itemInfo.couponStatus = 2;
                            bindCoupon(couponLayout, itemInfo);
                        }
                    }

                    @Override
                    public void onThorFailure(ThorException e) {
                        // A failed request only shows the exception's description. The card and
                        // itemInfo stay as they were.
                        ToastManager.appDefaultToast(mContext, e.getDescription());
                    }
                });
            }
        });

        // setTranslationZ exists only from API 21 (LOLLIPOP), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            couponLayout.setTranslationZ(100);
        }
        return couponLayout;
    }

    /**
     * Resolves the item's type on every call and returns it. bindPromotion and createMoreView read
     * feedItem.type, so they rely on this having run for the item first.
     */
    @Override
    protected int getDefItemViewType(int position) {
        resolveType((FeedItem) mData.get(position));
        return ((FeedItem) mData.get(position)).type;
    }

    /**
     * Five list types share the common layout and CommonViewHolder. Coupon, full-reduction and
     * N-item rows also use CommonViewHolder but each with its own layout. Lucky draw, shop gold
     * and member rows get dedicated holders, and unknown view types return null.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_COUPON:
                return new CommonViewHolder(LayoutInflater
                        .from(this.mContext).inflate(R.layout.wdb_shop_activity_coupon_root_layout, viewGroup, false));
            case PromotionAdapter.TYPE_SECKILL:
            case PromotionAdapter.TYPE_BARGAIN:
            case PromotionAdapter.TYPE_GROUP_BUY:
            case PromotionAdapter.TYPE_LIMIT_PROMOTION:
            case PromotionAdapter.TYPE_PACKAGE_PROMOTION:
                return new CommonViewHolder(LayoutInflater
                        .from(this.mContext).inflate(R.layout.wdb_shop_activity_common_layout, viewGroup, false));
            case PromotionAdapter.TYPE_FULL_PROMOTION:
                return new CommonViewHolder(LayoutInflater
                        .from(this.mContext).inflate(R.layout.wdb_shop_activity_full_promotion_item_layout, viewGroup, false));
            case PromotionAdapter.TYPE_LUCKY_DRAW:
                return new LuckyDrawHolder(LayoutInflater
                        .from(this.mContext).inflate(R.layout.wdb_shop_activity_draw_card_layout, viewGroup, false));
            case PromotionAdapter.TYPE_SHOP_GOLD:
                return new ShopGoldHolder(LayoutInflater
                        .from(this.mContext).inflate(R.layout.wdb_shop_activity_shop_gold_layout, viewGroup, false));
            case PromotionAdapter.TYPE_MEMBER_SYSTEM:
                return new MemberSystemHolder(LayoutInflater
                        .from(this.mContext).inflate(R.layout.wdb_shop_activity_member_system, viewGroup, false));
            case PromotionAdapter.TYPE_N_PROMOTION:
                return new CommonViewHolder(LayoutInflater
                        .from(this.mContext).inflate(R.layout.wdb_shop_activity_n_promotion_common_layout, viewGroup, false));
        }
        return null;
    }

    /**
     * Holds views for the shop gold row. bindPromotion has no case for TYPE_SHOP_GOLD, so these
     * fields are only looked up here.
     */
    public static class ShopGoldHolder extends BaseViewHolder {
        public LinearLayout loginLayout;
        public WdImageView logoImage;
        public TextView nameText;
        public TextView goldNumText;
        public TextView enterText;

        public ShopGoldHolder(View itemView) {
            super(itemView);
            loginLayout = itemView.findViewById(R.id.login_ll);
            logoImage = itemView.findViewById(R.id.logo_img);
            nameText = itemView.findViewById(R.id.name_tv);
            goldNumText = itemView.findViewById(R.id.gold_num);
            enterText = itemView.findViewById(R.id.enter_tv);
        }
    }

    /**
     * Views filled by bindMemberSystem: the coin and card container with its two cards and their
     * amount texts, the pay-service image, and the member level block.
     */
    public static class MemberSystemHolder extends BaseViewHolder {
        LinearLayout tradeCoinLayout;
        LinearLayout shopCoinLayout;
        LinearLayout tradeCardLayout;
        TextView shopCoinNumText;
        TextView tradeCardNumText;
        ImageView payServiceImage;
        RelativeLayout memberInfoLayout;
        TextView levelNameText;
        TextView levelText;
        ImageView levelImage;

        public MemberSystemHolder(View itemView) {
            super(itemView);
             tradeCoinLayout = itemView.findViewById(R.id.trade_coin_ll);
             shopCoinLayout = itemView.findViewById(R.id.shop_coin_ll);
             tradeCardLayout = itemView.findViewById(R.id.trade_card_ll);
             shopCoinNumText = itemView.findViewById(R.id.shop_coin_num);
             tradeCardNumText = itemView.findViewById(R.id.trade_card_num);
             payServiceImage = itemView.findViewById(R.id.payServiceMemberImg);
             memberInfoLayout = itemView.findViewById(R.id.member_info_rl);
             levelNameText = itemView.findViewById(R.id.level_name_tv);
             levelText = itemView.findViewById(R.id.level_tv);
             levelImage = itemView.findViewById(R.id.level_img);
        }
    }

    /**
     * rootView is the item view itself and receives the lucky draw click listener.
     */
    public static class LuckyDrawHolder extends BaseViewHolder {
        public View rootView;
        public WdImageView contentImage;

        public LuckyDrawHolder(View itemView) {
            super(itemView);
            contentImage = itemView.findViewById(R.id.content_img);
            rootView = itemView;
        }
    }

    /**
     * title_tv and content_ll must exist in each of the four layouts this holder is created from,
     * since bindPromotion uses both without null checks.
     */
    public static class CommonViewHolder extends BaseViewHolder {
        public LinearLayout contentLayout;
        public TextView titleText;

        public CommonViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_tv);
            contentLayout = itemView.findViewById(R.id.content_ll);
        }
    }
}
