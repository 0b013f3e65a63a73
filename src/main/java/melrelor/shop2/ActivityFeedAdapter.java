/*
 * Renders a shop's activity feed as a RecyclerView list, one row per FeedItem. getDefItemViewType
 * turns each item's feedType string into an integer type and stores it in feed.type;
 * onCreateDefViewHolder picks a holder and layout for that type; convert then hands the row to
 * bindFeedItem, which switches on feed.type. For list-style types, bindFeedItem fills the holder's
 * content LinearLayout with one view per entry, built by the create*View helpers, followed by a
 * trailing "more" row from createMoreView. The FeedItem objects are shared, mutable state:
 * showAll, type, couponStatus and extendInfoMap.already are all written here, so a later rebind
 * reflects earlier taps and fetch results.
 */
package melrelor.shop2;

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
import com.jalnelix.android.wdb.shop.thor.BaseShopThorCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.android.wdb.shop.view.CountDownTextView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;
import melrelor.shop3.WebViewRouter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ActivityFeedAdapter extends BaseQuickAdapter<FeedItem> {
    /**
     * Integer view types. getDefItemViewType derives them from feedType strings, and
     * onCreateDefViewHolder and bindFeedItem both switch on them, so a new type needs a case in
     * all three places.
     */
    public static final int TYPE_COUPON = 1;
    public static final int TYPE_SECKILL = 2;
    public static final int TYPE_GROUP_BUY = 3;
    public static final int TYPE_BARGAIN = 4;
    public static final int TYPE_LIMIT_PROMOTION = 5;
    public static final int TYPE_FULL_PROMOTION = 6;
    public static final int TYPE_PACKAGE_PROMOTION = 7;
    public static final int TYPE_LUCKY_DRAW = 8;
    public static final int TYPE_SHOP_GOLD = 9;
    public static final int TYPE_MEMBER_SYSTEM = 10;
    public static final int TYPE_N_PROMOTION = 11;
    private static final int CELL_SPAN_DEFAULT = 1;
    private static final int CELL_SPAN_NONE = 0;
    private static final int CELL_SPAN_SINGLE = 1;
    private static final int CELL_SPAN_DOUBLE = 2;
    private static final int CELL_SPAN_THREE = 3;
    /**
     * Upper bound on coupon entries once a coupon row is expanded. For example, with 30 coupons
     * and showAll set, only indices 0 through 19 are built.
     */
    public static final int MAX_ALL_COUPONS = 20;
    /**
     * Upper bound on entries for every other expandable list type once expanded. It applies both
     * in bindFeedItem and in the expansion click handlers of createMoreView.
     */
    public static final int MAX_ITEMS_SHOWN = 10;
    /**
     * Sent with every coupon fetch request built in bindCouponView.
     */
    private final String shopId;

    /**
     * The base adapter calls this for each visible position. By this point getDefItemViewType has
     * already set feed.type for the item, and bindFeedItem depends on that.
     */
    @Override
    protected void convert(BaseViewHolder helper, FeedItem item, int position) {
        bindFeedItem(helper, item, position);
    }

    public ActivityFeedAdapter(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Fills a recycled holder from one feed. List types read feedDOList up to defaultShowCount
     * entries, or up to their cap once showAll is set. Those cases dereference tvTitle, llContent
     * and titleLp, which are only assigned when the holder is a FeedTitleViewHolder. That pairing
     * comes from onCreateDefViewHolder. Lucky draw and member system cast the holder to their own
     * classes instead.
     */
    protected void bindFeedItem(BaseViewHolder helper, final FeedItem feed, int position) {
        if (helper == null) {
            return;
        }
        final List<FeedItem.BaseItemInfo> feedDOList = feed.feedDOList;
        final int defaultShowCount = feed.defaultShowCount;
        LinearLayout llContent = null;
        TextView tvTitle = null;
        LinearLayout.LayoutParams titleLp = null;
        FeedTitleViewHolder feedTitleViewHolder = null;

        if (feed.type != TYPE_LUCKY_DRAW || feed.type != TYPE_SHOP_GOLD) {
            if (helper instanceof FeedTitleViewHolder) {
                feedTitleViewHolder = (FeedTitleViewHolder) helper;
                tvTitle = feedTitleViewHolder.titleText;
                llContent = feedTitleViewHolder.contentLayout;
                // Holders are recycled between feeds. Without clearing, views from the previous
                // binding would stay above the new ones, and the "more" row would no longer be the
                // last child that createMoreView's handler removes.
                llContent.removeAllViews();
                titleLp = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            }
        }

        switch (feed.type) {
            case TYPE_COUPON:
                tvTitle.setText("");
                // Coupon rows get 10dp of padding on every side. The coupon expansion handler
                // later sets the top padding to 0.
                llContent.setPadding((int) AppUtil.DensityUtil.dip2px(llContent.getContext(), 10),
                        (int) AppUtil.DensityUtil.dip2px(llContent.getContext(), 10),
                        (int) AppUtil.DensityUtil.dip2px(llContent.getContext(), 10),
                        (int) AppUtil.DensityUtil.dip2px(llContent.getContext(), 10));
                titleLp.bottomMargin = (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 0);
                // Worked case: defaultShowCount 2, five coupons, showAll false. At i=0 and i=1 a
                // coupon is added, and at i=1 the "more" row follows because 5 > 2. At i=2 the
                // condition fails and the loop breaks, so the "more" row is the last child. If
                // defaultShowCount is 0, the loop breaks at i=0 and no "more" row is added. If the
                // list is no longer than defaultShowCount, there is no "more" row either.
                for (int i = 0; i < feedDOList.size(); i++) {
                    if (i < defaultShowCount || (feed.showAll && i < MAX_ALL_COUPONS)) {
                        // createCouponView returns null when the entry or its extendInfoMap is
                        // null. addIfPresent skips such entries, so the child count can be smaller
                        // than the index count.
                        addIfPresent(llContent, createCouponView(llContent, feedDOList.get(i)));
                    } else {
                        break;
                    }

                    // This check runs after the add, at the last default index. It only adds the
                    // row while collapsed and when entries remain beyond the default count.
                    if (i == defaultShowCount - 1 && !feed.showAll && feed.feedDOList.size() > defaultShowCount) {
                        llContent.addView(createMoreView(llContent, feed));
                    }
                }

                break;

            // Flash-sale rows use a 5dp gap under the title and a 1px divider between entries. The
            // first bind passes an empty sale type to tracking, while the expansion handler passes
            // "0".
            case TYPE_SECKILL:
                titleLp.bottomMargin = (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);
                tvTitle.setText("");
                llContent.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int i = 0; i < feedDOList.size(); i++) {
                    if (i < defaultShowCount || (feed.showAll && i < MAX_ITEMS_SHOWN)) {
                        addIfPresent(llContent, createSeckillView(feedDOList.get(i), ""));
                    } else {
                        break;
                    }

                    if (i == defaultShowCount - 1 && !feed.showAll && feed.feedDOList.size() > defaultShowCount) {
                        llContent.addView(createMoreView(llContent, feed));
                    }
                }
                break;

            case TYPE_GROUP_BUY:
                titleLp.bottomMargin = (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);
                tvTitle.setText("");
                llContent.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int i = 0; i < feedDOList.size(); i++) {
                    if (i < defaultShowCount || (feed.showAll && i < MAX_ITEMS_SHOWN)) {
                        addIfPresent(llContent, createGroupBuyView(feedDOList.get(i)));
                    } else {
                        break;
                    }

                    if (i == defaultShowCount - 1 && !feed.showAll && feedDOList.size() > defaultShowCount) {
                        llContent.addView(createMoreView(llContent, feed));
                    }
                }
                break;

            // Bargain rows reuse the flash-sale builder. createSeckillView picks its label branch
            // from the entry's own feedType, not from feed.type.
            case TYPE_BARGAIN:
                titleLp.bottomMargin = (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);
                tvTitle.setText("");
                llContent.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int i = 0; i < feedDOList.size(); i++) {
                    if (i < defaultShowCount || (feed.showAll && i < MAX_ITEMS_SHOWN)) {
                        addIfPresent(llContent, createSeckillView(feedDOList.get(i), ""));
                    } else {
                        break;
                    }

                    if (i == defaultShowCount - 1 && !feed.showAll && feedDOList.size() > defaultShowCount) {
                        llContent.addView(createMoreView(llContent, feed));
                    }
                }
                break;

            // Limit-promotion rows use createDiscountView. It shows each item's disRate in the
            // price slot instead of a converted price.
            case TYPE_LIMIT_PROMOTION:
                titleLp.bottomMargin = 0;
                tvTitle.setText("");
                llContent.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int i = 0; i < feedDOList.size(); i++) {
                    if (i < defaultShowCount || (feed.showAll && i < MAX_ITEMS_SHOWN)) {
                        addIfPresent(llContent, createDiscountView(feedDOList.get(i)));
                    } else {
                        break;
                    }

                    if (i == defaultShowCount - 1 && !feed.showAll && feedDOList.size() > defaultShowCount) {
                        llContent.addView(createMoreView(llContent, feed));
                    }
                }
                break;

            // Full-promotion rows use createFullPromotionView. That builder never returns null, so
            // every entry inside the shown range produces a view.
            case TYPE_FULL_PROMOTION:
                titleLp.bottomMargin = 0;
                llContent.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int i = 0; i < feedDOList.size(); i++) {
                    if (i < defaultShowCount || (feed.showAll && i < MAX_ITEMS_SHOWN)) {
                        addIfPresent(llContent, createFullPromotionView(feedDOList.get(i)));
                    } else {
                        break;
                    }

                    if (i == defaultShowCount - 1 && !feed.showAll && feedDOList.size() > defaultShowCount) {
                        llContent.addView(createMoreView(llContent, feed));
                    }
                }
                break;
            // Package-promotion rows are built by createFullCutView. That view shows item count,
            // price after discount and discount amount, and it tracks with code "5".
            case TYPE_PACKAGE_PROMOTION:
                titleLp.bottomMargin = 0;
                tvTitle.setText("");
                llContent.setDividerDrawable(ContextCompat.getDrawable(AppUtil.getAppContext(), R.drawable.wdb_shop_divider_activity_1px));
                for (int i = 0; i < feedDOList.size(); i++) {
                    if (i < defaultShowCount || (feed.showAll && i < MAX_ITEMS_SHOWN)) {
                        addIfPresent(llContent, createFullCutView(feedDOList.get(i)));
                    } else {
                        break;
                    }

                    if (i == defaultShowCount - 1 && !feed.showAll && feedDOList.size() > defaultShowCount) {
                        llContent.addView(createMoreView(llContent, feed));
                    }
                }
                break;

            // Only the first entry of a lucky-draw feed is used. An empty feedDOList throws at
            // get(0); only a null first element reaches the early return. The cast below depends
            // on onCreateDefViewHolder creating a DrawCardViewHolder for this type.
            case TYPE_LUCKY_DRAW:
                if (feedDOList.get(0) == null) {
                    return;
                }
                final FeedItem.BaseItemInfo info = feedDOList.get(0);
                DrawCardViewHolder drawCardViewHolder = (DrawCardViewHolder) helper;
                // The image ratio comes from WdImageUrl.getRatioInPath on the picture URL, with
                // 245f / 119 (about 2.06) passed as its argument.
                drawCardViewHolder.contentImage.setAspectRatio(WdImageUrl.from(info.activityPic).getRatioInPath(245f / 119));
                drawCardViewHolder.contentImage.load(info.activityPic);
                // cardView is the holder's root view, so a tap anywhere on the card opens the
                // detail URL. The same tap logs a click event carrying that URL.
                drawCardViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewRouter.getWebView(v.getContext(), info.feedDetailUrl);
                        // 埋点
                        Map<String, String> trackParams = new HashMap<>();
                        trackParams.put("url", info.feedDetailUrl);
                        WDUT.commitClickEvent("shop_tab_activity_prize", trackParams);
                    }
                });
                break;

            case TYPE_MEMBER_SYSTEM:
                // The cast depends on onCreateDefViewHolder mapping TYPE_MEMBER_SYSTEM to
                // MemberSystemViewHolder. The member content comes from the nested subFeedItem
                // list, not from feedDOList.
                MemberSystemViewHolder viewHolder = (MemberSystemViewHolder) helper;
                bindMemberSystem(viewHolder, feed.subFeedItem);
                break;

            // The N-promotion row shows only its first entry. The whole item view opens the detail
            // URL through postWebView, and the title is set from that entry's activityTitle. An
            // empty list throws at get(0) before any of this runs.
            case TYPE_N_PROMOTION:
                titleLp.bottomMargin = 0;
                if (feedDOList.get(0) == null) {
                    return;
                }

                final FeedItem.BaseItemInfo nPromotionItemInfo = feedDOList.get(0);
                if (feedTitleViewHolder != null) {
                    feedTitleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewRouter.postWebView(v.getContext(), nPromotionItemInfo.feedDetailUrl);
                        }
                    });
                }
                tvTitle.setText(nPromotionItemInfo.activityTitle);
                addIfPresent(llContent, createNPromotionView(nPromotionItemInfo));
                break;
        }
    }

    /**
     * 设置类型
     *
     * @param feed
     */
    private void setItemTypeFromFeedType(FeedItem feed) {
        // Unrecognised strings leave feed.type unchanged. A null feedType throws
        // NullPointerException, because Java's switch on String calls hashCode on it.
        switch (feed.feedType) {
            case "coupon":
                feed.type = TYPE_COUPON;
                break;
            case "seckill":
                feed.type = TYPE_SECKILL;
                break;
            case "group_buy":
                feed.type = TYPE_GROUP_BUY;
                break;
            case "bargain":
                feed.type = TYPE_BARGAIN;
                break;
            case "limit_promotion":
                feed.type = TYPE_LIMIT_PROMOTION;
                break;
            case "full_promotion":
                feed.type = TYPE_FULL_PROMOTION;
                break;
            case "package_promotion":
                feed.type = TYPE_PACKAGE_PROMOTION;
                break;
            case "lucky_draw":
                feed.type = TYPE_LUCKY_DRAW;
                break;
            case "member_system":
                feed.type = TYPE_MEMBER_SYSTEM;
                break;
            case "n_promotion":
                feed.type = TYPE_N_PROMOTION;
                break;
        }
    }

    /**
     * Each child feed contributes the first element of its own feedDOList. "pay_service" and
     * "member" configure their views inside the loop. "shop_coin" and "trade_card" are only
     * collected, and after the loop they decide how the coin row is laid out. If one of these
     * appears more than once, the last occurrence wins.
     */
    private void bindMemberSystem(MemberSystemViewHolder viewHolder, List<FeedItem> itemList) {
        if (itemList == null || itemList.size() < 0) {
            return;
        }

        FeedItem.BaseItemInfo tradeCardItemInfo = null;
        FeedItem.BaseItemInfo shopItemInfo = null;
        for (final FeedItem childFeed : itemList) {
            final FeedItem.BaseItemInfo itemInfo = childFeed.feedDOList.get(0);
            final FeedItem.ExtendInfoMap extendInfoMap = itemInfo.extendInfoMap;
            switch (childFeed.feedType) {
                case "pay_service":
                    viewHolder.payServiceImage.setVisibility(View.VISIBLE);
                    viewHolder.payServiceImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewRouter.postWebView(v.getContext(), itemInfo.feedDetailUrl);
                        }
                    });
                    break;
                case "member":
                    viewHolder.memberInfoLayout.setVisibility(View.VISIBLE);
                    // A non-empty upgradeText takes priority over the level display. It uses the
                    // VIP1 background and hides both the level badge and the level image.
                    if (!TextUtils.isEmpty(extendInfoMap.upgradeText)) {
                        viewHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip1_bg);
                        viewHolder.levelNameText.setTextColor(Color.parseColor(""));
                        viewHolder.levelNameText.setText(extendInfoMap.upgradeText);
                        viewHolder.levelText.setVisibility(View.GONE);
                        viewHolder.levelImage.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(extendInfoMap.levelName)) {
                            viewHolder.levelNameText.setText(extendInfoMap.levelName);

                            viewHolder.levelText.setVisibility(View.VISIBLE);
                            viewHolder.levelImage.setVisibility(View.VISIBLE);

                            // Type 3 is checked before level, so an SVIP member of any level gets
                            // the SVIP styling. Otherwise the level maps to a badge: level 1 or
                            // below, including 0 or negative values, gives VIP1; 2, 3 and 4 give
                            // their own badges; anything above 4, for example 7, gives VIP5.
                            if (extendInfoMap.type == 3) {
                                // svip
                                viewHolder.levelNameText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setTextColor(Color.parseColor(""));
                                viewHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_black_vip_bg);
                                viewHolder.levelText.setText("SVIP");
                                viewHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level_vip_bg);
                            } else if (extendInfoMap.level <= 1) {
                                viewHolder.levelNameText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setText("VIP1");
                                viewHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level1_bg);
                                viewHolder.levelImage.setImageResource(R.drawable.wdb_shop_vip1_logo);
                                viewHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip1_bg);
                            } else if (extendInfoMap.level <= 2) {
                                viewHolder.levelNameText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setText("VIP2");
                                viewHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level2_bg);
                                viewHolder.levelImage.setImageResource(R.drawable.wdb_shop_vip2_logo);
                                viewHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip2_bg);
                            } else if (extendInfoMap.level <= 3) {
                                viewHolder.levelNameText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setText("VIP3");
                                viewHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level3_bg);
                                viewHolder.levelImage.setImageResource(R.drawable.wdb_shop_vip3_logo);
                                viewHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip3_bg);
                            } else if (extendInfoMap.level <= 4) {
                                viewHolder.levelNameText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setText("VIP4");
                                viewHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level4_bg);
                                viewHolder.levelImage.setImageResource(R.drawable.wdb_shop_vip4_logo);
                                viewHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip4_bg);
                            } else {
                                viewHolder.levelNameText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setTextColor(Color.parseColor(""));
                                viewHolder.levelText.setText("VIP5");
                                viewHolder.levelText.setBackgroundResource(R.drawable.wdb_shop_shop_level5_bg);
                                viewHolder.levelImage.setImageResource(R.drawable.wdb_shop_vip5_logo);
                                viewHolder.memberInfoLayout.setBackgroundResource(R.drawable.wdb_shop_vip5_bg);
                            }
                        } else {
                            // With neither upgradeText nor levelName, the member block is hidden.
                            // The click listener below is still attached.
                            viewHolder.memberInfoLayout.setVisibility(View.GONE);
                        }
                    }

                    viewHolder.memberInfoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewRouter.postWebView(v.getContext(), itemInfo.feedDetailUrl);
                        }
                    });
                    break;
                case "shop_coin":
                    shopItemInfo = itemInfo;
                    break;
                case "trade_card":
                    tradeCardItemInfo = itemInfo;
                    break;
            }
        }

        // tradeCardInfo为空，则隐藏交易金，shopInfo为空，则隐藏店铺币
        if (tradeCardItemInfo == null && shopItemInfo == null) {
            viewHolder.tradeCoinLayout.setVisibility(View.GONE);
        } else if (tradeCardItemInfo != null && shopItemInfo != null) {
            // 交易金和店铺币都有
            viewHolder.tradeCoinLayout.setVisibility(View.VISIBLE);
            viewHolder.shopCoinLayout.setVisibility(View.VISIBLE);
            viewHolder.tradeCardLayout.setVisibility(View.VISIBLE);
            viewHolder.shopCoinLayout.setBackgroundResource(R.drawable.wdb_shop_shop_coin_bg_small);
            // A null coinCount is shown as 0 in the two-item layout. The single-item branch below
            // passes coinCount as it is.
            viewHolder.shopCoinNumText.setText(String.format("", shopItemInfo.extendInfoMap.coinCount == null ? 0 : shopItemInfo.extendInfoMap.coinCount));
            viewHolder.tradeCardLayout.setBackgroundResource(R.drawable.wdb_shop_trade_card_bg_small);
            viewHolder.tradeCardNumText.setText(tradeCardItemInfo.extendInfoMap.balance + "");
        } else {
            // 交易金和店铺币任意一个为空
            viewHolder.tradeCoinLayout.setVisibility(View.VISIBLE);
            if (tradeCardItemInfo != null) {
                viewHolder.shopCoinLayout.setVisibility(View.GONE);
                viewHolder.tradeCardLayout.setVisibility(View.VISIBLE);

                viewHolder.tradeCardLayout.setBackgroundResource(R.drawable.wdb_shop_trade_card_bg);
                viewHolder.tradeCardNumText.setText(tradeCardItemInfo.extendInfoMap.balance + "");
            } else {
                viewHolder.tradeCardLayout.setVisibility(View.GONE);
                viewHolder.shopCoinLayout.setVisibility(View.VISIBLE);

                viewHolder.shopCoinLayout.setBackgroundResource(R.drawable.wdb_shop_shop_coin_bg);
                viewHolder.shopCoinNumText.setText(String.format("", shopItemInfo.extendInfoMap.coinCount));
            }
        }

        // The originals are reassigned inside the loop, so they are not effectively final. Java
        // requires these final copies before the anonymous listeners can capture them. Each
        // listener reads its copy only when tapped, and the block above sets each layout visible
        // only when its own info is non-null.
        final FeedItem.BaseItemInfo finalTradeCardItemInfo = tradeCardItemInfo;

        final FeedItem.BaseItemInfo finalShopItemInfo = shopItemInfo;
        viewHolder.shopCoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewRouter.postWebView(v.getContext(), finalShopItemInfo.feedDetailUrl);
            }
        });

        viewHolder.tradeCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewRouter.postWebView(v.getContext(), finalTradeCardItemInfo.feedDetailUrl);
            }
        });
    }

    /**
     * 生成满减spanView
     */
    private View createFullCutView(FeedItem.BaseItemInfo info) {
        if (info == null || info.activityItemList == null || info.activityItemList.size() == 0) {
            return null;
        }
        final FeedItem.BaseItemInfo feedInfo = info;

        View fullCutView = LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_full_cut_layout, null);
        final List<View> pictureViews = new ArrayList<>();
        TextView infoTv = fullCutView.findViewById(R.id.info_tv);
        TextView seeMoreTv = fullCutView.findViewById(R.id.see_more_tv);
        final CountDownTextView countDown = fullCutView.findViewById(R.id.count_down);
        // When a countdown to the start finishes, this switches to type 1 and counts the remaining
        // seconds to activityEndTime, but only if the end is still ahead. Otherwise the view stays
        // as the finished countdown left it.
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
            @Override
            public void onCountDownFinish() {
                if (feedInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((feedInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                }
            }
        });
        // Prices are stored in hundredths. With originPrice 5000 and discountFee 1200,
        // getPriceString receives 38.0 for the price after discount and 12.0 for the discount.
        infoTv.setText(String.format("",
                feedInfo.extendInfoMap.itemCount,
                PriceUtil.getPriceString((feedInfo.extendInfoMap.originPrice - feedInfo.extendInfoMap.discountFee) / 100.0),
                PriceUtil.getPriceString(feedInfo.extendInfoMap.discountFee / 100.0)));

        // The see-more link opens the activity page and logs "shop_tab_activity_all" with moreType
        // "5". That is the same code createMoreView uses for this type.
        seeMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewRouter.getWebView(v.getContext(), feedInfo.feedDetailUrl);
                // 埋点
                Map<String, String> trackParams = new HashMap<>();
                trackParams.put("moreType", "5");
                trackParams.put("saleId", feedInfo.bizId);
                WDUT.commitClickEvent("shop_tab_activity_all", trackParams);
            }
        });

        // There are exactly three fixed slots. The loop fills one slot per non-null item and stops
        // at three. A null item leaves its slot untouched, so a later item does not move up into
        // it.
        pictureViews.add(fullCutView.findViewById(R.id.pic_one));
        pictureViews.add(fullCutView.findViewById(R.id.pic_two));
        pictureViews.add(fullCutView.findViewById(R.id.pic_three));

        final List<FeedItem.ActivityItem> saleItems = feedInfo.activityItemList;
        for (int i = 0; saleItems != null && i < saleItems.size(); i++) {
            if (i >= pictureViews.size()) {
                break;
            }

            if (saleItems.get(i) != null) {
                final View img = pictureViews.get(i);
                final FeedItem.ActivityItem item = saleItems.get(i);
                img.setVisibility(View.VISIBLE);
                ((WdImageView) img.findViewById(R.id.pic_img)).load(item.itemPic);
                img.findViewById(R.id.price_tv).setVisibility(View.VISIBLE);
                ((TextView) img.findViewById(R.id.price_tv)).setText("" + PriceUtil.getPriceString(item.price / 100.0));
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewRouter.getWebView(v.getContext(), feedInfo.feedDetailUrl);
                        trackActivityClick(feedInfo, item, "5");
                    }
                });
            }
        }

        // Countdown phase by wall clock. Before the start it uses type 0 and counts seconds to the
        // start. Between start and end it uses type 1 and counts seconds to the end. After the end
        // it uses type 1 with 0. Integer division truncates, so 10,999 ms remaining becomes 10
        // seconds.
        if (feedInfo.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((feedInfo.activityStartTime - System.currentTimeMillis()) / 1000);
        } else if (feedInfo.activityEndTime > System.currentTimeMillis()) {
            countDown.setType(1);
            countDown.startCountDown((feedInfo.activityEndTime - System.currentTimeMillis()) / 1000);
        } else {
            countDown.setType(1);
            countDown.startCountDown(0);
        }

        return fullCutView;
    }

    /**
     * 生成满减活动view
     */
    private View createFullPromotionView(FeedItem.BaseItemInfo info) {

        // Unlike the sibling builders, this one has no null guard. It needs a non-null info and
        // extendInfoMap, and it never returns null.
        final FeedItem.ExtendInfoMap map = info.extendInfoMap;

        final FeedItem.BaseItemInfo finalInfo = info;
        View fullCutView = LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_full_promotion_layout, null);
        final List<View> pictureViews = new ArrayList<>();
        TextView infoTagTv = fullCutView.findViewById(R.id.info_tag_tv);
        TextView infoTv = fullCutView.findViewById(R.id.info_tv);
        TextView seeMoreTv = fullCutView.findViewById(R.id.see_more_tv);
        LinearLayout presentLinearLayout = fullCutView.findViewById(R.id.present_ll);

        final CountDownTextView countDown = fullCutView.findViewById(R.id.count_down);
        // This switches to the end countdown when the start countdown finishes. It re-applies the
        // text colour and the 12sp size, so the view keeps the look it was given when it was first
        // started.
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
            @Override
            public void onCountDownFinish() {
                if (finalInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((finalInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                    countDown.setTextColor(Color.parseColor(""));
                    countDown.setTextSize(12);
                }
            }
        });

        // The mjType tag is shown only when non-empty; otherwise it is removed from the layout.
        // mjLabel is set as the main text either way.
        if (!TextUtils.isEmpty(map.mjType)) {
            infoTagTv.setVisibility(View.VISIBLE);
            infoTagTv.setText(map.mjType);
        } else {
            infoTagTv.setVisibility(View.GONE);
        }

        infoTv.setText(map.mjLabel);

        // Here the whole entry, not a separate link, opens the activity page. It logs moreType
        // "4", which matches the expansion code for full promotions.
        fullCutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewRouter.getWebView(v.getContext(), finalInfo.feedDetailUrl);
                // 埋点
                Map<String, String> trackParams = new HashMap<>();
                trackParams.put("moreType", "4");
                trackParams.put("saleId", finalInfo.bizId);
                WDUT.commitClickEvent("shop_tab_activity_all", trackParams);
            }
        });

        // Gift images are shown only when mjPresentList has entries. At most three are added, each
        // a 24dp square with 4dp rounded corners. The container is cleared first, so old gift
        // views are not stacked under new ones.
        if ((info.extendInfoMap != null) && (info.extendInfoMap.mjPresentList != null) && (info.extendInfoMap.mjPresentList.size() > 0)) {
            List<FeedItem.MjPresent> mjPresent = info.extendInfoMap.mjPresentList;
            presentLinearLayout.setVisibility(View.VISIBLE);
            presentLinearLayout.removeAllViews();

            for (int i = 0; i < mjPresent.size() && i < 3; i++) {
                WDImageView img = new WDImageView(presentLinearLayout.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 24),
                        AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 24));
                img.setLayoutParams(params);
                img.setCornersRadius(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 4));
                img.load(mjPresent.get(i).itemPic);
                presentLinearLayout.addView(img);
            }
        } else {
            presentLinearLayout.setVisibility(View.GONE);
        }

        pictureViews.add(fullCutView.findViewById(R.id.pic_one));
        pictureViews.add(fullCutView.findViewById(R.id.pic_two));
        pictureViews.add(fullCutView.findViewById(R.id.pic_three));

        final List<FeedItem.ActivityItem> saleItems = info.activityItemList;
        for (int i = 0; saleItems != null && i < saleItems.size(); i++) {
            if (i >= pictureViews.size()) {
                break;
            }

            if (saleItems.get(i) != null) {
                final View pictureId = pictureViews.get(i);
                final FeedItem.ActivityItem item = saleItems.get(i);
                pictureId.setVisibility(View.VISIBLE);
                ((WdImageView) pictureId.findViewById(R.id.pic_img)).load(item.itemPic);
                // A price of zero or less hides the price label instead of showing a zero amount.
                if (item.price > 0) {
                    ((TextView) pictureId.findViewById(R.id.price_tv)).setVisibility(View.VISIBLE);
                    ((TextView) pictureId.findViewById(R.id.price_tv)).setText("" + PriceUtil.getPriceString(item.price / 100.0));
                } else {
                    ((TextView) pictureId.findViewById(R.id.price_tv)).setVisibility(View.GONE);
                }

                // A picture tap goes straight to the goods detail page, passing the item id as
                // product_id. It does not open the activity web page. The click is tracked with
                // sale type "4".
                pictureId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new NullMap<>(1);
                        params.put("product_id", item.itemId);
                        WDBRoute.goodsDetail(pictureId.getContext(), params);
                        trackActivityClick(finalInfo, item, "4");
                    }
                });
            }
        }

        if (info.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((info.activityStartTime - System.currentTimeMillis()) / 1000);
        } else if (info.activityEndTime > System.currentTimeMillis()) {
            countDown.setType(1);
            countDown.startCountDown((info.activityEndTime - System.currentTimeMillis()) / 1000);
        } else {
            countDown.setType(1);
            countDown.startCountDown(0);
        }

        // Colour and size are set after the countdown starts. The finish listener sets them again
        // when it switches phase.
        countDown.setTextColor(Color.parseColor(""));
        countDown.setTextSize(12);

        return fullCutView;
    }

    /**
     * 生成限时折扣view
     */
    private View createDiscountView(FeedItem.BaseItemInfo info) {
        if (info == null || info.activityItemList == null || info.activityItemList.size() == 0) {
            return null;
        }

        final FeedItem.BaseItemInfo finalInfo = info;
        View fullCutView = LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_full_cut_layout, null);
        final List<View> pictureViews = new ArrayList<>();
        TextView infoTv = fullCutView.findViewById(R.id.info_tv);
        TextView seeMoreTv = fullCutView.findViewById(R.id.see_more_tv);

        final CountDownTextView countDown = fullCutView.findViewById(R.id.count_down);
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
            @Override
            public void onCountDownFinish() {
                if (finalInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((finalInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                }
            }
        });

        infoTv.setText(String.format("", info.extendInfoMap.minRate, info.extendInfoMap.itemCount));

        // The see-more link logs moreType "3", matching the expansion code for limit promotions.
        seeMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewRouter.getWebView(v.getContext(), finalInfo.feedDetailUrl);
                // 埋点
                Map<String, String> trackParams = new HashMap<>();
                trackParams.put("moreType", "3");
                trackParams.put("saleId", finalInfo.bizId);
                WDUT.commitClickEvent("shop_tab_activity_all", trackParams);
            }
        });

        pictureViews.add(fullCutView.findViewById(R.id.pic_one));
        pictureViews.add(fullCutView.findViewById(R.id.pic_two));
        pictureViews.add(fullCutView.findViewById(R.id.pic_three));

        final List<FeedItem.ActivityItem> saleItems = info.activityItemList;
        for (int i = 0; saleItems != null && i < saleItems.size(); i++) {
            if (i >= pictureViews.size()) {
                break;
            }

            if (saleItems.get(i) != null) {
                final View img = pictureViews.get(i);
                final FeedItem.ActivityItem item = saleItems.get(i);
                img.setVisibility(View.VISIBLE);
                ((WdImageView) img.findViewById(R.id.pic_img)).load(item.itemPic);
                img.findViewById(R.id.price_tv).setVisibility(View.VISIBLE);
                ((TextView) img.findViewById(R.id.price_tv)).setText(item.disRate + "");
                // A picture tap opens the goods detail page with product_id and is tracked with
                // sale type "3".
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new NullMap<>(1);
                        params.put("product_id", item.itemId);
                        WDBRoute.goodsDetail(img.getContext(), params);
                        trackActivityClick(finalInfo, item, "3");
                    }
                });
            }
        }

        if (info.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((info.activityStartTime - System.currentTimeMillis()) / 1000);
        } else if (info.activityEndTime > System.currentTimeMillis()) {
            countDown.setType(1);
            countDown.startCountDown((info.activityEndTime - System.currentTimeMillis()) / 1000);
        } else {
            countDown.setType(1);
            countDown.startCountDown(0);
        }

        return fullCutView;
    }

    /**
     * N元活动
     */
    private View createNPromotionView(FeedItem.BaseItemInfo info) {
        if (info == null || info.activityItemList == null || info.activityItemList.size() == 0) {
            return null;
        }

        final FeedItem.BaseItemInfo finalInfo = info;
        View fullCutView = LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_n_promotion_item_layout, null);
        final List<View> pictureViews = new ArrayList<>();

        final CountDownTextView countDown = fullCutView.findViewById(R.id.count_down);
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
            @Override
            public void onCountDownFinish() {
                if (finalInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((finalInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                }
            }
        });

        pictureViews.add(fullCutView.findViewById(R.id.pic_one));
        pictureViews.add(fullCutView.findViewById(R.id.pic_two));
        pictureViews.add(fullCutView.findViewById(R.id.pic_three));

        final List<FeedItem.ActivityItem> saleItems = info.activityItemList;
        for (int i = 0; saleItems != null && i < saleItems.size(); i++) {
            if (i >= pictureViews.size()) {
                break;
            }

            if (saleItems.get(i) != null) {
                final View img = pictureViews.get(i);
                final FeedItem.ActivityItem item = saleItems.get(i);
                img.setVisibility(View.VISIBLE);
                ((WdImageView) img.findViewById(R.id.pic_img)).load(item.itemPic);
                img.findViewById(R.id.price_tv).setVisibility(View.VISIBLE);
                ((TextView) img.findViewById(R.id.price_tv)).setText("" + PriceUtil.getPriceString(item.price / 100.0));
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new NullMap<>(1);
                        params.put("product_id", item.itemId);
                        WDBRoute.goodsDetail(img.getContext(), params);
                        trackActivityClick(finalInfo, item, "3");
                    }
                });
            }
        }

        if (info.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((info.activityStartTime - System.currentTimeMillis()) / 1000);
        } else if (info.activityEndTime > System.currentTimeMillis()) {
            countDown.setType(1);
            countDown.startCountDown((info.activityEndTime - System.currentTimeMillis()) / 1000);
        } else {
            countDown.setType(1);
            countDown.startCountDown(0);
        }

        return fullCutView;
    }

    /**
     * 生成团购spanView
     */
    private View createGroupBuyView(FeedItem.BaseItemInfo info) {
        if (info == null || info.activityItemList == null || info.activityItemList.size() == 0) {
            return null;
        }

        if (info.activityItemList.get(0) == null) {
            return null;
        }
        final FeedItem.BaseItemInfo feedInfo = info;
        View fullCutView = LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_group_buy_layout, null);
        final WdImageView pictureId = fullCutView.findViewById(R.id.content_name);
        TextView groupBuyNumTv = fullCutView.findViewById(R.id.group_buy_num_tv);
        TextView nameTv = fullCutView.findViewById(R.id.goods_name_tv);
        LinearLayout priceLayout = fullCutView.findViewById(R.id.price_ll);
        final TextView goBuyBtn = fullCutView.findViewById(R.id.go_btn);
        final CountDownTextView countDown = fullCutView.findViewById(R.id.count_down);
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
            @Override
            public void onCountDownFinish() {
                if (feedInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((feedInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                    goBuyBtn.setText("");
                }
            }
        });

        final FeedItem.ActivityItem item = info.activityItemList.get(0);
        pictureId.load(item.itemPic);

        // The participant count is shown only when maxJoin is positive. A missing extendInfoMap
        // also hides it.
        if (info.extendInfoMap == null || info.extendInfoMap.maxJoin <= 0) {
            groupBuyNumTv.setVisibility(View.GONE);
        } else {
            groupBuyNumTv.setVisibility(View.VISIBLE);
            groupBuyNumTv.setText(info.extendInfoMap.maxJoin + "");
        }

        nameTv.setText(item.itemTitle);
        // The price row holds three views in order: a bold label, the bold promotion price, and
        // the struck-through original price. Both prices are converted from hundredths.
        TextView labelTv = createLabelView("");
        TextView priceTv = createPriceView(item.promotionPrice);
        labelTv.getPaint().setFakeBoldText(true);
        priceTv.getPaint().setFakeBoldText(true);
        priceLayout.addView(labelTv);
        priceLayout.addView(priceTv);
        priceLayout.addView(createStrikePriceView(item.price));

        // The button text is set per phase along with the countdown. The finish listener updates
        // it again when the start countdown gives way to the end countdown.
        if (info.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((info.activityStartTime - System.currentTimeMillis()) / 1000);
            goBuyBtn.setText("");
        } else if (info.activityEndTime > System.currentTimeMillis()) {
            countDown.setType(1);
            countDown.startCountDown((info.activityEndTime - System.currentTimeMillis()) / 1000);
            goBuyBtn.setText("");
        } else {
            countDown.setType(1);
            countDown.startCountDown(0);
            goBuyBtn.setText("");
        }

        // A tap anywhere on the entry opens the activity page and tracks sale type "1".
        fullCutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewRouter.getWebView(v.getContext(), feedInfo.feedDetailUrl);
                trackActivityClick(feedInfo, item, "1");
            }
        });

        return fullCutView;
    }

    /**
     * 生成限时购/砍价spanView
     */
    private View createSeckillView(FeedItem.BaseItemInfo info, final String saleType) {
        if (info == null || info.activityItemList == null || info.activityItemList.size() == 0) {
            return null;
        }

        if (info.activityItemList.get(0) == null) {
            return null;
        }

        final FeedItem.BaseItemInfo feedInfo = info;

        View fullCutView = LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_seckill_layout, null);
        final WdImageView pictureId = fullCutView.findViewById(R.id.content_name);
        TextView nameTv = fullCutView.findViewById(R.id.goods_name_tv);
        LinearLayout priceLayout = fullCutView.findViewById(R.id.price_ll);
        final CountDownTextView countDown = fullCutView.findViewById(R.id.count_down);
        final TextView goBuyBtn = fullCutView.findViewById(R.id.go_btn);
        countDown.setOnStartCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
            @Override
            public void onCountDownFinish() {
                if (feedInfo.activityEndTime > System.currentTimeMillis()) {
                    countDown.setType(1);
                    countDown.startCountDown((feedInfo.activityEndTime - System.currentTimeMillis()) / 1000);
                    goBuyBtn.setText("");
                }
            }
        });

        final FeedItem.ActivityItem item = info.activityItemList.get(0);

        pictureId.load(item.itemPic);
        nameTv.setText(item.itemTitle);
        TextView labelTv;
        TextView priceTv;
        if ("seckill".equals(feedInfo.feedType)) {
            labelTv = createLabelView("");
            priceTv = createPriceView(item.promotionPrice);
        } else if ("bargain".equals(feedInfo.feedType)) {
            labelTv = createLabelView("");
            priceTv = createPriceView(item.promotionPrice);
        } else {
            labelTv = createLabelView("");
            priceTv = createPriceView(item.promotionPrice);
        }
        labelTv.getPaint().setFakeBoldText(true);
        priceLayout.addView(labelTv);
        priceTv.getPaint().setFakeBoldText(true);
        priceLayout.addView(priceTv);
        priceLayout.addView(createStrikePriceView(item.price));

        if (feedInfo.activityStartTime > System.currentTimeMillis()) {
            countDown.setType(0);
            countDown.startCountDown((feedInfo.activityStartTime - System.currentTimeMillis()) / 1000);
            goBuyBtn.setText("");
        } else if (feedInfo.activityEndTime > System.currentTimeMillis()) {
            countDown.setType(1);
            countDown.startCountDown((feedInfo.activityEndTime - System.currentTimeMillis()) / 1000);
            goBuyBtn.setText("");
        } else {
            countDown.setType(1);
            countDown.startCountDown(0);
            goBuyBtn.setText("");
        }

        fullCutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewRouter.getWebView(v.getContext(), feedInfo.feedDetailUrl);
                trackActivityClick(feedInfo, item, saleType);
            }
        });

        return fullCutView;
    }

    /**
     * 商品点击埋点
     */
    private void trackActivityClick(FeedItem.BaseItemInfo feed, final FeedItem.ActivityItem item, String saleType) {
        Map<String, String> trackParams = new HashMap<>(3);
        trackParams.put("itemId", item.itemId);
        trackParams.put("saleId", feed.bizId);
        trackParams.put("saleType", saleType);
        WDUT.commitClickEvent("shop_tab_activity_sale", trackParams);
    }

    /**
     * Uses the application context because the view is added to a row and never needs an Activity.
     * The 5px top padding is raw pixels, not dp, unlike most spacing in this adapter.
     */
    private TextView createLabelView(String label) {
        TextView labelTv = new TextView(AppUtil.getAppContext());
        labelTv.setTextSize(12);
        labelTv.setTextColor(Color.parseColor(""));
        labelTv.setText(label);
        labelTv.setPadding(0, 5, 0, 0);
        return labelTv;
    }

    /**
     * The amount is in hundredths; 2500 becomes 25.0 before PriceUtil formats it. The text is
     * appended to a builder, so spans could be attached to it.
     */
    private TextView createPriceView(long price) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        spannableStringBuilder.append(PriceUtil.getPriceString(price / 100.0));
        TextView priceTv = new TextView(AppUtil.getAppContext());
        priceTv.setTextSize(17);
        priceTv.setTextColor(Color.parseColor(""));
        priceTv.setText(spannableStringBuilder);
        return priceTv;
    }

    /**
     * Shows the original price with a line through it. The 5dp left padding separates it from the
     * promotion price placed before it.
     */
    private TextView createStrikePriceView(long price) {
        TextView priceTv = new TextView(AppUtil.getAppContext());
        priceTv.setTextSize(12);
        priceTv.setTextColor(Color.parseColor(""));
        priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        priceTv.setText(PriceUtil.getPriceString(price / 100.0));
        priceTv.setPadding((int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5), 0, 0, 0);
        return priceTv;
    }

    /**
     * Lets the create*View helpers return null for invalid entries without each caller checking.
     */
    private void addIfPresent(LinearLayout layout, View view) {
        if (view != null) {
            layout.addView(view);
        }
    }

    /**
     * Builds the trailing "more" row. Its click handler assumes the row is still the container's
     * last child, which bindFeedItem guarantees by breaking right after adding it. The handler
     * sets showAll, removes that last child and appends entries from defaultShowCount up to the
     * type's cap. For example, with defaultShowCount 3 and 15 flash-sale entries, indices 3
     * through 9 are added, ten in all. Types without a case get a row with no listener.
     */
    private View createMoreView(final LinearLayout contentContainer, final FeedItem feed) {
        final int defaultItemShowCount = feed.defaultShowCount; // 默认显示数量

        View seeMoreView = LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_more_layout, null);
        seeMoreView.setPadding(0, (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10), 0, (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15));
        switch (feed.type) {
            case TYPE_COUPON:
                seeMoreView.setPadding(0, (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5), 0, (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5));
                seeMoreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // showAll is stored on the shared FeedItem. After a rebind, bindFeedItem
                        // shows the expanded list directly, with no "more" row.
                        feed.showAll = true;

                        int index = contentContainer.getChildCount() - 1;
                        contentContainer.removeViewAt(index); // 删除更多按钮
                        for (int i = defaultItemShowCount; i < feed.feedDOList.size(); i++) {
                            if (i >= MAX_ALL_COUPONS) {
                                break;
                            }
                            addIfPresent(contentContainer, createCouponView(contentContainer, feed.feedDOList.get(i)));
                        }
                        // Once expanded, the coupon container's top padding drops from 10dp to 0
                        // while the other sides stay at 10dp.
                        contentContainer.setPadding((int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10), 0,
                                (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10),
                                (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10));
                        // 埋点
                        Map<String, String> trackParams = new HashMap<>(1);
                        // moreType codes used by the handlers: "6" coupon, "0" flash sale, "1"
                        // group buy, "2" bargain, "3" limit promotion, "4" full promotion, "5"
                        // package promotion.
                        trackParams.put("moreType", "6");
                        WDUT.commitClickEvent("shop_tab_activity_more", trackParams);
                    }
                });
                break;
            case TYPE_SECKILL:
                seeMoreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feed.showAll = true;
                        int index = contentContainer.getChildCount() - 1;
                        contentContainer.removeViewAt(index); // 删除更多按钮
                        for (int i = defaultItemShowCount; i < feed.feedDOList.size(); i++) {
                            if (i >= MAX_ITEMS_SHOWN) {
                                break;
                            }
                            // Expanded flash-sale entries track sale type "0", while entries from
                            // the first bind track an empty string.
                            addIfPresent(contentContainer, createSeckillView(feed.feedDOList.get(i), "0"));
                        }

                        // 埋点
                        Map<String, String> trackParams = new HashMap<>(1);
                        trackParams.put("moreType", "0");
                        WDUT.commitClickEvent("shop_tab_activity_more", trackParams);
                    }
                });
                break;
            case TYPE_GROUP_BUY:
                seeMoreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feed.showAll = true;
                        int index = contentContainer.getChildCount() - 1;
                        contentContainer.removeViewAt(index); // 删除更多按钮
                        for (int i = defaultItemShowCount; i < feed.feedDOList.size(); i++) {
                            if (i >= MAX_ITEMS_SHOWN) {
                                break;
                            }
                            addIfPresent(contentContainer, createGroupBuyView(feed.feedDOList.get(i)));
                        }

                        // 埋点
                        Map<String, String> trackParams = new HashMap<>(1);
                        trackParams.put("moreType", "1");
                        WDUT.commitClickEvent("shop_tab_activity_more", trackParams);
                    }
                });
                break;
            case TYPE_BARGAIN:
                seeMoreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feed.showAll = true;
                        int index = contentContainer.getChildCount() - 1;
                        contentContainer.removeViewAt(index); // 删除更多按钮
                        for (int i = defaultItemShowCount; i < feed.feedDOList.size(); i++) {
                            if (i >= MAX_ITEMS_SHOWN) {
                                break;
                            }
                            addIfPresent(contentContainer, createSeckillView(feed.feedDOList.get(i), "2"));
                        }

                        // 埋点
                        Map<String, String> trackParams = new HashMap<>(1);
                        trackParams.put("moreType", "2");
                        WDUT.commitClickEvent("shop_tab_activity_more", trackParams);
                    }
                });
                break;
            case TYPE_LIMIT_PROMOTION:
                seeMoreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feed.showAll = true;
                        int index = contentContainer.getChildCount() - 1;
                        contentContainer.removeViewAt(index); // 删除更多按钮
                        for (int i = defaultItemShowCount; i < feed.feedDOList.size(); i++) {
                            if (i >= MAX_ITEMS_SHOWN) {
                                break;
                            }
                            addIfPresent(contentContainer, createDiscountView(feed.feedDOList.get(i)));
                        }

                        // 埋点
                        Map<String, String> trackParams = new HashMap<>(1);
                        trackParams.put("moreType", "3");
                        WDUT.commitClickEvent("shop_tab_activity_more", trackParams);
                    }
                });
                break;
            case TYPE_FULL_PROMOTION:
                seeMoreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feed.showAll = true;
                        int index = contentContainer.getChildCount() - 1;
                        contentContainer.removeViewAt(index); // 删除更多按钮
                        for (int i = defaultItemShowCount; i < feed.feedDOList.size(); i++) {
                            if (i >= MAX_ITEMS_SHOWN) {
                                break;
                            }
                            addIfPresent(contentContainer, createFullPromotionView(feed.feedDOList.get(i)));
                        }

                        // 埋点
                        Map<String, String> trackParams = new HashMap<>(1);
                        trackParams.put("moreType", "4");
                        WDUT.commitClickEvent("shop_tab_activity_more", trackParams);
                    }
                });
                break;
            case TYPE_PACKAGE_PROMOTION:
                seeMoreView.findViewById(R.id.see_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feed.showAll = true;
                        int index = contentContainer.getChildCount() - 1;
                        contentContainer.removeViewAt(index); // 删除更多按钮
                        for (int i = defaultItemShowCount; i < feed.feedDOList.size(); i++) {
                            if (i >= MAX_ITEMS_SHOWN) {
                                break;
                            }
                            addIfPresent(contentContainer, createFullCutView(feed.feedDOList.get(i)));
                        }

                        // 埋点
                        Map<String, String> trackParams = new HashMap<>(1);
                        trackParams.put("moreType", "5");
                        WDUT.commitClickEvent("shop_tab_activity_more", trackParams);
                    }
                });
                break;
            default:
                break;
        }

        return seeMoreView;
    }

    /**
     * 生成优惠券view
     */
    private View createCouponView(LinearLayout contentContainer, final FeedItem.BaseItemInfo info) {
        if (info == null || info.extendInfoMap == null) {
            return null;
        }
        final LinearLayout couponView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_coupon_layout, contentContainer, false);
        return bindCouponView(couponView, info);
    }

    /**
     * Binds or re-binds a coupon view from info. The fetch callback calls it again on the same
     * view after changing info, so every property it sets is set in every branch. There are three
     * states. couponStatus 2 is disabled. limit different from already is claimable and shows the
     * count. Anything else, the limit reached, is disabled.
     */
    private View bindCouponView(final LinearLayout couponView, final FeedItem.BaseItemInfo info) {
        TextView priceTv = couponView.findViewById(R.id.price_tv);
        ImageView newCustomerImg = couponView.findViewById(R.id.new_customer_img);
        TextView descTv = couponView.findViewById(R.id.full_info);
        TextView timeTv = couponView.findViewById(R.id.validity_time_tv);
        TextView goBtn = couponView.findViewById(R.id.receive_btn);
        TextView limitNumTv = couponView.findViewById(R.id.limit_num_tv);
        if (info.couponStatus == 2) {
            couponView.setBackgroundResource(R.drawable.wdb_shop_useless_coupon);
            descTv.setTextColor(Color.parseColor(""));
            goBtn.setBackgroundResource(R.drawable.wdb_shop_bg_received_btn);
            goBtn.setText("");
            limitNumTv.setVisibility(View.GONE);
            // A disabled view does not perform clicks. The fetch listener below therefore only
            // runs while the coupon is claimable.
            couponView.setEnabled(false);
        } else if (info.extendInfoMap.limit != info.extendInfoMap.already) {
            couponView.setBackgroundResource(R.drawable.wdb_shop_useful_coupon);
            descTv.setTextColor(Color.parseColor(""));
            goBtn.setBackgroundResource(R.drawable.wdb_shop_bg_go_btn);
            goBtn.setText("");
            limitNumTv.setVisibility(View.VISIBLE);
            if (info.extendInfoMap.limit == 1) {
                limitNumTv.setText(String.format("", info.extendInfoMap.limit));
            } else {
                limitNumTv.setText(String.format("", info.extendInfoMap.already, info.extendInfoMap.limit));
            }
            couponView.setEnabled(true);
        } else {
            couponView.setBackgroundResource(R.drawable.wdb_shop_useless_coupon);
            descTv.setTextColor(Color.parseColor(""));
            goBtn.setBackgroundResource(R.drawable.wdb_shop_bg_received_btn);
            goBtn.setText("");
            limitNumTv.setVisibility(View.GONE);
            couponView.setEnabled(false);
        }

        if ("new_customer_coupon".equals(info.feedType)) {
            newCustomerImg.setVisibility(View.VISIBLE);
        } else {
            newCustomerImg.setVisibility(View.GONE);
        }
        // reduce and full are in hundredths; for example, a reduce of 500 is passed to
        // getPriceString as 5.0.
        priceTv.setText(PriceUtil.getPriceString((info.extendInfoMap.reduce / 100.0)));
        descTv.setText(String.format("", PriceUtil.getPriceString((info.extendInfoMap.full / 100.0))));

        // Start and end are epoch milliseconds, formatted in the device's default time zone and
        // joined with a hyphen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String start = sdf.format(info.activityStartTime);
        String end = sdf.format(info.activityEndTime);
        timeTv.setText(new StringBuilder(start).append("-").append(end).toString());
        couponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLogin reports the user is not logged in, nothing is tracked and no
                // request is sent.
                boolean isLogin = LoginHelper.checkLogin(v.getContext(), null);
                if (!isLogin) {
                    return;
                }
                Map<String, String> trackParams = new HashMap<>(2);
                if ("new_customer_coupon".equals(info.feedType)) {
                    // couponType "0" marks a new-customer coupon and "1" any other coupon. The
                    // same feedType check also controls the new-customer badge above.
                    trackParams.put("couponType", "0");
                } else {
                    trackParams.put("couponType", "1");
                }
                trackParams.put("couponId", info.bizId);
                WDUT.commitClickEvent("shop_tab_activity_coupon", trackParams);

                // The coupon is identified by the entry's bizId together with the adapter's
                // shopId.
                FetchShopCouponRequest request = new FetchShopCouponRequest();
                request.couponId = info.bizId;
                request.shopId = shopId;

                ThorServices.getShopService().fetchShopCoupon(request, new BaseShopThorCallback() {
                    @Override
                    public void onThorSuccess(ThorStatus status, Object o) {
                        handleCouponResponse(status, (FetchCouponResponse) o);
                    }

                    public void handleCouponResponse(ThorStatus status, FetchCouponResponse r) {
                        if (r == null) {
                            return;
                        }

                        // Statuses 0 and 1 count as a successful claim: already is incremented and
                        // the view is re-bound. Status 2 marks the coupon unusable and re-binds it
                        // disabled. Any other status, or a null response, leaves the view
                        // unchanged.
                        if (r.buyerCouponStatus == 0 || r.buyerCouponStatus == 1) {
                            ToastManager.appDefaultToast(mContext, "");

                            info.extendInfoMap.already += 1;
                            bindCouponView(couponView, info);
                        } else if (r.buyerCouponStatus == 2) {
                            ToastManager.appDefaultToast(mContext, "");

                            info.couponStatus = 2;
                            bindCouponView(couponView, info);
                        }
                    }

                    @Override
                    public void onThorFailure(ThorException e) {
                        // A failed request shows the exception description as a toast and leaves
                        // the coupon state untouched.
                        ToastManager.appDefaultToast(mContext, e.getDescription());
                    }
                });
            }
        });
        // translationZ exists only from API 21. On older versions the coupon keeps the default
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            couponView.setTranslationZ(100);
        }
        return couponView;
    }

    /**
     * Holds the title text and the content container that every list-style type fills. It is also
     * used for N-promotion, which adds a single entry.
     */
    public static class FeedTitleViewHolder extends BaseViewHolder {
        public TextView titleText;
        public LinearLayout contentLayout;

        public FeedTitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_tv);
            contentLayout = itemView.findViewById(R.id.content_ll);
        }
    }

    /**
     * Caches the views of the shop-gold layout, looked up once when the holder is created.
     */
    public static class ShopGoldViewHolder extends BaseViewHolder {
        public LinearLayout loginLayout;
        public WdImageView logoImage;
        public TextView nameText;
        public TextView goldNumText;
        public TextView enterText;

        public ShopGoldViewHolder(View itemView) {
            super(itemView);
            loginLayout = itemView.findViewById(R.id.login_ll);
            logoImage = itemView.findViewById(R.id.logo_img);
            nameText = itemView.findViewById(R.id.name_tv);
            goldNumText = itemView.findViewById(R.id.gold_num);
            enterText = itemView.findViewById(R.id.enter_tv);
        }
    }

    /**
     * cardView is the item root, so the click listener set in bindFeedItem covers the whole card.
     */
    public static class DrawCardViewHolder extends BaseViewHolder {
        public WdImageView contentImage;

        public View cardView;

        public DrawCardViewHolder(View itemView) {
            super(itemView);
            contentImage = itemView.findViewById(R.id.content_img);
            cardView = itemView;
        }
    }

    /**
     * The fields are package-private and read directly by bindMemberSystem. The lookups happen
     * once per holder, not on every bind.
     */
    public static class MemberSystemViewHolder extends BaseViewHolder {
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

        public MemberSystemViewHolder(View itemView) {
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
     * Besides returning the type, this writes it into feed.type, and bindFeedItem switches on that
     * field later. An unrecognised feedType returns whatever value feed.type already holds.
     */
    @Override
    protected int getDefItemViewType(int position) {
        FeedItem feed = mData.get(position);
        setItemTypeFromFeedType(feed);
        return feed.type;
    }

    /**
     * Each type is paired with a holder class, and bindFeedItem casts to that class. Several list
     * types share the common layout. Any type not listed returns null.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_COUPON:
                return new FeedTitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_coupon_root_layout, parent, false));
            case TYPE_SECKILL:
            case TYPE_GROUP_BUY:
            case TYPE_BARGAIN:
            case TYPE_LIMIT_PROMOTION:
                return new FeedTitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_common_layout, parent, false));
            case TYPE_FULL_PROMOTION:
                return new FeedTitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_full_promotion_item_layout, parent, false));
            case TYPE_PACKAGE_PROMOTION:
                return new FeedTitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_common_layout, parent, false));
            case TYPE_LUCKY_DRAW:
                return new DrawCardViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_draw_card_layout, parent, false));
            case TYPE_SHOP_GOLD:
                return new ShopGoldViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_shop_gold_layout, parent, false));
            case TYPE_MEMBER_SYSTEM:
                return new MemberSystemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_member_system, parent, false));
            case TYPE_N_PROMOTION:
                return new FeedTitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_activity_n_promotion_common_layout, parent, false));
        }

        return null;
    }
}
