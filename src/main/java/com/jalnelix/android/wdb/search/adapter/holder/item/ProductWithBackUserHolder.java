/*
 * Binds one search result card that pairs a shop with its goods, an optional repeat-customer
 * sayings strip and up to three recommended tags. bindData is the entry point. It sets the bottom
 * margin and the card-wide shop click, then uses the single-goods block for exactly one item or
 * the three-slot grid otherwise, and afterwards fills shop info, sayings and tags. Each bind step
 * sets visibility, text and listeners for both outcomes, so a later bind keeps nothing from an
 * earlier row. Clicks route through WDBRoute to shop, goods, tag or sayings pages and record
 * tracking events built on putBaseData.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.SayingAuthorInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.shop.RecommendTag;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.DrawableUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.android.wdb.search.view.ScaleTextView;
import com.jalnelix.android.wdb.search.view.SearchLinearCircleLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import melrelor.track2.SearchTrackUtil;

/**
 * Caches every child view of one shop card once, and rebinds them on each bindData call.
 */
@Deprecated
public class ProductWithBackUserHolder extends SearchItemBaseHolder {
    private WdImageView shopImage;
    private TextView    shopName;
    private TextView    repurchaseRatio;
    private TextView    peopleBuyCount;
    private TextView    lastLoginTime;
    private LinearLayout contentIconLayout;
    private TextView relatedGoods;
    /**
     * Container of the three-slot grid, shown only when more than one item is bound.
     */
    private View     shopItems;
    /**
     * The three grid slots in layout order; slot i always shows items.get(i), and the grid code
     * expects exactly these three entries.
     */
    private List<View> subItemViews = new ArrayList<>();

    //单个商品
    private View                         singleGoodsContent;//单个商品块儿，小店单个小货
    private TextView                     adLabel;//广告标识
    private com.qualator.wdimage.imagelib.view.WdImageView itemImage;//商品图
    private TextView                     goodsItemName;//商品名称
    private TextView                     priceText;//主价格
    private ScaleTextView                buyerNumView;//年成交人数
    private LinearLayout                 goodsIconLayout;
    //回头客说
    private View                         returnCustomContent;//回头客说点击
    private TextView                     returnCustomText;//回头客说描述
    private SearchLinearCircleLayout     circleLayout;//回头客头像视图
    //标签云
    private FlowLayout flowLayout;//店铺推荐标签


    /**
     * Inflates the card without attaching it to parent (the third argument is false) and looks up
     * each child view once, so bind methods only touch cached references; the main price is made
     * bold here a single time.
     */
    public ProductWithBackUserHolder(ViewGroup parent, LayoutInflater layoutInflater) {
        super(layoutInflater.inflate(R.layout.wdb_search_item_rcv_product_with_back_user, parent, false));

        shopImage = itemView.findViewById(R.id.shop_image);
        shopName = itemView.findViewById(R.id.shop_name);
        repurchaseRatio = itemView.findViewById(R.id.tv_rePurchase_ratio);
        peopleBuyCount = itemView.findViewById(R.id.tv_people_buy_count);
        lastLoginTime = itemView.findViewById(R.id.tv_last_login_time);
        contentIconLayout = itemView.findViewById(R.id.content_icon);
        relatedGoods = itemView.findViewById(R.id.tv_related_goods);
        shopItems = itemView.findViewById(R.id.shop_items);

        subItemViews.add(itemView.findViewById(R.id.subitem1));
        subItemViews.add(itemView.findViewById(R.id.subitem2));
        subItemViews.add(itemView.findViewById(R.id.subitem3));

        singleGoodsContent = itemView.findViewById(R.id.single_goods_content);
        adLabel = itemView.findViewById(R.id.tv_ad);
        itemImage = (WdImageView) itemView.findViewById(R.id.item_image);
        goodsItemName = itemView.findViewById(R.id.tv_goods_item_name);
        priceText = itemView.findViewById(R.id.tv_price);
        buyerNumView = itemView.findViewById(R.id.tv_buyer_num);
        goodsIconLayout = itemView.findViewById(R.id.ll_goods_icons);

        returnCustomContent = itemView.findViewById(R.id.content_return_custom);
        returnCustomText = itemView.findViewById(R.id.tv_return_custom);
        circleLayout = itemView.findViewById(R.id.view_linear_circle);

        flowLayout = itemView.findViewById(R.id.flowlayout);

        AppUtil.setTypeface(Typeface.BOLD, priceText);
    }

    public void bindData(final List<SearchItemDO> items, final Shop shop, SayingAuthorInfo sayingAuthorInfo, boolean hasMargin) {
        // A null or empty list returns before any view is touched, so the card keeps whatever it
        // showed before.
        if (items == null || items.isEmpty()) {
            return;
        }

        setItemMargin(hasMargin);
        bindShopClick(items, shop);

        // Exactly one item uses the large single-goods block; two or more use the grid, which
        // shows at most the first three.
        if (items.size() == 1) {
            bindSingleGoods(items, shop);
        } else {
            bindSubItems(items, shop);
            // bindSubItems has just hidden the ad label of every filled slot, so only this one
            // slot can show it, driven by the shop's flag: index 2 when more than three items
            // arrive, else the last index, so 2 items gives slot 1 and 5 items gives slot 2, the
            // last visible slot.
            int adPosition = items.size() > 3 ? 2 : items.size() - 1;
            if (shop.adShow){
                subItemViews.get(adPosition).findViewById(R.id.tv_ad).setVisibility(View.VISIBLE);
            }else {
                subItemViews.get(adPosition).findViewById(R.id.tv_ad).setVisibility(View.GONE);
            }
        }
        bindShopInfo(shop, items);
        // Hidden first so that the two steps after it decide; either the sayings or the tags can
        // make it visible again, and it stays hidden only when both have nothing to show.
        returnCustomContent.setVisibility(View.GONE);
        bindBackUserSaying(shop, sayingAuthorInfo);
        bindRecommendTags(shop);
    }

    /**
     * Only the bottom margin changes: 10 dp converted to pixels when hasMargin, else 0. With no
     * layout params yet, a match-parent width and wrap-content height set is created; existing
     * params are cast to MarginLayoutParams.
     */
    private void setItemMargin(boolean hasMargin) {
        ViewGroup.MarginLayoutParams layoutParams;
        if (itemView.getLayoutParams() == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        }
        if (!hasMargin) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(itemView.getContext(), 10));
        }
        itemView.setLayoutParams(layoutParams);
    }

    /***************************************
     * 推荐标签部分
     ***************************************/
    private void bindRecommendTags(final Shop shop) {
        // Clears the flow layout before adding, so repeated binds do not stack tags. With no tags
        // only the flow layout is hidden; the outer container keeps whatever visibility
        // bindBackUserSaying gave it.
        final List<RecommendTag> tags = shop.recommendTags;
        if (tags != null && tags.size() > 0) {
            returnCustomContent.setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();
            flowLayout.setVisibility(View.VISIBLE);
            // Caps the cloud at the first three tags, each shown with a '#' prefix.
            for (int i = 0; i < tags.size() && i < 3; i++) {
                final RecommendTag tag = tags.get(i);
                TextView tagView = createTagView(parseColor(tag.color));
                tagView.setText("#" + tag.name);
                // Opens the tag detail page with the tag's name and id, then records
                // SS_results_item_tag with the tag id and shop id.
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tagName", tag.name);
                        bundle.putString("tagId", tag.id);
                        WDBRoute.shopTagDetail(Globals.getApplication(), bundle);
                        Map<String, String> params = new HashMap<>();
                        putBaseData(params);
                        params.put("tagId", tag.id);
                        params.put("shopId", shop.shopId);
                        WDUT.commitClickEvent("SS_results_item_tag", params);
                    }
                });
                flowLayout.addView(tagView);
            }
        } else {
            flowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a 21 dp high pill with 11 dp side padding and 12 sp white text; the corner radius is
     * also 11 dp, about half the height, which rounds the ends fully.
     */
    private TextView createTagView(int color) {
        TextView textView = new TextView(itemView.getContext());
        textView.setGravity(Gravity.CENTER);
        int padding = AppUtil.DensityUtil.dip2px(itemView.getContext(), 11);
        textView.setPadding(padding, 0, padding, 0);
        textView.setHeight(AppUtil.DensityUtil.dip2px(itemView.getContext(), 21));
        textView.setTextSize(12);
        textView.setTextColor(Color.WHITE);
        textView.setBackground(DrawableUtil.createRoundRectDrawable(itemView.getContext(), color, AppUtil.DensityUtil.dip2px(itemView.getContext(), 11)));

        return textView;
    }

    /**
     * Creates a solid rectangle of the given color with 2 dp rounded corners.
     */
    private Drawable createTagBackground(int color) {
        int radius = DensityUtils.dip2px(itemView.getContext(), 2);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);

        return drawable;
    }

    /**
     * Every '0x' in the input is turned into '#' before Color.parseColor, so '0xff0097a7' and
     * '#ff0097a7' give the same value. Any exception, including a null input reaching replace,
     * leaves the opaque default.
     */
    public int parseColor(String color) {

        int tagColor = 0xff0097a7;//解析失败时的默认色
        try {
            tagColor = Color.parseColor(color.replace("0x", "#"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagColor;
    }

    /***************************************
     * 单个商品部分
     ***************************************/
    private void bindSingleGoods(final List<SearchItemDO> items, Shop shop) {
        // Swaps the grid out for the single-goods block and fills it from the first item only.
        shopItems.setVisibility(View.GONE);
        singleGoodsContent.setVisibility(View.VISIBLE);

        final SearchItemDO item = items.get(0);
        // With a URI the placeholder drawable is set as the failure image; an empty URI clears the
        // image instead.
        if (!TextUtils.isEmpty(item.itemMainPic)) {
            itemImage.showImgWithUri(item.itemMainPic);
            itemImage.setFailureImg(itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_default_place_holder));
        } else {
            itemImage.showImgWithUri(null);
        }
        goodsItemName.setText(item.itemName);
        // A non-zero isPointPrice means a cash-plus-points price. Cash amounts are divided by 100
        // before formatting, so an itemPrice of 1999 reaches PriceFormatter as 19.99.
        if (item.isPointPrice != 0) {
            String c = "¥" + PriceFormatter.format(item.itemPointPrice / 100D) + "+" + PriceFormatter.format(item.itemPoint) + " 积分";
            SpannableString cursormsg = new SpannableString(c);
            try {
                // The last two characters are the points word; they get an 11 dp size while
                // everything before them, including the space, is bold. The offsets rely on the
                // string ending in exactly those two characters.
                cursormsg.setSpan(new StyleSpan(Typeface.BOLD), 0, c.length() - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                cursormsg.setSpan(new AbsoluteSizeSpan(11, true), c.length() - 2, c.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } catch (Exception e){
                e.printStackTrace();
            }
            priceText.setText(cursormsg);
        } else {
            String c = "¥" + PriceFormatter.format(item.itemPrice / 100D);
            SpannableString cursormsg = new SpannableString(c);
            try {
                cursormsg.setSpan(new StyleSpan(Typeface.BOLD), 0, c.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } catch (Exception e){
                e.printStackTrace();
            }
            priceText.setText(cursormsg);
        }
        bindFeatureTags(item.tagList, goodsIconLayout);
        // Uses the shop-level payedTotal, not the item's. INVISIBLE rather than GONE keeps the
        // line's space when there is no count.
        if (shop.payedTotal > 0) {
            buyerNumView.setVisibility(View.VISIBLE);
            long payedTotal = shop.payedTotal;
            buyerNumView.setTextSize(14);
            buyerNumView.setText("年成交" + NumberFormatUtil.formatCount(payedTotal) + "人");
        } else {
            buyerNumView.setVisibility(View.INVISIBLE);
        }

        // Here the ad label follows the item's own flag, while the grid path uses the shop's flag
        // in bindData.
        if (item.adShow) {
            adLabel.setVisibility(View.VISIBLE);
        } else {
            adLabel.setVisibility(View.GONE);
        }

        // Opens goods detail with product_id and itemId both set to the item id. adsk, spoor and
        // keyWord are added only when present, and the click is then tracked with the same
        // keyword.
        singleGoodsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", item.itemId);
                params.put("itemId", item.itemId);
                params.put("shopId", item.shopId);
                params.put("adData", item.adData);
                if (!TextUtils.isEmpty(item.adsk)){
                    params.put("adsk", item.adsk);
                }
                if (!TextUtils.isEmpty(item.spoor)){
                    params.put("spoor", item.spoor);
                }
                if (mFilterInfo!=null){
                    params.put("keyWord", mFilterInfo.keyword);
                }
                WDBRoute.goodsDetail(itemView.getContext(), params);
                Map<String, String> paramsUt = new HashMap<>();
                putBaseData(paramsUt);
                if (mFilterInfo!=null){
                    paramsUt.put("keyWord", mFilterInfo.keyword);
                }
                SearchTrackUtil.trackItemClick(paramsUt, item);
            }
        });
    }

    /***************************************
     * 店铺内容部分
     ***************************************/
    private void bindShopClick(final List<SearchItemDO> items, final Shop shop) {
        // A tap anywhere on the card opens the shop page. Navigation runs first, and the tracking
        // block after it swallows any exception, so a tracking failure cannot stop the route
        // already started.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("shop_id", shop.shopId);
                if (!TextUtils.isEmpty(shop.spoor)) {
                    params.put("spoor", shop.spoor);
                }
                if (!TextUtils.isEmpty(shop.adsk)) {
                    params.put("adsk", shop.adsk);
                }
                if (mFilterInfo != null) {
                    params.put("keyWord", mFilterInfo.keyword);
                }
                WDBRoute.shopDetail(itemView.getContext(), params);
                try {
                    Map<String, String> paramsUt = new HashMap<>();
                    putBaseData(paramsUt);
                    paramsUt.put("shopId", shop.shopId);
                    if (!TextUtils.isEmpty(shop.spoor)) {
                        paramsUt.put("spoor", shop.spoor);
                    }
                    if (!TextUtils.isEmpty(shop.adsk)) {
                        paramsUt.put("adsk", shop.adsk);
                    }

                    // '1' marks the single-goods layout and '2' the grid, matching the size check
                    // in bindData.
                    paramsUt.put("type", items.size() == 1 ? "1" : "2");
                    WDUT.commitClickEvent("SS_results_item_shop", paramsUt);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 回头客说部分
     */
    private void bindBackUserSaying(final Shop shop, final SayingAuthorInfo sayingAuthorInfo) {
        // With null info the avatars and text are hidden and the click listener removed, but the
        // container's visibility is left to bindData and bindRecommendTags.
        if (sayingAuthorInfo != null) {
            returnCustomContent.setVisibility(View.VISIBLE);
            // Opens the sayings list for this shop, passing this saying's id as topSayingId, then
            // records SS_backtalk with shop id and adsk.
            returnCustomContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("shopId", String.valueOf(shop.shopId));
                    params.put("keyWord", mFilterInfo.keyword);
                    params.put("topSayingId", String.valueOf(sayingAuthorInfo.saying.id));
                    WDBRoute.backUserListTop(itemView.getContext(), params);

                    Map<String, String> paramsUt = new HashMap<>();
                    putBaseData(paramsUt);
                    paramsUt.put("shopId", String.valueOf(shop.shopId));
                    paramsUt.put("adsk", String.valueOf(shop.adsk));
                    WDUT.commitClickEvent("SS_backtalk", paramsUt);
                }
            });

            // Avatars show only when an author list is present.
            if (sayingAuthorInfo.sayingAuthors != null) {
                circleLayout.setData(sayingAuthorInfo.sayingAuthors);
                circleLayout.setVisibility(View.VISIBLE);
            } else {
                circleLayout.setVisibility(View.GONE);
            }

            SpannableString cursormsg;
            // Counts above 9999 are shown in ten-thousands with one decimal, cut down rather than
            // rounded: 12345 becomes '1.2' and the text '回头客说 - 1.2万条'. The prefix '回头客说 - ' is 7
            // characters, so the red span starts at 7 and ends at 8 plus the number length, 11
            // here, covering '1.2万'.
            if (sayingAuthorInfo.sayingNum > 9999) {
                double saying = (double) sayingAuthorInfo.sayingNum / 10000;
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                cursormsg = new SpannableString("回头客说 - " + decimalFormat.format(saying) + "万条");
                cursormsg.setSpan(new ForegroundColorSpan(0xffff1f50), 7, 8 + decimalFormat.format(saying).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                returnCustomText.setText(cursormsg);
            } else {
                // Smaller counts are shown whole and only the digits are red: 356 spans indices 7
                // to 10.
                cursormsg = new SpannableString("回头客说 - " + String.valueOf(sayingAuthorInfo.sayingNum) + "条");
                cursormsg.setSpan(new ForegroundColorSpan(0xffff1f50), 7, 7 + String.valueOf(sayingAuthorInfo.sayingNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                returnCustomText.setText(cursormsg);
            }
            returnCustomText.setVisibility(View.VISIBLE);
        } else {
            returnCustomContent.setOnClickListener(null);
            circleLayout.setVisibility(View.GONE);
            returnCustomText.setVisibility(View.GONE);
        }
    }

    /**
     * 特征标签，最多显示3个
     */
    private void bindFeatureTags(List<FeatureTag> tagList, ViewGroup tagLayout) {
        // Clears the target layout, then adds up to three tags in list order and ignores types
        // other than 10, 11, 20, 30 and 50. The image types 10, 11, 30 and 50 are counted only
        // when their data is non-empty; type 20 is inflated as text and counted even with empty
        // data.
        tagLayout.removeAllViews();
        if (tagList == null || tagList.isEmpty()) {
            return;
        }
        int addedTag = 0;
        for (FeatureTag tagItem : tagList) {
            if (addedTag >= 3) {
                return;
            }
            switch (tagItem.type) {
                case 10:
                case 11: {
                    if (!TextUtils.isEmpty(tagItem.data))
                    {
                        LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_2, tagLayout);
                        // inflate with tagLayout as root attaches the new view, so the last child
                        // is the one just added.
                        WdImageView iv = (WdImageView) tagLayout.getChildAt(tagLayout.getChildCount() - 1);
                        // The aspect ratio is 1 divided by what WDBImageRadioUtils returns for the
                        // tag data, with 1F passed as its second argument, and auto ratio is
                        // enabled.
                        iv.setAspectRatio(1F/WDBImageRadioUtils.getImageRatio(tagItem.data, 1F));
                        iv.setEnableAutoRatio(true);
                        iv.load(tagItem.data);
                        addedTag++;
                    }
                }
                break;
                case 20: {
                    LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_1, tagLayout);
                    TextView tv = (TextView) tagLayout.getChildAt(tagLayout.getChildCount() - 1);
                    tv.setText(tagItem.data);
                    addedTag++;
                }
                break;
                case 30:
                case 50: {
                    if (!TextUtils.isEmpty(tagItem.data)) {
                        LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_2, tagLayout);
                        WdImageView iv = (WdImageView) tagLayout.getChildAt(tagLayout.getChildCount() - 1);
                        iv.setAspectRatio(1F / WDBImageRadioUtils.getImageRatio(tagItem.data, 1F));
                        iv.setEnableAutoRatio(true);
                        iv.load(tagItem.data);
                        addedTag++;
                    }
                }
                break;
            }
        }
    }

    /**
     * 绑定店铺信息部分
     */
    private void bindShopInfo(final Shop shop, final List<SearchItemDO> items) {
        // Logo, name and shop feature tags fall back to empty values when the shop or the field is
        // missing.
        if (shop != null && !TextUtils.isEmpty(shop.shopLogo)) {
            shopImage.showImgWithUri(shop.shopLogo);
        } else {
            shopImage.showImgWithUri(null);
        }

        if (shop != null && !TextUtils.isEmpty(shop.shopName)) {
            shopName.setText(shop.shopName);
        } else {
            shopName.setText("");
        }
        if (shop != null) {
            bindFeatureTags(shop.tagList, contentIconLayout);
        }

        boolean showSplit = false;
        // The repurchase rate is hidden when empty or exactly '0%'. showSplit records whether it
        // is shown, so the buyer count gets a '  |  ' separator only when something precedes it.
        if (shop != null && !"0%".equals(shop.repurRatePercent) && !TextUtils.isEmpty(shop.repurRatePercent)) {
            repurchaseRatio.setVisibility(View.VISIBLE);
            repurchaseRatio.setText("回头率" + shop.repurRatePercent);
            showSplit = true;
        } else {
            repurchaseRatio.setVisibility(View.GONE);
            showSplit = false;
        }

        if (shop != null && shop.payedTotal > 0) {
            peopleBuyCount.setVisibility(View.VISIBLE);
            String text = showSplit ? "  |  " : "";
            long payedTotal = shop.payedTotal;
            // Above 9999 the count is shown in ten-thousands with one decimal, so 15000 shows
            // '1.5万人买过'. This DecimalFormat keeps its default rounding, unlike the truncating one
            // used for sayings.
            if (payedTotal > 9999) {
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                peopleBuyCount.setText(text + decimalFormat.format((double) payedTotal / 10000) + "万人买过");
            } else {
                peopleBuyCount.setText(text + String.valueOf(payedTotal) + "人买过");
            }
        } else {
            peopleBuyCount.setVisibility(View.GONE);
        }


        // Chooses the online or offline icon. Bounds are set from the drawable's minimum size
        // because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing
        // without bounds.
        Drawable iconDrawable = itemView.getContext().getResources().getDrawable(isActiveWithinDay(shop.lastActiveTime) ? R.drawable.wdb_search_bg_online : R.drawable.wdb_search_bg_offline);
        iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
        lastLoginTime.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(itemView.getContext(), 2));
        lastLoginTime.setCompoundDrawables(iconDrawable, null, null, null);
        lastLoginTime.setText(shop.lastActiveTitle);
        relatedGoods.setVisibility(View.VISIBLE);
        // One listener is shared by the activity line and the related-goods link; both call
        // goToRelatedGoods with '1'.
        View.OnClickListener relativeGoodListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRelatedGoods(itemView.getContext(), shop, items, "1");
            }
        };
        lastLoginTime.setOnClickListener(relativeGoodListener);
        relatedGoods.setOnClickListener(relativeGoodListener);
    }

    private boolean isActiveWithinDay(long lastActiveTime) {
        // Active means lastActiveTime, in epoch milliseconds, is at most 86,400,000 ms (24 hours)
        // before now, a product that fits in int; a future time gives a negative difference and
        // also counts as active.
        return System.currentTimeMillis() - lastActiveTime <= 24 * 60 * 60 * 1000;
    }

    /**
     * Requests the slot image at 110 dp square, converted to pixels. A null item or empty URI
     * clears the image and sets the placeholder as the failure image.
     */
    private void bindItemImage(final List<SearchItemDO> items, int position) {
        int iconSize = AppUtil.DensityUtil.dip2px(itemView.getContext(), 110);

        if (items.get(position) != null && !TextUtils.isEmpty(items.get(position).itemMainPic)) {
            ((WdImageView) subItemViews.get(position).findViewById(R.id.item_image)).showImgWithUri(items.get(position).itemMainPic, iconSize, iconSize);
        } else {
            ((WdImageView) subItemViews.get(position).findViewById(R.id.item_image)).showImgWithUri(null);
            ((WdImageView) subItemViews.get(position).findViewById(R.id.item_image)).setFailureImg(itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_default_place_holder));
        }
    }

    /**
     * Formats like the single-goods price, except the points suffix has no leading space; the 11
     * dp span still covers exactly the last two characters. A null item leaves the price empty.
     */
    private void bindItemPrice(final List<SearchItemDO> items, int position) {
        if (items.get(position) != null) {
            if (items.get(position).isPointPrice != 0) {
                String c = "¥" + PriceFormatter.format(items.get(position).itemPointPrice / 100D) + "+" + PriceFormatter.format(items.get(position).itemPoint) + "积分";
                SpannableString cursormsg = new SpannableString(c);
                try {
                    cursormsg.setSpan(new StyleSpan(Typeface.BOLD), 0, c.length() - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    cursormsg.setSpan(new AbsoluteSizeSpan(11, true), c.length() - 2, c.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e){
                    e.printStackTrace();
                }
                ((TextView) subItemViews.get(position).findViewById(R.id.item_price)).setText(cursormsg);
            } else {
                String c = "¥" + PriceFormatter.format(items.get(position).itemPrice / 100D);
                SpannableString cursormsg = new SpannableString(c);
                try {
                    cursormsg.setSpan(new StyleSpan(Typeface.BOLD), 0, c.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e){
                    e.printStackTrace();
                }
                ((TextView) subItemViews.get(position).findViewById(R.id.item_price)).setText(cursormsg);
            }
        } else {
            ((TextView) subItemViews.get(position).findViewById(R.id.item_price)).setText("");
        }
    }

    /**
     * The listener reads items.get(index) only when tapped, from the list captured at bind time; a
     * null entry makes the tap do nothing.
     */
    private void setItemClickListener(final List<SearchItemDO> items, final int index) {
        subItemViews.get(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(index) != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("product_id", items.get(index).itemId);
                    params.put("itemId", items.get(index).itemId);
                    params.put("shopId", items.get(index).shopId);
                    params.put("adData", items.get(index).adData);
                    if (!TextUtils.isEmpty(items.get(index).adsk)){
                        params.put("adsk", items.get(index).adsk);
                    }
                    if (!TextUtils.isEmpty(items.get(index).spoor)){
                        params.put("spoor", items.get(index).spoor);
                    }
                    if (mFilterInfo!=null){
                        params.put("keyWord", mFilterInfo.keyword);
                    }
                    WDBRoute.goodsDetail(itemView.getContext(), params);
                    Map<String, String> paramsUt = new HashMap<>();
                    putBaseData(paramsUt);
                    if (mFilterInfo!=null){
                        paramsUt.put("keyWord", mFilterInfo.keyword);
                    }
                    SearchTrackUtil.trackItemClick(paramsUt, items.get(index));
                }
            }
        });
    }

    /**
     * Always walks all three slots. Filled slots are shown, made clickable and fully bound, with
     * their ad label hidden. Slots past items.size() become INVISIBLE, keeping the grid spacing,
     * and are not clickable. Items after the third are never shown.
     */
    private void bindSubItems(final List<SearchItemDO> items, Shop shop) {
        shopItems.setVisibility(View.VISIBLE);
        singleGoodsContent.setVisibility(View.GONE);
        for (int i = 0; i < 3; i++) {
            if (i < items.size()) {
                subItemViews.get(i).setVisibility(View.VISIBLE);
                subItemViews.get(i).setClickable(true);
                bindItemImage(items, i);
                bindItemPrice(items, i);
                bindItemNameAndTag(items, i);
                setItemClickListener(items, i);
                subItemViews.get(i).findViewById(R.id.tv_ad).setVisibility(View.GONE);
            } else {
                subItemViews.get(i).setVisibility(View.INVISIBLE);
                subItemViews.get(i).setClickable(false);
            }
        }
    }

    /**
     * Hides the tag image first, then shows it only for the first tag of type 10; no other tag
     * type appears in a grid slot.
     */
    private void bindItemNameAndTag(List<SearchItemDO> items, int index) {
        ((TextView) subItemViews.get(index).findViewById(R.id.tv_goods_item_name)).setText(items.get(index).itemName);
        subItemViews.get(index).findViewById(R.id.wdiv_item_tag).setVisibility(View.GONE);
        if (items.get(index).tagList != null && !items.get(index).tagList.isEmpty()) {
            for (FeatureTag tag : items.get(index).tagList) {
                if (tag.type == 10) {
                    ((WdImageView) subItemViews.get(index).findViewById(R.id.wdiv_item_tag)).load(tag.data);
                    ((WdImageView) subItemViews.get(index).findViewById(R.id.wdiv_item_tag)).setAspectRatio(1F/WDBImageRadioUtils.getImageRatio(tag.data, 1F));
                    ((WdImageView) subItemViews.get(index).findViewById(R.id.wdiv_item_tag)).setEnableAutoRatio(true);
                    subItemViews.get(index).findViewById(R.id.wdiv_item_tag).setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            subItemViews.get(index).findViewById(R.id.wdiv_item_tag).setVisibility(View.GONE);
        }
    }
}
