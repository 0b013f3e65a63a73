/*
 * Binds one search result card that shows a shop with its products, its returning-customer sayings
 * (回头客说) and its recommended tags. bind is the entry point. It returns early on an empty item list
 * and sets the card's bottom margin. It then fills either the single-product block (one item) or
 * the three product slots (two or more), followed by the shop header, the saying row and the tag
 * flow. All child views are looked up once in the constructor and rewritten on each bind, so
 * values have to be set or cleared explicitly every time. Click listeners open pages through
 * WDBRoute and report events using putBaseData and, where present, the keyword from mFilterInfo.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.jalnelix.android.wdb.search.util.DrawableFactory;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.android.wdb.search.view.ScaleTextView;
import com.jalnelix.android.wdb.search.view.SearchLinearCircleLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.track2.SearchTrackUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带回头客说的店铺商品Holder
 */
@Deprecated
public class SearchProductWithBackUserHolder extends BaseSearchHolder {
    /**
     * Three product slot views in on-screen order; slot i shows items.get(i), so indexes into this
     * list and into the data list line up.
     */
    private List<View> subItems = new ArrayList<>();
    private WdImageView shopImage;
    private TextView shopName;
    private TextView repurchaseRatio;
    private TextView peopleBuyCount;
    private TextView lastLoginTime;
    private LinearLayout contentIcon;
    private TextView relatedGoods;

    /**
     * Shown only when the result has exactly one item; shopItems is shown otherwise, and the two
     * are toggled together in bindSingleGoods and bindSubItems.
     */
    private View singleGoodsContent;
    private TextView adTag;
    private WdImageView itemImage;
    private TextView goodsItemName;
    private TextView price;
    private ScaleTextView buyerNum;
    private LinearLayout goodsIcons;
    /**
     * Row shared by the saying summary and the recommend-tag flow; bind hides it first and either
     * of those two binders may show it again.
     */
    private View contentReturnCustom;
    private TextView returnCustom;

    private View shopItems;

    private SearchLinearCircleLayout circleLayout;

    private FlowLayout flowLayout;


    public SearchProductWithBackUserHolder(ViewGroup parent, LayoutInflater inflater) {
        // Inflated with attachToRoot false so the parent can add the view itself; every child view
        // is looked up once here and reused on each bind.
        super(inflater.inflate(R.layout.wdb_search_item_rcv_product_with_back_user, parent, false));
        shopImage = itemView.findViewById(R.id.shop_image);
        shopName = itemView.findViewById(R.id.shop_name);
        repurchaseRatio = itemView.findViewById(R.id.tv_rePurchase_ratio);
        peopleBuyCount = itemView.findViewById(R.id.tv_people_buy_count);
        lastLoginTime = itemView.findViewById(R.id.tv_last_login_time);
        contentIcon = itemView.findViewById(R.id.content_icon);
        relatedGoods = itemView.findViewById(R.id.tv_related_goods);

        shopItems = itemView.findViewById(R.id.shop_items);
        subItems.add(itemView.findViewById(R.id.subitem1));
        subItems.add(itemView.findViewById(R.id.subitem2));
        subItems.add(itemView.findViewById(R.id.subitem3));

        singleGoodsContent = itemView.findViewById(R.id.single_goods_content);
        adTag = itemView.findViewById(R.id.tv_ad);
        itemImage = itemView.findViewById(R.id.item_image);
        goodsItemName = itemView.findViewById(R.id.tv_goods_item_name);
        price = itemView.findViewById(R.id.tv_price);
        buyerNum = itemView.findViewById(R.id.tv_buyer_num);
        goodsIcons = itemView.findViewById(R.id.ll_goods_icons);
        contentReturnCustom = itemView.findViewById(R.id.content_return_custom);
        returnCustom = itemView.findViewById(R.id.tv_return_custom);

        circleLayout= itemView.findViewById(R.id.view_linear_circle);
        flowLayout = itemView.findViewById(R.id.flowlayout);
        AppUtil.setTypeface(Typeface.BOLD, price);
    }

    private void setItemMargin(boolean isLast) {
        ViewGroup.MarginLayoutParams params;
        // A view not yet added to a parent has no layout params, so full-width, wrap-height margin
        // params are created; otherwise the existing params are cast and must be margin params.
        if (itemView.getLayoutParams() == null) {
            params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        }
        // Both branches set all four margins, so a 10dp bottom gap from an earlier bind as the
        // last card does not linger when the holder is bound again for another position.
        if (!isLast) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(0, 0, 0,
                    AppUtil.DensityUtil.dip2px(itemView.getContext(), 10));
        }
        itemView.setLayoutParams(params);
    }

    /**
     * 绑定数据
     */
    public void bind(final List<SearchItemDO> items,
            final Shop shop,
            SayingAuthorInfo sayingInfo,
            boolean isLast) {
        // For a null or empty list nothing is rebound at all; the views keep whatever the previous
        // bind put in them.
        if (items == null || items.isEmpty()) {
            return;
        }
        setItemMargin(isLast);
        // From here on shop is read directly in several places (bindRecommendTags, the ad check
        // below, the listeners), so callers must pass a non-null shop even though bindShopInfo
        // checks for null in places.
        bindShopClick(items, shop);
        if (items.size() == 1) {
            bindSingleGoods(items, shop);
        } else {
            bindSubItems(items, shop);
            // min is the index of the last shown slot: 2 items give 1, 3 items give 2, and 5 items
            // still give 2 because only three slots exist. Only that slot's ad label follows
            // shop.adShow; bindSubItems has already hidden the label on every shown slot, so this
            // step must run after it.
            int min;
            if (items.size() > 3) {
                min = 2;
            } else {
                min = items.size() - 1;
            }
            if (!shop.adShow) {
                this.subItems.get(min).findViewById(R.id.tv_ad).setVisibility(View.GONE);
            } else {
                this.subItems.get(min).findViewById(R.id.tv_ad).setVisibility(View.VISIBLE);
            }
        }
        bindShopInfo(shop, items);
        // Reset here because bindSayingInfo and bindRecommendTags only ever make the row visible;
        // it ends up shown if the shop has a saying, recommend tags, or both.
        contentReturnCustom.setVisibility(View.GONE);
        bindSayingInfo(shop, sayingInfo);
        bindRecommendTags(shop);
    }

    private void bindRecommendTags(final Shop shop) {
        final List<RecommendTag> recommendTags = shop.recommendTags;
        // Old tag views are removed first because the layout belongs to a reused view; when there
        // are no tags the layout is only hidden and its old children stay in it.
        if (recommendTags != null && recommendTags.size() > 0) {
            contentReturnCustom.setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();
            flowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < recommendTags.size(); i++) {
                // Only the first three tags become views; any later ones are walked over and
                // skipped.
                if(i < 3) {
                    final RecommendTag tag = recommendTags.get(i);
                    // An unreadable tag color falls back to the default in parseColor, so a bad
                    // value never stops the tag from being shown.
                    final TextView tv = createTagView(parseColor(tag.color));
                    tv.setText("#" + tag.name);
                    // Opens the tag detail page with the tag's name and id, then records a click
                    // event carrying the base search data plus the tag and shop ids.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("tagName", tag.name);
                            bundle.putString("tagId", tag.id);
                            WDBRoute.shopTagDetail(Globals.getApplication(), bundle);

                            //埋点
                            Map<String, String> map = new HashMap<>();
                            putBaseData(map);
                            map.put("tagId", tag.id);
                            map.put("shopId", shop.shopId);
                            WDUT.commitClickEvent("SS_results_item_tag", map);
                        }
                    });
                    flowLayout.addView(tv);
                }
            }
        } else {
            flowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a pill-shaped tag 21dp tall with 11dp side padding and an 11dp corner radius, about
     * half the height, drawing white 12sp text over the given color.
     */
    private TextView createTagView(int bgColor) {
        TextView tv = new TextView(itemView.getContext());
        tv.setGravity(Gravity.CENTER);
        int dimen = AppUtil.DensityUtil.dip2px(itemView.getContext(),11);
        tv.setPadding(dimen, 0, dimen, 0);
        tv.setHeight(AppUtil.DensityUtil.dip2px(itemView.getContext(),21));
        tv.setTextSize(12);
        tv.setTextColor(Color.WHITE);
        tv.setBackground(DrawableFactory.createRoundDrawable(itemView.getContext(),bgColor,
                AppUtil.DensityUtil.dip2px(itemView.getContext(),11)));
        return tv;
    }

    private Drawable createTagBackground(int bgColor) {
        // Rectangle filled with the given color, with 2dp rounded corners.
        int radius = DensityUtils.dip2px(itemView.getContext(), 2);
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(bgColor);
        gd.setCornerRadius(radius);
        return gd;
    }

    public int parseColor(String color) {
        // Fallback color kept whenever parsing fails.
        int result = 0xFF0097A7;
        try {
            // Turns a 0x prefix into the # form Color.parseColor expects, so 0xFF8800 becomes
            // #FF8800; a null color or an unknown format throws, is caught, and leaves the
            // fallback.
            result = Color.parseColor(color.replace("0x", "#"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 单个商品
     */
    private void bindSingleGoods(final List<SearchItemDO> items, final Shop shop) {
        shopItems.setVisibility(View.GONE);
        singleGoodsContent.setVisibility(View.VISIBLE);
        final SearchItemDO item = items.get(0);
        // The failure image is set only when a URL exists; with no URL the image is cleared by
        // passing null.
        if (!TextUtils.isEmpty(item.itemMainPic)) {
            itemImage.showImgWithUri(item.itemMainPic);
            itemImage.setFailureImg(itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_default_place_holder));
        } else {
            itemImage.showImgWithUri(null);
        }
        goodsItemName.setText(item.itemName);
        // Points-plus-cash pricing: the cash part is stored in cents, so 1250 reaches the
        // formatter as 12.5, followed by a plus sign, the point count and the points label.
        if (item.isPointPrice != 0) {
            String originStr = "¥" + PriceFormatter.formatPrice(
                    ((double) item.itemPointPrice / 100)) + "+" + PriceFormatter.formatPrice(
                    item.itemPoint) + " 积分";
            SpannableString spannableString = new SpannableString(originStr);
            try {
                // Spans are indexed from the end of the string: the last two characters are the 积分
                // label, drawn at 11dp, while everything before it, including the space, is bold.
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                        0, originStr.length() - 2,
                        android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(11, true),
                        originStr.length() - 2, originStr.length(),
                        android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            price.setText(spannableString);
        } else {
            // Plain price, also stored in cents and divided by 100, with the whole string bold.
            String originStr = "¥" + PriceFormatter.formatPrice(
                    ((double) item.itemPrice / 100));
            SpannableString spannableString = new SpannableString(originStr);
            try {
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                        originStr.length(), android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            price.setText(spannableString);
        }

        bindFeatureTags(item.tagList, goodsIcons);
        // The count comes from the shop-level payedTotal, not from the item; INVISIBLE rather than
        // GONE keeps the line's space when the total is zero or less.
        if (shop.payedTotal > 0) {
            buyerNum.setVisibility(View.VISIBLE);
            final long soldNumber = shop.payedTotal;
            buyerNum.setTextSize(14);
            buyerNum.setText("年成交" + NumberFormatUtil.formatCount(soldNumber) + "人");
        } else {
            buyerNum.setVisibility(View.INVISIBLE);
        }
        if (item.adShow) {
            adTag.setVisibility(View.VISIBLE);
        } else {
            adTag.setVisibility(View.GONE);
        }
        // The listener sits on the product block, so taps there open the product's detail page
        // rather than the shop page set on itemView.
        singleGoodsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> data = new HashMap<String, String>();
                // The item id is sent under two keys; adsk and spoor are added only when
                // non-empty, and the keyword only when the base holder has filter info.
                data.put("product_id", item.itemId);
                data.put("itemId", item.itemId);
                data.put("shopId", item.shopId);
                data.put("adData", item.adData);
                if (!TextUtils.isEmpty(item.adsk)) {
                    data.put("adsk", item.adsk);
                }
                if (!TextUtils.isEmpty(item.spoor)) {
                    data.put("spoor", item.spoor);
                }
                if (mFilterInfo != null) {
                    data.put("keyWord", mFilterInfo.keyword);
                }
                WDBRoute.goodsDetail(itemView.getContext(), data);
                Map<String, String> utData = new HashMap<>();
                putBaseData(utData);
                if (mFilterInfo != null) {
                    utData.put("keyWord", mFilterInfo.keyword);
                }
                SearchTrackUtil.trackItemClick(utData, item);
            }
        });
    }

    private void bindShopClick(final List<SearchItemDO> items, final Shop shop) {
        // A tap anywhere else on the card opens the shop; the product areas carry their own
        // listeners and take the taps on them.
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("shop_id", shop.shopId);
                if (!TextUtils.isEmpty(shop.spoor)) {
                    data.put("spoor", shop.spoor);
                }
                if (!TextUtils.isEmpty(shop.adsk)) {
                    data.put("adsk", shop.adsk);
                }
                if (mFilterInfo != null) {
                    data.put("keyWord", mFilterInfo.keyword);
                }
                WDBRoute.shopDetail(itemView.getContext(), data);

                //埋点
                try {
                    Map<String, String> utData = new HashMap<String, String>();
                    putBaseData(utData);
                    utData.put("shopId", shop.shopId);
                    if (!TextUtils.isEmpty(shop.spoor)) {
                        utData.put("spoor", shop.spoor);
                    }
                    if (!TextUtils.isEmpty(shop.adsk)) {
                        utData.put("adsk", shop.adsk);
                    }
                    // type tells tracking whether the card showed one product (1) or several (2).
                    if (items.size() == 1) {
                        utData.put("type", "1");
                    } else {
                        utData.put("type", "2");
                    }
                    WDUT.commitClickEvent("SS_results_item_shop", utData);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 回头客说
     */
    private void bindSayingInfo(final Shop shop, final SayingAuthorInfo sayingInfo) {
        if (sayingInfo != null) {
            contentReturnCustom.setVisibility(View.VISIBLE);
            contentReturnCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("shopId", String.valueOf(shop.shopId));
                    // Unlike the other click handlers, the keyword and saying.id are read without
                    // null checks, so mFilterInfo and sayingInfo.saying must be set by the time
                    // this row is tapped.
                    data.put("keyWord", mFilterInfo.keyword);
                    data.put("topSayingId", String.valueOf(sayingInfo.saying.id));
                    WDBRoute.backUserListTop(itemView.getContext(), data);

                    //埋点
                    Map<String, String> utData = new HashMap<String, String>();
                    putBaseData(utData);
                    utData.put("shopId", String.valueOf(shop.shopId));
                    utData.put("adsk", String.valueOf(shop.adsk));
                    WDUT.commitClickEvent("SS_backtalk", utData);
                }
            });

            if (sayingInfo.sayingAuthors != null) {
                circleLayout.setData(sayingInfo.sayingAuthors);
                circleLayout.setVisibility(View.VISIBLE);
            } else {
                circleLayout.setVisibility(View.GONE);
            }
            // Counts from 10000 up are shown in ten-thousand units with one decimal, truncated
            // rather than rounded: 12345 becomes 1.2345 and prints as 1.2, giving 回头客说 - 1.2万条,
            // and 19990 prints as 1.9.
            if (sayingInfo.sayingNum > 9999) {
                double num = (double) sayingInfo.sayingNum / 10000;
                DecimalFormat format = new DecimalFormat("0.0");
                format.setRoundingMode(RoundingMode.DOWN);
                SpannableString spannableStr = new SpannableString("回头客说 - " + format.format(num) + "万条");
                // The highlight starts at index 7, just past the four characters of 回头客说 and the
                // three of " - "; the extra +1 also colors 万, so for 1.2万 it covers indexes 7 to
                // 11.
                spannableStr.setSpan(new ForegroundColorSpan(0xFFFF1F50), 7,
                        7 + format.format(num).length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                returnCustom.setText(spannableStr);
            } else {
                // Below ten thousand the plain count is shown, e.g. 356 gives 回头客说 - 356条, and
                // only the digits (indexes 7 to 10) are colored.
                SpannableString spannableStr = new SpannableString("回头客说 - " + sayingInfo.sayingNum + "条");
                spannableStr.setSpan(new ForegroundColorSpan(0xFFFF1F50), 7,
                        7 + String.valueOf(sayingInfo.sayingNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                returnCustom.setText(spannableStr);
            }
            returnCustom.setVisibility(View.VISIBLE);
        } else {
            // The listener is removed so a reused row no longer opens an earlier shop's sayings;
            // the row's own visibility is left to bind's reset and to bindRecommendTags.
            contentReturnCustom.setOnClickListener(null);
            circleLayout.setVisibility(View.GONE);
            returnCustom.setVisibility(View.GONE);
        }
    }

    /**
     * 商品标签栏
     */
    private void bindFeatureTags(List<FeatureTag> tagList, ViewGroup container) {
        // Cleared first, so tags from an earlier bind never stay, even when the new list is empty.
        container.removeAllViews();
        if (tagList == null || tagList.isEmpty()) {
            return;
        }
        int count = 0;
        for (FeatureTag featureTag : tagList) {
            // count is how many tags have been shown. The post-increment tests the old value, and
            // branches that show nothing decrement it back, so skipped entries never use up one of
            // the three places. For types [99, 20, 10 with no data, 11, 30, 50] the shown tags are
            // 20, 11 and 30, and the loop breaks at 50.
            if (count++ < 3) {
                switch (featureTag.type) {
                case 10:
                case 11:
                case 30:
                case 50:
                    if (!TextUtils.isEmpty(featureTag.data)) {
                        // Inflating with the container as root appends the new view, so the last
                        // child is the view just created.
                        LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_2, container);
                        WdImageView imageView = (WdImageView) container.getChildAt(container.getChildCount() - 1);
                        float ratio = WDBImageRadioUtils.getImageRatio(featureTag.data, 1);
                        // The view's aspect ratio is set to the inverse of the value the helper
                        // derives from the image URL.
                        imageView.setAspectRatio(1.0f / ratio);
                        imageView.setEnableAutoRatio(true);
                        imageView.load(featureTag.data);
                    } else {
                        count--;
                    }
                    break;
                case 20:
                    // Text tag; it takes up a place even when its data is empty.
                    LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_1, container);
                    TextView tv = (TextView) (container.getChildAt(container.getChildCount() - 1));
                    tv.setText(featureTag.data);
                    break;

                default:
                    // 不支持的类型不计数
                    count--;
                    break;
                }
            }else{
                break;
            }
        }
    }

    /**
     * 商家信息栏
     */
    private void bindShopInfo(Shop shop, final List<SearchItemDO> items) {
        // Logo and name each have an empty fallback, so a reused header never keeps the previous
        // shop's logo or name.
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
            bindFeatureTags(shop.tagList, contentIcon);
        }

        boolean hasRatio = false;
        // The rate is hidden for a null, empty or exactly "0%" value; hasRatio records whether it
        // was shown, so the buyer count knows whether to add a separator.
        if (shop != null && !"0%".equals(shop.repurRatePercent) && !TextUtils.isEmpty(
                shop.repurRatePercent)) {
            repurchaseRatio.setVisibility(View.VISIBLE);
            repurchaseRatio.setText("回头率" + shop.repurRatePercent);
            hasRatio = true;
        } else {
            repurchaseRatio.setVisibility(View.GONE);
            hasRatio = false;
        }

        if (shop != null && shop.payedTotal > 0) {
            peopleBuyCount.setVisibility(View.VISIBLE);
            final String interval = hasRatio ? "  |  " : "";
            final long number = shop.payedTotal;
            // Totals above 9999 use ten-thousand units with DecimalFormat's default half-even
            // rounding, unlike the truncated saying count: 12340 prints 1.2万人买过 and 19990 prints
            // 2.0万人买过; smaller totals print as they are, e.g. 850人买过.
            if (number > 9999) {
                DecimalFormat format = new DecimalFormat("0.0");
                peopleBuyCount.setText(interval + format.format(number / 10000d) + "万人买过");
            } else {
                peopleBuyCount.setText(interval + number + "人买过");
            }
        } else {
            peopleBuyCount.setVisibility(View.GONE);
        }

        //最后登录时间
        Drawable onlineDrawable = isOnlineRecently(shop.lastActiveTime)
                ? itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_bg_online)
                : itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_bg_offline);
        // setCompoundDrawables draws nothing for a drawable without bounds, so it is sized to its
        // minimum width and height before being placed left of the text.
        onlineDrawable.setBounds(0, 0, onlineDrawable.getMinimumWidth(), onlineDrawable.getMinimumHeight());
        lastLoginTime.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(itemView.getContext(), 2));
        lastLoginTime.setCompoundDrawables(onlineDrawable, null, null, null);
        lastLoginTime.setText(shop.lastActiveTitle);

        //相关商品
        relatedGoods.setVisibility(View.VISIBLE);
        // One listener serves both the last-active line and the related-goods link; both open the
        // related goods for this shop and its items.
        View.OnClickListener relatedGoodsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToRelatedGoods(itemView.getContext(),shop,items,"1");
            }
        };
        lastLoginTime.setOnClickListener(relatedGoodsClickListener);
        relatedGoods.setOnClickListener(relatedGoodsClickListener);

    }

    /**
     * 最后活跃时间是否在一天内
     */
    private boolean isOnlineRecently(long lastActiveTime) {
        // True when the last activity is at most 86,400,000 ms (24 hours) ago; the int product
        // fits without overflow. A time in the future also counts, since the difference is then
        // negative. lastActiveTime must be epoch milliseconds, like System.currentTimeMillis.
        long curTime = System.currentTimeMillis();
        return curTime - lastActiveTime <= 1000 * 60 * 60 * 24;
    }

    /**
     * 设置子商品图片
     */
    private void bindSubItemImage(List<SearchItemDO> subItems, int index) {
        // Images are requested at a 110dp square. Without a picture, the old one is cleared and
        // the failure image is set.
        int len = AppUtil.DensityUtil.dip2px(itemView.getContext(), 110);
        // The data-list parameter is also named subItems and shadows the field; this.subItems is
        // the list of slot views. A null entry is treated like a missing picture.
        if (subItems.get(index) != null && !TextUtils.isEmpty(subItems.get(index).itemMainPic)) {
            ((WdImageView) this.subItems.get(index)
                    .findViewById(R.id.item_image)).showImgWithUri(subItems.get(index).itemMainPic,len,len);
        } else {
            ((WdImageView) this.subItems.get(index).findViewById(R.id.item_image)).showImgWithUri(null);
            ((WdImageView) this.subItems.get(index).findViewById(R.id.item_image)).setFailureImg(
                    itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_default_place_holder));
        }
    }

    /**
     * 绑定子商品价格
     */
    private void bindSubItemPrice(List<SearchItemDO> subItems, int index) {
        // A null item clears the slot's price text, so an earlier product's price does not remain.
        if (subItems.get(index) != null) {
            //绑定商品价格
            if (subItems.get(index).isPointPrice != 0) {
                // Same format as the single-product price except that there is no space before 积分;
                // the last two characters are still that label, so the span split is unchanged.
                String originStr = "¥" + PriceFormatter.formatPrice(
                        ((double) subItems.get(index).itemPointPrice / 100)) + "+" + PriceFormatter.formatPrice(
                        subItems.get(index).itemPoint) + "积分";
                SpannableString spannableString = new SpannableString(originStr);
                try {
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                            0, originStr.length() - 2,
                            android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(11, true),
                            originStr.length() - 2, originStr.length(),
                            android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((TextView) this.subItems.get(index).findViewById(R.id.item_price)).setText(spannableString);
            } else {
                String originStr = "¥" + PriceFormatter.formatPrice(
                        ((double) subItems.get(index).itemPrice / 100));
                SpannableString spannableString = new SpannableString(originStr);
                try {
                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                            0, originStr.length(), android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((TextView) this.subItems.get(index).findViewById(R.id.item_price)).setText(spannableString);
            }
        } else {
            ((TextView) this.subItems.get(index).findViewById(R.id.item_price)).setText("");
        }
    }

    /**
     * 子商品点击事件
     */
    private void bindSubItemClick(final List<SearchItemDO> items, final int index) {
        // index is fixed when the listener is set, and the item is looked up in the list on each
        // tap; a null entry makes the tap do nothing.
        subItems.get(index).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (items.get(index) != null) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("product_id", items.get(index).itemId);
                    data.put("itemId", items.get(index).itemId);
                    data.put("shopId", items.get(index).shopId);
                    data.put("adData", items.get(index).adData);
                    if (!TextUtils.isEmpty(items.get(index).adsk)) {
                        data.put("adsk", items.get(index).adsk);
                    }
                    if (!TextUtils.isEmpty(items.get(index).spoor)) {
                        data.put("spoor", items.get(index).spoor);
                    }
                    if (mFilterInfo != null) {
                        data.put("keyWord", mFilterInfo.keyword);
                    }

                    WDBRoute.goodsDetail(itemView.getContext(), data);

                    //UT数据统计
                    Map<String, String> utData = new HashMap<>();
                    putBaseData(utData);
                    if (mFilterInfo != null) {
                        utData.put("keyWord", mFilterInfo.keyword);
                    }
                    SearchTrackUtil.trackItemClick(utData, items.get(index));
                }
            }
        });
    }


    private void bindSubItems(final List<SearchItemDO> items, final Shop shop) {
        // The loop always walks the three slots: slot i shows items.get(i) when it exists, so a
        // list longer than three shows only its first three.
        shopItems.setVisibility(View.VISIBLE);
        singleGoodsContent.setVisibility(View.GONE);
        for (int i = 0; i < 3; i++) {
            if (i < items.size()) {

                subItems.get(i).setVisibility(View.VISIBLE);  //展示
                subItems.get(i).setClickable(true);  //可点击
                //绑定商品主图
                bindSubItemImage(items, i);
                //绑定商品价格
                bindSubItemPrice(items, i);
                //子商品标签
                bindSubItemTag(items, i);
                //子商品点击事件
                bindSubItemClick(items, i);
                // Each shown slot's ad label is hidden here; bind then turns on the label of the
                // last shown slot only, following shop.adShow.
                subItems.get(i).findViewById(R.id.tv_ad).setVisibility(View.GONE);

            } else {
                // Unused slots are INVISIBLE rather than GONE, so the shown slots keep their width
                // and position.
                subItems.get(i).setVisibility(View.INVISIBLE);  //隐藏
                subItems.get(i).setClickable(false);  //不可点击
            }
        }
    }

    /**
     * 子商品标签数据
     */
    private void bindSubItemTag(List<SearchItemDO> subItems, int i) {
        ((TextView) this.subItems.get(i)
                .findViewById(R.id.tv_goods_item_name)).setText(subItems.get(i).itemName);
        //如果tab显示
        if (subItems.get(i).tagList != null && !subItems.get(i).tagList.isEmpty()) {
            // Only the first tag of type 10 is shown; returning here skips the hide step at the
            // end, which runs only when no such tag exists.
            for (final FeatureTag tf : subItems.get(i).tagList) {
                if (tf.type == 10) {   //商品标签,目前只支持显示一个
                    ((WdImageView) this.subItems.get(i)
                            .findViewById(R.id.wdiv_item_tag)).load(tf.data);
                    float ratio = WDBImageRadioUtils.getImageRatio(tf.data, 1);
                    ((WdImageView) this.subItems.get(i)
                            .findViewById(R.id.wdiv_item_tag)).setAspectRatio(1.0f / ratio);
                    ((WdImageView) this.subItems.get(i)
                            .findViewById(R.id.wdiv_item_tag)).setEnableAutoRatio(true);
                    this.subItems.get(i).findViewById(R.id.wdiv_item_tag).setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        this.subItems.get(i)
                .findViewById(R.id.wdiv_item_tag).setVisibility(View.GONE);
    }
}
