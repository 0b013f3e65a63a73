/*
 * Binds a follow-feed card: it looks up the shared views and leaves the card body to subclasses
 * through createContentView and bindContent. It then fills the price, shop row, quoted
 * description, tag badge and follow button, each chosen by the numeric item type of the bound
 * bean. Taps are routed by the same item type to an image preview, goods detail, shop page, buyer
 * tip or activity page, with a tracking event sent along the way. bindViews must run before
 * bindItem, since bindItem writes into the views it found. The listeners created in bindViews read
 * the inherited data field when they fire, so they always act on the item currently bound.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.model.DiscountAndUpdateFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.model.FeedAutoRecShopContent;
import com.jalnelix.android.wdb.follow.model.FeedMarketActivityBean;
import com.jalnelix.android.wdb.follow.model.FeedMarketPromotionInfo;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.model.FollowBuyerTipCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowGuessLikeBean;
import com.jalnelix.android.wdb.follow.model.FollowImageVideoPreInfo;
import com.jalnelix.android.wdb.follow.model.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.jalnelix.android.wdb.follow.util.FeedCardUtil;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.CenteredImageSpan;
import com.jalnelix.android.wdb.follow.view.FollowFlowCollectBtn;
import com.jalnelix.android.wdb.follow.view.FollowMessageCollectBtn;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import melrelor.feed.FeedCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡片底层viewHolder
 */
public abstract class FollowCardViewHolder2 extends BaseFeedViewHolder<BaseFollowCardFeedBean> {

    /**
     * Container passed to createContentView, so each subclass builds its card-specific body inside
     * it.
     */
    protected ViewGroup headerLayout;   // 卡片内容布局

    /**
     * Shown only for item types 6, 103, 84 and 502 (see hasTagType); hidden for every other type.
     */
    protected ViewGroup tagLayout;      // tag内容控件
    protected TextView tagText;         // tag标题
    /**
     * Made visible only when getTagDescText returns non-empty text; otherwise it is gone but still
     * receives the empty text.
     */
    protected TextView tagDescText;     // 活动标示
    /**
     * Shows the quote-prefixed text from getDescContent and is hidden when that text is empty.
     */
    protected TextView descText;        // 描述内容

    protected TextView itemNameText;    // 商品名称
    protected TextView itemPriceText;   // 价格
    /**
     * Visible only when the commodity is priced in points; updatePriceInfo hides it in every other
     * case.
     */
    protected TextView itemPointText;   // 积分
    protected WDImageView shopIconView;
    /**
     * Hidden when the viewer is the author. Otherwise it works in shop-collect mode, or in
     * user-follow mode for item type 101.
     */
    protected FollowFlowCollectBtn collectBtn;
    protected TextView shopNameText;

    /**
     * Toggled together with shopInfoLayout, so the line never shows without the shop row.
     */
    protected View divideLine;
    protected ViewGroup shopInfoLayout;  // 商铺信息
    /**
     * Whole-card tap target; its listener dispatches through onCardClick by item type.
     */
    protected ViewGroup cardLayout;

    /**
     * Created once per holder and reused for every bound item, so its callback works on whatever
     * data holds when the user taps.
     */
    protected FollowMessageCollectBtn.CollectListener collectListener;
    protected View.OnClickListener shopClickListener;
    protected View.OnClickListener cardClickListener;

    public FollowCardViewHolder2(View view) {
        super(view);
    }

    @Override
    public void bindViews(View view) {
        // Every lookup is done once here and cached in fields, so bindItem can update views
        // without searching the tree again.
        headerLayout = view.findViewById(R.id.card_header_layout);

        tagLayout = view.findViewById(R.id.tag_layout);
        tagText = view.findViewById(R.id.tv_tag);
        tagDescText = view.findViewById(R.id.tv_tag_desc);
        descText = view.findViewById(R.id.feed_desc);

        itemNameText = view.findViewById(R.id.item_name);
        itemPriceText = view.findViewById(R.id.item_price);
        itemPointText = view.findViewById(R.id.item_point);
        shopIconView = view.findViewById(R.id.shop_icon);
        collectBtn = view.findViewById(R.id.collect_btn);
        shopNameText = view.findViewById(R.id.shop_name);

        divideLine = view.findViewById(R.id.divide_line);
        shopInfoLayout = view.findViewById(R.id.shop_info_layout);
        cardLayout = view.findViewById(R.id.card_layout);

        // Must come after headerLayout is assigned, because the subclass inflates its content into
        // that container; the returned view is not kept.
        createContentView(headerLayout);

        collectListener = new FollowMessageCollectBtn.CollectListener() {
            @Override
            public void onCollectChanged(boolean isCollectShop) {
                // Writes the new state into the bean so a later rebind of this item shows the
                // button in the state the user left it. The same flag is written in shop mode and
                // user-follow mode alike.
                data.currentUserInfo.isCollectShop = isCollectShop ? 1 : 0;
                NullMap<String, String> params = FeedTrackParams.buildFeedParams(data, data.getUTPosition());
                // followType is "0" when the change ended collected and "1" when it ended
                // uncollected, e.g. a tap that collects sends "0".
                params.put("followType", isCollectShop ? "0" : "1");
                WDUT.commitClickEvent("feedcard_follow", params);
                // Broadcasts the shop id and new state under the "shop_collect_from_Shop" key so
                // other listeners of the messager can update too.
                WDMessager.getInstance().post("shop_collect_from_Shop", FeedCardUtil.buildSyveVanEvent(data.authorInfo.shopId, isCollectShop));

            }

            @Override
            public void onCollectStart(boolean isCollectShop) {

            }

            @Override
            public void onCollectEnd(boolean isCollectShop) {

            }
        };

        cardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardClick();
            }
        };
        // Listener objects are assigned once here; the per-item logic lives in onCardClick and
        // onShopClick, which read data at tap time.
        cardLayout.setOnClickListener(cardClickListener);

        shopClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShopClick();
            }
        };
        shopInfoLayout.setOnClickListener(shopClickListener);

    }

    @Override
    public void bindItem(int position, View view, ViewGroup parent, BaseFollowCardFeedBean item, FeedCallback callback) {
        // The superclass call runs first; the subclass body and then the shared sections are bound
        // after it, in this order.
        super.bindItem(position, view, parent, item, callback);

        bindContent();
        // updatePriceInfo and updateDescription both call getDescContent, so the description text
        // is built twice for each bind.
        updatePriceInfo();
        updateShopInfo();
        updateDescription();
        updateTagView();
        updateCollectButton();
    }

    public void updateCollectButton() {
        // With no author info the method returns without touching the button, so it keeps the
        // visibility and state from the previous item bound to this holder.
        if (data.authorInfo == null) {
            return;
        }
        if (isAuthorSelf()) {
            collectBtn.setVisibility(View.GONE);
        } else {
            collectBtn.setVisibility(View.VISIBLE);
            // The target carries both the shop id and the author id; the mode chosen below decides
            // which one the button acts on.
            FollowMessageCollectBtn.CollectTarget target = FollowMessageCollectBtn.CollectTarget.create(data.authorInfo.shopId, data.authorInfo.authorId);
            // Shop mode reflects isCollected(); the user-follow mode used for type 101 reflects
            // isFollowUser().
            if (isCollectType()) {
                collectBtn.setShopMode(true)
                        .setCallbacks(collectListener, target)
                        .setCollected(data.currentUserInfo.isCollected());
            } else {
                collectBtn.setShopMode(false)
                        .setCallbacks(collectListener, target)
                        .setCollected(data.currentUserInfo.isFollowUser());
            }
        }
    }

    private void updatePriceInfo() {
        // Types 6 and 103 never show name, price or points here; every other type shows them only
        // when getCommodity finds a commodity.
        if (!hasPrice()) {
            itemNameText.setVisibility(View.GONE);
            itemPriceText.setVisibility(View.GONE);
            itemPointText.setVisibility(View.GONE);
            return;
        }

        FollowCommodityBean commodity = getCommodity();
        // getCommodity returns null for unlisted types and for any exception it caught, e.g. an
        // empty item list, so both cases hide the three views.
        if (FollowCommonUtil.isNull(commodity)) {
            itemNameText.setVisibility(View.GONE);
            itemPriceText.setVisibility(View.GONE);
            itemPointText.setVisibility(View.GONE);
            return;
        }

        itemNameText.setVisibility(View.VISIBLE);
        itemPriceText.setVisibility(View.VISIBLE);
        itemPointText.setVisibility(View.VISIBLE);

        // getDescContent returns "" when there is no description, so the name gets black00 when it
        // stands alone and black01 when a description is shown above it.
        if (FollowCommonUtil.isStringEmpty(getDescContent().toString())) {
            itemNameText.setTextColor(context.getResources().getColor(R.color.wdb_follow_black00));
        } else {
            itemNameText.setTextColor(context.getResources().getColor(R.color.wdb_follow_black01));
        }

        itemNameText.setText(commodity.getItemName());
        String priceUnit = context.getString(R.string.wdb_follow_rmb);
        String price;
        if (commodity.checkIsPointPrice()) {
            itemPointText.setVisibility(View.VISIBLE);
            // Builds e.g. "+120积分": with length 6 the span covers indexes 1 to 4, so only "120" is
            // bold at 12dp while the plus sign and the two-character suffix stay plain.
            String pointText = "+" + commodity.itemPoint + "积分";
            SpannableString pointSpString = new SpannableString(pointText);
            pointSpString.setSpan(new StyleSpan(Typeface.BOLD), 1, pointSpString.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int size = AppUtil.DensityUtil.dip2px(context, 12);
            pointSpString.setSpan(new AbsoluteSizeSpan(size), 1, pointSpString.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            itemPointText.setText(pointSpString);
            // For point-priced goods the price line shows the cash part from getPointPriceFormat,
            // next to the points line.
            price = commodity.getPointPriceFormat();
        } else {
            price = commodity.getItemPriceFormat();
            itemPointText.setVisibility(View.GONE);
        }
        if (!FollowCommonUtil.isStringEmpty(price)) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // price must be a numeric string for BigDecimal. stripTrailingZeros plus toPlainString
            // turns "12.50" into "12.5" and "10.00" into "10" rather than "1E+1", and the result
            // is prefixed with the currency unit string.
            sb.append(priceUnit).append(new BigDecimal(price).stripTrailingZeros().toPlainString());
            itemPriceText.setText(sb);
            itemPriceText.setVisibility(View.VISIBLE);
        } else {
            itemPriceText.setVisibility(View.GONE);
        }
    }

    private void updateShopInfo() {
        // isShopInfoVisible hides the row for type 84 and whenever authorInfo is null, which also
        // protects the authorInfo reads below.
        if (isShopInfoVisible()) {
            shopInfoLayout.setVisibility(View.VISIBLE);
            divideLine.setVisibility(View.VISIBLE);
            shopIconView.load(data.authorInfo.authorLogo);
            shopNameText.setText(data.authorInfo.authorName);
        } else {
            shopInfoLayout.setVisibility(View.GONE);
            divideLine.setVisibility(View.GONE);
        }
    }

    private void updateDescription() {
        CharSequence desc = getDescContent();
        // An empty result from getDescContent hides the view; otherwise the spannable with its
        // quote icon is set as is.
        if (FollowCommonUtil.isStringEmpty(desc.toString())) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(desc);
        }
    }

    private void updateTagView() {
        if (hasTagType()) {
            tagLayout.setVisibility(View.VISIBLE);
            tagText.setText(getTagText());
            tagText.setBackground(createTagBackground());
            String tagDesc = getTagDescText();
            // Visibility follows the description text: for type 6 with count 3 the label "3件"
            // shows, and with count 1 it is hidden.
            tagDescText.setVisibility(!FollowCommonUtil.isStringEmpty(tagDesc) ? View.VISIBLE : View.GONE);
            tagDescText.setText(tagDesc);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    private boolean hasTagType() {
        // The same four type codes decide the label in getTagText and the colours in
        // createTagBackground.
        return (data.getItemType() == 6 || data.getItemType() == 103 || data.getItemType() == 84 || data.getItemType() == 502);
    }

    private String getTagText() {
        // Types 84 and 502 share the same label; any other type gets "", though updateTagView only
        // calls this for the four tag types.
        String text = "";
        if (data.getItemType() == 6) {
            text = "上新";
        } else if (data.getItemType() == 103) {
            text = "优惠";
        } else if (data.getItemType() == 84) {
            text = "推荐";
        } else if (data.getItemType() == 502) {
            text = "推荐";
        }
        return text;
    }

    private String getTagDescText() {
        // Only types 6 and 103 produce text; any exception, such as a failed cast or a null feed,
        // is printed and gives "".
        try {
            String tagDesc = "";
            if (data.getItemType() == 6) {
                VapDiscountAndUpdateFeedFlowBean vapDiscFeedFlowBean = ((DiscountAndUpdateFeedFlowBeanVap) data).getFeed();
                int count = vapDiscFeedFlowBean.newItemCount;
                // A single new item gives no count: 1 gives "", 4 gives "4件".
                tagDesc = (count > 1) ? (count + "件") : "";
            } else if (data.getItemType() == 103) {
                FeedMarketActivityBean activityBean = (FeedMarketActivityBean) data;
                // A shop-wide activity shows "全店" in place of an item count; otherwise the count
                // follows the same more-than-one rule as type 6.
                if (activityBean.getFeed().getActivityInfo().isShopActivity()) {
                    tagDesc = "全店";
                } else {
                    int activityItemCount = activityBean.getFeed().getActivityInfo().getItemCount();
                    tagDesc = (activityItemCount > 1) ? (activityItemCount + "件") : "";
                }
            }
            return tagDesc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private Drawable createTagBackground() {
        // A new drawable is built on every bind, so the corner radius and colours never leak from
        // one item to the next.
        GradientDrawable bg = new GradientDrawable();
        // A 6dp radius is converted to pixels with the application context rather than the
        // holder's context.
        float r = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6);
        bg.setCornerRadius(r);
        // Type 6 gets a solid fill; 103, and 84 with 502, get top-to-bottom two-colour gradients;
        // other types get an uncoloured rounded shape.
        if (data.getItemType() == 6) {
            bg.setColor(Color.parseColor("#55D0AE"));
        } else if (data.getItemType() == 103) {
            bg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            bg.setColors(new int[]{Color.parseColor("#FF5627"), Color.parseColor("#FF4333")});
        } else if (data.getItemType() == 84 || data.getItemType() == 502) {
            bg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            bg.setColors(new int[]{Color.parseColor("#7DA4F2"), Color.parseColor("#6696F5")});
        }

        return bg;
    }

    private CharSequence getDescContent() {
        String content = "";
        // Each case takes the raw text from its own bean type. Unlisted types keep "", which
        // buildQuotedText returns unchanged, and exceptions here are not caught but reach
        // bindItem.
        switch (data.getItemType()) {
            case 0:
                // getFeedAs only fixes the generic type, so the cast to VapFlowFeedBean is what
                // checks the feed's runtime class.
                content = ((VapFlowFeedBean) getFeedAs(ReferenceFeedFlowBeanVap.class, data).getFeed()).feedContent;
                break;
            case 6:
                VapDiscountAndUpdateFeedFlowBean vapDiscFeedFlowBean = getFeedAs(DiscountAndUpdateFeedFlowBeanVap.class, data).getFeed();
                int count = vapDiscFeedFlowBean.newItemCount;
                // Always builds text for type 6, even when the count is 0 or 1, e.g.
                // "小店刚上新1件，进店看看".
                content = "小店刚上新" + count + "件，进店看看";
                break;
            case 47:
            case 61:
                FeedVideoBeanVap vapFeedVideoBean = (FeedVideoBeanVap) data;
                FeedVideoBeanVap.VideoContent videoContent = vapFeedVideoBean.getFeed();
                content = videoContent.feedContent;
                break;
            case 66:
            case 101:
                BuyerHeartFeedFlowBean.BuyerHeartFeed buyFeed = ((BuyerHeartFeedFlowBean) data).getFeed();
                BuyerHeartFeedFlowBean.BuyerHeartExper buyerExper = buyFeed.buyerExper;
                // A missing buyer experience gives "" and hides the description, rather than
                // failing on the content read.
                content = FollowCommonUtil.isNull(buyerExper) ? "" : buyerExper.content;
                break;
            case 103:
                content = "小店优惠，" + ((FeedMarketActivityBean) data).getFeed().getActivityInfo().getDesc() + "，进店看看";
                break;
            case 500:
                FeedAutoRecShopContent autoRecShopContent  = ((FollowAutoRecShopBean) data).getFeed();
                List<FeedAutoRecShopContent.FollowAutoRecItemBean> autoRecItemBeanList = autoRecShopContent.getFeedAutoItemInfoList();
                if (!FollowCommonUtil.isCollectionEmpty(autoRecItemBeanList)) {
                    // Takes the first entry that has both a base item and non-empty content, the
                    // same rule getCommodity and onCardClick use, so text, commodity and tap
                    // target come from one entry.
                    for (FeedAutoRecShopContent.FollowAutoRecItemBean bean : autoRecItemBeanList) {
                        if (!FollowCommonUtil.isNull(bean.getBaseItem())
                                && !FollowCommonUtil.isStringEmpty(bean.getContent())) {
                            content = bean.getContent();
                            break;
                        }
                    }
                }
                break;
            case 502:
                BuyerHeartFeedFlowBean.BuyerHeartFeed heartFeed = ((BuyerHeartFeedFlowBean) data).getFeed();
                BuyerHeartFeedFlowBean.BuyerHeartExper heartExper = heartFeed.buyerExper;
                content = FollowCommonUtil.isNull(heartExper) ? "" : heartExper.content;
                break;
        }
        return buildQuotedText(content);
    }

    /**
     * 在文本前添加"图 "前缀，并将首字符替换为引号图标
     *
     * @param desc 描述内容
     * @return 增加前缀的text, 或是空字符串
     */
    private CharSequence buildQuotedText(String desc) {
        if (FollowCommonUtil.isStringEmpty(desc)) {
            return "";
        }
        // The bounds are set to the drawable's intrinsic size before it goes into the span, so the
        // icon is drawn at its natural size.
        Drawable drawable = context.getResources().getDrawable(R.drawable.wdb_follow_ic_quote);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
        StringBuilder sb = new StringBuilder();
        // The first character of the two-character prefix is a placeholder that the image span
        // covers, and the space stays as a gap between icon and text.
        sb.append("图 ").append(desc);
        SpannableString spannableString = new SpannableString(sb);
        // The span covers index 0 only, so the description itself keeps its normal text styling.
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Picks the commodity shown and opened for the current item type; any exception, e.g. get(0)
     * on an empty list for type 6 or 84, is printed and gives null.
     */
    protected FollowCommodityBean getCommodity() {
        FollowCommodityBean res = null;
        try {
            switch (data.getItemType()) {
                case 0:
                    ReferenceFeedFlowBeanVap vapFlowFeedBean = (ReferenceFeedFlowBeanVap) getFeedAs(ReferenceFeedFlowBeanVap.class, data);
                    res = vapFlowFeedBean.getFeed().itemInfo;
                    break;
                case 6:
                    DiscountAndUpdateFeedFlowBeanVap vapDiscFeedFlowBean = (DiscountAndUpdateFeedFlowBeanVap) getFeedAs(DiscountAndUpdateFeedFlowBeanVap.class, data);
                    // Types 6 and 84 use the first entry of their item lists; type 103 checks for
                    // an empty list and returns null instead of throwing.
                    res = vapDiscFeedFlowBean.getFeed().items.get(0);
                    break;
                case 47:
                case 61:
                    FeedVideoBeanVap vapFeedVideoBean = (FeedVideoBeanVap) data;
                    FeedVideoBeanVap.VideoContent videoContent = vapFeedVideoBean.getFeed();
                    res = videoContent.itemInfo;
                    break;
                case 66:
                case 101:
                    BuyerHeartFeedFlowBean.BuyerHeartFeed buyFeed = ((BuyerHeartFeedFlowBean) data).getFeed();
                    res = buyFeed.itemInfo;
                    break;
                case 84:
                    FollowGuessLikeBean.FollowGuessLikeFeed guessLikeFlowFeed = ((FollowGuessLikeBean) data).getFeed();
                    res = guessLikeFlowFeed.topItems.get(0);
                    break;
                case 103:
                    FeedMarketActivityBean.FeedMarketActivityFeed feedMarketActivityFeed = ((FeedMarketActivityBean) data).getFeed();
                    FeedMarketPromotionInfo marketPromotionInfo = feedMarketActivityFeed.getActivityInfo();
                    List<FollowCommodityBean> commodityList = marketPromotionInfo.getItemList();
                    if (FollowCommonUtil.isCollectionEmpty(commodityList)) {
                        res = null;
                    } else {
                        res = commodityList.get(0);
                    }
                    break;
                case 500:
                    FeedAutoRecShopContent autoRecShopContent  = ((FollowAutoRecShopBean) data).getFeed();
                    List<FeedAutoRecShopContent.FollowAutoRecItemBean> autoRecItemBeanList = autoRecShopContent.getFeedAutoItemInfoList();
                    // This loop has no empty check; a null list throws, which the catch below
                    // turns into a null result.
                    for (FeedAutoRecShopContent.FollowAutoRecItemBean bean : autoRecItemBeanList) {
                        if (!FollowCommonUtil.isNull(bean.getBaseItem())
                                && !FollowCommonUtil.isStringEmpty(bean.getContent())) {
                            res = bean.getBaseItem();
                            break;
                        }
                    }
                    break;
                case 502:
                    BuyerHeartFeedFlowBean.BuyerHeartFeed heartFeed = ((BuyerHeartFeedFlowBean) data).getFeed();
                    res = heartFeed.itemInfo;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Called once from bindViews with headerLayout; subclasses build the card body there.
     */
    abstract View createContentView(ViewGroup parent);

    /**
     * clazz only fixes the type parameter. The cast is unchecked, so a bean of another class fails
     * with ClassCastException where the caller uses the result.
     */
    protected <C extends BaseFollowCardFeedBean> C getFeedAs(Class<C> clazz, BaseFollowCardFeedBean data) {
        return (C) data;
    }

    /**
     * Called from bindItem before the shared price, shop, description, tag and button sections are
     * updated.
     */
    abstract void bindContent();

    /**
     * 是否可以显示商品信息
     */
    private boolean hasPrice() {
        return data.getItemType() != 6 && data.getItemType() != 103;
    }

    /**
     * 是否显示店铺信息
     */
    private boolean isShopInfoVisible() {
        return data.getItemType() != 84 && data.authorInfo != null;
    }

    private boolean isCollectType() {
        // Type 101 is the only type treated as a user follow; it also makes onShopClick open the
        // buyer profile instead of the shop.
        return data.getItemType() != 101;
    }

    private boolean isAuthorSelf() {
        // With no author info the viewer is never treated as the author.
        if (data.authorInfo == null) {
            return false;
        }
        return data.isAuthor();
    }

    private void onCardClick() {
        // Dispatches by item type. Any exception, including openGoodsDetail receiving a null
        // commodity, is printed and the tap does nothing.
        if (FollowCommonUtil.isNull(data)) {
            return;
        }
        try {
            switch (data.getItemType()) {
                case 0:
                    openImagePreview();
                    break;
                case 6:
                    DiscountAndUpdateFeedFlowBeanVap vapDiscFeedFlowBean = (DiscountAndUpdateFeedFlowBeanVap) getFeedAs(DiscountAndUpdateFeedFlowBeanVap.class, data);
                    // Type 6 with more than one new item opens the shop's feed list; with exactly
                    // one it opens that item's detail page.
                    if (vapDiscFeedFlowBean.getFeed().items.size() > 1) {
                        openShopFeedList();
                    } else {
                        openGoodsDetail(getCommodity());
                    }
                    break;
                case 47:
                case 61:
                    // Video types do nothing here unless a subclass overrides onBlankAction.
                    onBlankAction();
                    break;
                case 66:
                    BuyerHeartFeedFlowBean.BuyerHeartFeed heartFeed = ((BuyerHeartFeedFlowBean) getFeedAs(BuyerHeartFeedFlowBean.class, data)).getFeed();
                    openBuyerTip(String.valueOf(heartFeed.buyerExper.id), getCommodity());
                    break;
                case 84:
                    FollowGuessLikeBean.FollowGuessLikeFeed guessLikeFlowFeed = ((FollowGuessLikeBean) getFeedAs(FollowGuessLikeBean.class, data)).getFeed();
                    FollowBuyerTipCommodityBean tipCommodityBean = guessLikeFlowFeed.topItems.get(0);
                    // An experience id of 0 means there is no buyer tip, so the goods page opens;
                    // any other id opens the tip for that item.
                    if (tipCommodityBean.getExperienceId() == 0) {
                        openGoodsDetail(tipCommodityBean);
                    } else {
                        openBuyerTip(String.valueOf(tipCommodityBean.getExperienceId()), tipCommodityBean);
                    }
                    break;
                case 101:
                    BuyerHeartFeedFlowBean.BuyerHeartFeed heartFeed1 = ((BuyerHeartFeedFlowBean) getFeedAs(BuyerHeartFeedFlowBean.class, data)).getFeed();
                    openBuyerTip(String.valueOf(heartFeed1.buyerExper.id), getCommodity());
                    break;
                case 103:
                    FeedMarketActivityBean.FeedMarketActivityFeed feedMarketActivityFeed = ((FeedMarketActivityBean) getFeedAs(FeedMarketActivityBean.class, data)).getFeed();
                    FeedMarketPromotionInfo marketPromotionInfo = feedMarketActivityFeed.getActivityInfo();
                    // Checked in order: a shop-wide activity opens the shop, a single-item view
                    // opens the first item's detail, and anything else opens the activity's
                    // redirect page.
                    if (marketPromotionInfo.isShopActivity()) {
                        openShopDetail();
                    } else {
                        if (marketPromotionInfo.isShowSingleItemView()) {
                            openGoodsDetail(getCommodity());
                        } else {
                            openActivityPage();
                        }
                    }
                    break;
                case 500:
                    FeedAutoRecShopContent autoRecShopContent  = ((FollowAutoRecShopBean) getFeedAs(FollowAutoRecShopBean.class, data)).getFeed();
                    List<FeedAutoRecShopContent.FollowAutoRecItemBean> autoRecItemBeanList = autoRecShopContent.getFeedAutoItemInfoList();
                    for (FeedAutoRecShopContent.FollowAutoRecItemBean bean : autoRecItemBeanList) {
                        if (!FollowCommonUtil.isNull(bean.getBaseItem())
                                && !FollowCommonUtil.isStringEmpty(bean.getContent())) {
                            // Uses the first entry with a base item and content, the same one
                            // getCommodity returns, and opens its tip or its goods page.
                            if (bean.isBuyerTip()) {
                                openBuyerTip(String.valueOf(bean.getContentId()), getCommodity());
                            } else {
                                openGoodsDetail(getCommodity());
                            }
                            break;
                        }
                    }
                    break;
                case 502:
                    BuyerHeartFeedFlowBean.BuyerHeartFeed heartFeed3 = ((BuyerHeartFeedFlowBean) getFeedAs(BuyerHeartFeedFlowBean.class, data)).getFeed();
                    openBuyerTip(String.valueOf(heartFeed3.buyerExper.id), getCommodity());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onShopClick() {
        // Follows the same type split as the collect button, so tapping the shop row opens the
        // shop page, or for type 101 the buyer profile.
        if (isCollectType()) {
            openShopDetail();
        } else {
            openBuyerProfile();
        }
    }

    /**
     * Empty hook for video types 47 and 61; subclasses override it to handle card taps.
     */
    protected void onBlankAction() {

    }

    protected void openImagePreview() {
        // Exits quietly when there is no bean or feed, before any tracking event is sent.
        if (FollowCommonUtil.isNull(data) || FollowCommonUtil.isNull(data.getFeed())) {
            return;
        }

        // UT 点击埋点
        NullMap<String, String> params = FeedTrackParams.buildFeedParams(data, data.getUTPosition());
        // The click event carries the item id only when the feed is linked to a commodity.
        VapFlowFeedBean imgFeedBean = ((ReferenceFeedFlowBeanVap) getFeedAs(ReferenceFeedFlowBeanVap.class, data)).feed;
        if (imgFeedBean.itemInfo != null) {
            params.put("itemId", imgFeedBean.itemInfo.itemId);
        }
        WDUT.commitClickEvent("feedcard_pic", params);

        //传递图片大图浏览页面需要的数据
        FollowImageVideoPreInfo info = new FollowImageVideoPreInfo();
        if (imgFeedBean.itemInfo != null) {
            info.itemPrice = imgFeedBean.itemInfo.getItemPriceFormat();
            info.itemId = imgFeedBean.itemInfo.itemId;
            info.itemName = imgFeedBean.itemInfo.itemName;
            info.itemOriginalPrice = imgFeedBean.itemInfo.getItemOriginalPriceFormat();
            info.adsk = data.adsk;
            info.itemImg = imgFeedBean.itemInfo.getImgUrl();
        }

        ArrayList<String> imageUrl = new ArrayList<String>();
        // Copies every image url in feed order, and the viewer opens at the first image, index 0.
        for (int index = 0; index < ((ReferenceFeedFlowBeanVap) getFeedAs(ReferenceFeedFlowBeanVap.class, data)).feed.feedImg.size(); index++) {
            if (index < imgFeedBean.feedImg.size()) {
                imageUrl.add(imgFeedBean.feedImg.get(index).url);
            }
        }
        info.imageUrl = imageUrl;
        info.index = 0;

        // Point price and points are added only for point-priced goods, matching the card's own
        // price row.
        if (imgFeedBean.itemInfo != null && imgFeedBean.itemInfo.checkIsPointPrice()) {
            info.itemPointPrice = imgFeedBean.itemInfo.getPointPriceFormat();
            info.itemPoint = imgFeedBean.itemInfo.getGoodsPoint() + "";
        }

        // Item ids are passed only when the feed links several items.
        if (imgFeedBean.hasMultipleItem()) {
            info.itemIds = imgFeedBean.getItemIds();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("imgs", info);
        // data.authorInfo is read without a null check here; from onCardClick a null would be
        // caught there.
        bundle.putString("shopId", data.authorInfo.shopId);
        bundle.putString("utKey", "feedcard_item_detail");
        bundle.putString("spoor", data.spoor);

        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("feed_image_preview"), bundle);
    }

    protected void openGoodsDetail(FollowCommodityBean commodityBean) {
        // commodityBean must be non-null; NullMap is used for the route params, and the tracking
        // event is sent after navigation starts.
        Map<String, String> params = new NullMap<>();
        params.put("product_id", commodityBean.getItemId());
        params.put("spoor", data.spoor);
        params.put("adsk", commodityBean.getAdsk());
        WDBRoute.goodsDetail(AppUtil.getAppContext(), params);
        // UT 点击埋点
        NullMap<String, String> utParams = FeedTrackParams.buildCardParams(data);
        utParams.put("itemId", commodityBean.getItemId());
        WDUT.commitClickEvent("feedcard_pic_item", utParams);
    }

    protected void openShopFeedList() {
        // The tracking event uses getPositionKey rather than getUTPosition, and is sent before
        // routing.
        WDUT.commitClickEvent("follow_sxcx_all", FeedTrackParams.buildFeedParams(data, getPositionKey()));

        Map<String, String> params = new HashMap<>(1);
        params.put("shop_id", data.authorInfo.shopId);
        WDBRoute.feedDisDetail(context, params);
    }

    protected void openShopDetail() {
        // Returns without routing or tracking when there is no bean or author info.
        if (FollowCommonUtil.isNull(data) || FollowCommonUtil.isNull(data.authorInfo)) {
            return;
        }
        Map<String, String> params = new NullMap<>();
        params.put("shop_id", data.authorInfo.shopId);
        params.put("adsk", data.adsk);
        WDBRoute.shopDetail(AppUtil.getAppContext(), params);
        WDUT.commitClickEvent("feedcard_shop", FeedTrackParams.buildFeedParams(data, getPositionKey()));
    }

    protected void openBuyerProfile() {
        if (FollowCommonUtil.isNull(data) || FollowCommonUtil.isNull(data.authorInfo)) {
            return;
        }
        // Tracking goes first, then the profile opens with the author id and the fixed "0"
        // argument.
        WDUT.commitClickEvent("buyerfeed_buyer", FeedTrackParams.buildFeedParams(data));
        WDBRoute.personalProfile(context, data.authorInfo.authorId, "0");
    }

    protected void openActivityPage() {
        NullMap<String, String> params = FeedTrackParams.buildFeedParams(data);
        // Each value is read again through the same chain of calls; the redirect url is both
        // tracked and opened with Nav.
        params.put("activityType", String.valueOf(((FeedMarketActivityBean) getFeedAs(FeedMarketActivityBean.class, data)).getFeed().getActivityInfo().getNewType()));
        params.put("activityId", String.valueOf(((FeedMarketActivityBean) getFeedAs(FeedMarketActivityBean.class, data)).getFeed().getActivityInfo().getActivityId()));
        params.put("url", ((FeedMarketActivityBean) getFeedAs(FeedMarketActivityBean.class, data)).getFeed().getActivityInfo().getRedirectUrl());
        WDUT.commitClickEvent("feedcard_activity", params);

        Nav.from(context).toUri(((FeedMarketActivityBean) getFeedAs(FeedMarketActivityBean.class, data)).getFeed().getActivityInfo().getRedirectUrl());
    }

    protected void openBuyerTip(String buyTipId, FollowCommodityBean commodityBean) {
        // An empty id or null commodity stops the method before tracking, so no event is sent for
        // a tip that cannot open.
        if (FollowCommonUtil.isStringEmpty(buyTipId) || FollowCommonUtil.isNull(commodityBean)) {
            return;
        }

        // UT点击埋点
        NullMap<String, String> utParams = FeedTrackParams.buildFeedParams(data);
        utParams.put("contentId", buyTipId);
        WDUT.commitClickEvent("feedcard_content", utParams);

        // 跳转参数
        NullMap<String, String> params = new NullMap<>(5);
        params.put("id", buyTipId);
        params.put("itemId", commodityBean.itemId);
        params.put("type", "1");
        params.put("adsk", commodityBean.adsk);
        params.put("spoor", data.spoor);
        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("buyer_tips_feed", params));
    }
}
