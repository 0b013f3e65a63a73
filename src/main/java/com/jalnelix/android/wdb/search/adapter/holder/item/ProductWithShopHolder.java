/*
 * Binds one search-result row, a product together with its shop, into the child views of an
 * inflated layout. The constructors look the views up once and set up the video player. After
 * that, bindItem fills the row from the first SearchItemDO of a SearchItem: the shop entry, then
 * the product media, name, price and sales, then the location, feature tags, recommend reason, ad
 * label and finally the group entry. The order matters in two places. bindTags can write
 * itemDO.recommendReason just before it is read, and bindGroupEntry can hide the cart icon and
 * bottom area that bindProduct has just set. The click listeners route to shop detail, goods
 * detail, a "more" link or the SKU dialog, and commit tracking events built on the base class's
 * putBaseData and mFilterInfo.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.text.span.WDBImageSpan;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.request.AddCartAdParam;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.ItemUnionInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;
import com.jalnelix.android.wdb.search.thor.MclarenService;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.android.wdb.search.util.ViewRadiusUtil;
import com.jalnelix.android.wdb.search.view.LocationView;
import com.jalnelix.android.wdb.search.view.SearchCommentTagTextView;
import com.jalnelix.transaction.WdTransaction;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.track2.SearchTrackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The holder keeps references to its views and is rebound for different items. For that reason
 * most bind steps set a view's visibility in both branches, so a reused holder does not keep what
 * the previous item showed.
 */
public class ProductWithShopHolder extends BaseSearchHolder {
    /**
     * This is the whole product area. Its click listener, set in bindProduct, opens the product
     * page or the item's jump URL. It is protected so subclasses can reach it.
     */
    protected LinearLayout goodsContent;
    private WdImageView itemImage;
    private CommonVideoView videoView;
    private TextView nameView;
    private FlowLayout tagContent;
    private TextView returnCustomNumView;
    private TextView priceView;
    private TextView buyerNumView;
    /**
     * Shows the shop name and shares one click listener with enterShopView, so tapping either
     * opens the shop detail page.
     */
    protected TextView shopDetailView;
    private TextView enterShopView;
    private ImageView cartIcon;
    private WDImageView brandProtectionImage;
    private TextView recommendReasonView;
    protected TextView adLabel;
    private LocationView locationView;
    private TextView groupEntryView;
    private SearchCommentTagTextView commentTagView;
    private LinearLayout bottomContent;
    private TextView commentTagTitle;
    private LinearLayout commentTagContent;

    /**
     * Wraps an already inflated view. Unlike the other constructor, it does not enlarge the
     * enter-shop touch area.
     */
    public ProductWithShopHolder(View itemView) {
        super(itemView);
        bindViews();
        setupVideo();
    }

    public ProductWithShopHolder(ViewGroup viewGroup, LayoutInflater inflater) {
        // Inflates with attachToRoot false, because the parent list attaches the holder's view
        // itself later.
        super(inflater.inflate(R.layout.wdb_search_signle_product_with_shop_view_v2, viewGroup, false));
        bindViews();
        setupVideo();
        // Enlarge the touch area of the enter-shop button
        itemView.post(new Runnable() {
            @Override
            public void run() {
                // This runs after the view is laid out; before layout the hit rect of
                // enterShopView would still be empty. The hit rect is in the parent's coordinates,
                // which is why the delegate is installed on the parent.
                final Rect mShopDetailRect = new Rect();
                enterShopView.getHitRect(mShopDetailRect);
                // The edges grow by raw pixels, not dp. For example, a hit rect of
                // (100,40)-(160,70) becomes (80,10)-(180,100).
                mShopDetailRect.left -= 20;
                mShopDetailRect.right += 20;
                mShopDetailRect.top -= 30;
                mShopDetailRect.bottom += 30;
                TouchDelegate touchDelegate = new TouchDelegate(mShopDetailRect, enterShopView);
                // getParent returns a ViewParent, which need not be a View, and only a View can
                // hold a TouchDelegate. A parent holds just one delegate, so this replaces any
                // delegate set on it before.
                if (View.class.isInstance(enterShopView.getParent())) {
                    ((View) enterShopView.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * Runs once per holder from both constructors. Every later bind step relies on these fields
     * being set, and findViewById returns null if the layout lacks an id.
     */
    private void bindViews() {
        adLabel = itemView.findViewById(R.id.tv_ad);
        itemImage = itemView.findViewById(R.id.item_image);
        videoView = itemView.findViewById(R.id.video_player_view);
        nameView = itemView.findViewById(R.id.tv_goods_item_name);
        recommendReasonView = itemView.findViewById(R.id.tv_recommend_reason);
        tagContent = itemView.findViewById(R.id.tag_content);
        // The horizontal spacing is converted from 5dp to pixels so the gap between tags is the
        // same on any screen density.
        tagContent.setHorSpace(AppUtil.DensityUtil.dip2px(itemView.getContext(), 5));
        tagContent.setMaxLineNum(1);
        returnCustomNumView = itemView.findViewById(R.id.tv_return_custom_num);
        priceView = itemView.findViewById(R.id.tv_price);
        buyerNumView = itemView.findViewById(R.id.tv_buyer_num);
        cartIcon = itemView.findViewById(R.id.iv_shopping_cart);
        shopDetailView = itemView.findViewById(R.id.tv_shop_detail);
        enterShopView = itemView.findViewById(R.id.tv_enter_shop);
        goodsContent = itemView.findViewById(R.id.ll_goods_content);
        brandProtectionImage = itemView.findViewById(R.id.brand_protection_iv);
        locationView = itemView.findViewById(R.id.locationview);
        commentTagTitle = itemView.findViewById(R.id.tv_comment_tag_title);
        commentTagContent = itemView.findViewById(R.id.comment_tag_content);
        commentTagView = itemView.findViewById(R.id.tv_comment_tag);
        bottomContent = itemView.findViewById(R.id.content_bottom);
        groupEntryView = itemView.findViewById(R.id.tv_goods_group);
        AppUtil.setTypeface(1, priceView);
    }

    /**
     * These player settings are applied once per holder rather than on every bind.
     */
    private void setupVideo() {
        videoView.getDefaultLogicController().setPlayUnique(false);
        videoView.setSpeedMod(5);
    }

    private void bindLocation(Shop shopInfo) {
        locationView.setData(shopInfo);
    }

    /**
     * Precondition: item.items has at least one entry, since get(0) throws on an empty list. When
     * shopInfo is null the method returns before touching any view, so the row keeps whatever was
     * bound to it last.
     */
    public void bindItem(final SearchItem item) {
        final SearchItemDO itemDO = item.items.get(0);
        final String spoor = itemDO.spoor;
        final Shop shopInfo = item.shopInfo;
        if (shopInfo == null) {
            return;
        }
        bindShopEntry(itemDO, shopInfo);
        bindProduct(item, itemDO, spoor, shopInfo);
        bindLocation(shopInfo);
        // bindTags must run before the recommend-reason check below. A tag of type 50 with subType
        // 2 makes it overwrite itemDO.recommendReason with a fixed label.
        bindTags(itemDO);

        if (!TextUtils.isEmpty(itemDO.recommendReason)) {
            recommendReasonView.setVisibility(View.VISIBLE);
            recommendReasonView.setText(itemDO.recommendReason);
        } else {
            recommendReasonView.setVisibility(View.GONE);
        }

        // adShow also decides the texts of returnCustomNumView and buyerNumView inside
        // bindProduct.
        if (itemDO.adShow) {
            adLabel.setVisibility(View.VISIBLE);
        } else {
            adLabel.setVisibility(View.GONE);
        }

        // This runs last because it can hide cartIcon and bottomContent after bindProduct and
        // bindCartButton have shown them.
        bindGroupEntry(item.itemUnionInfo, item);
    }

    /**
     * There are three cases. A moreView with a non-empty label wins. Otherwise a non-null
     * itemUnionInfo shows a fixed group label. Otherwise the entry is hidden. The first two cases
     * hide cartIcon and bottomContent. The third shows bottomContent and leaves cartIcon as
     * bindCartButton set it.
     */
    private void bindGroupEntry(final ItemUnionInfo itemUnionInfo, final SearchItem item) {
        Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_search_group_arrow_icon);
        // setCompoundDrawables uses the drawable's current bounds rather than its intrinsic size,
        // so explicit bounds of 5dp by 10dp are set first; without them the arrow would be drawn
        // with zero size.
        drawable.setBounds(0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10));
        groupEntryView.setCompoundDrawables(null, null, drawable, null);
        if (item.moreView != null && !TextUtils.isEmpty(item.moreView.label)) {
            groupEntryView.setVisibility(View.VISIBLE);
            groupEntryView.setText(item.moreView.label);
            groupEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Navigation comes first, then tracking. The tracking fields are read from
                    // item when the click happens, not when the row is bound.
                    RouteUtils.route(itemView.getContext(), item.moreView.link);
                    Map<String, String> param = new HashMap<>();
                    putBaseData(param);
                    param.put("link", item.moreView.link);
                    param.put("label", item.moreView.label);
                    param.put("shopId", item.shopInfo.shopId);
                    param.put("itemId", item.items.get(0).itemId);
                    WDUT.trackClickEvent("moreSecondItem", param);
                }
            });
            cartIcon.setVisibility(View.GONE);
            bottomContent.setVisibility(View.GONE);
        } else {
            if (itemUnionInfo != null) {
                groupEntryView.setVisibility(View.VISIBLE);
                groupEntryView.setText("更多同款商品");
                groupEntryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The query contains only groupId. The current mFilterInfo travels
                        // separately as a Serializable extra under "filterInfo".
                        Map<String, String> param = new HashMap<>();
                        param.put("groupId", itemUnionInfo.imgGroupId);
                        Bundle extras = new Bundle();
                        extras.putSerializable("filterInfo", mFilterInfo);
                        RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("search/more_items", param), extras);
                        trackGroupClick(itemUnionInfo, item);
                    }
                });
                cartIcon.setVisibility(View.GONE);
                bottomContent.setVisibility(View.GONE);
            } else {
                groupEntryView.setVisibility(View.GONE);
                bottomContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Everything is wrapped in a try block, so a failure while building the params (for example
     * missing shop info or an empty item list) drops the event silently. cardType and groupId both
     * carry imgGroupId.
     */
    protected void trackGroupClick(final ItemUnionInfo itemUnionInfo, final SearchItem item) {
        try {
            Map<String, String> param = new HashMap<>();
            putBaseData(param);
            param.put("shopId", item.shopInfo.shopId);
            param.put("itemId", item.items.get(0).itemId);

            param.put("cardType", itemUnionInfo.imgGroupId);
            param.put("groupId", itemUnionInfo.imgGroupId);
            if (!TextUtils.isEmpty(item.items.get(0).pictureId)) {
                param.put("imgId", item.items.get(0).pictureId);
            }

            if (!TextUtils.isEmpty(item.items.get(0).picSpoor)) {
                param.put("picSpoor", item.items.get(0).picSpoor);
            }
            WDUT.commitClickEvent("SS_results_item_aggregation", param);
        } catch (Exception e) {}
    }

    /**
     * A brand-protection badge is shown only when the shop has a tag of type 60, and that tag's
     * data is loaded as the image. Both shop views get the same rounded radius of 5dp.
     */
    protected void bindShopEntry(final SearchItemDO itemDO, Shop shopInfo) {
        final Shop shop = shopInfo;
        FeatureTag brandProtectionTag = findFeatureTag(shop);
        if (brandProtectionTag != null) {
            brandProtectionImage.setVisibility(View.VISIBLE);
            brandProtectionImage.load(brandProtectionTag.data);
            brandProtectionImage.enableAutoRatio(1);
        } else {
            brandProtectionImage.setVisibility(View.GONE);
        }
        shopDetailView.setText(shop.shopName);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShopDetail(itemDO, shop);

            }
        };

        shopDetailView.setOnClickListener(onClickListener);
        enterShopView.setOnClickListener(onClickListener);
        int round = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);
        ViewRadiusUtil.setRoundRadius(shopDetailView, round);
        ViewRadiusUtil.setRoundRadius(enterShopView, round);
    }

    /**
     * The route params use the key "shop_id", while tracking uses "shopId". Optional keys are
     * added only when non-empty, and keyWord only when filter info exists. Navigation runs before
     * trackShopClick.
     */
    protected void openShopDetail(SearchItemDO item, Shop shop) {
        Map<String, String> param = new HashMap<>();
        param.put("shop_id", shop.shopId);
        if (!TextUtils.isEmpty(item.spoor)) {
            param.put("spoor", item.spoor);
        }
        if (mFilterInfo != null) {
            param.put("keyWord", mFilterInfo.keyword);
        }
        if (!TextUtils.isEmpty(item.adsk)) {
            param.put("adsk", item.adsk);
        }

        param.put("itemId", item.itemId);

        if (!TextUtils.isEmpty(item.pictureId)) {
            param.put("imgId", item.pictureId);
        }
        if (!TextUtils.isEmpty(item.picSpoor)) {
            param.put("picSpoor", item.picSpoor);
        }
        WDBRoute.shopDetail(itemView.getContext(), param);
        trackShopClick(item, shop);
    }

    /**
     * Scans the shop tags in list order and returns the first tag of type 60. It returns null when
     * the list is empty or no tag matches.
     */
    protected FeatureTag findFeatureTag(Shop shop) {
        if (!CollectionUtil.isEmpty(shop.tagList)) {
            for (FeatureTag tag : shop.tagList) {
                if (tag.type == 60) {
                    return tag;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same optional-key rules as openShopDetail, plus a fixed type of "1". Any exception
     * while building the params is swallowed and no event is sent.
     */
    protected void trackShopClick(SearchItemDO item, Shop shop) {
        try {
            Map<String, String> param = new HashMap<>();
            putBaseData(param);
            param.put("shopId", shop.shopId);
            param.put("itemId", item.itemId);

            if (!TextUtils.isEmpty(item.spoor)) {
                param.put("spoor", item.spoor);
            }
            if (!TextUtils.isEmpty(item.adsk)) {
                param.put("adsk", item.adsk);
            }
            if (!TextUtils.isEmpty(item.pictureId)) {
                param.put("imgId", item.pictureId);
            }
            if (!TextUtils.isEmpty(item.picSpoor)) {
                param.put("picSpoor", item.picSpoor);
            }
            param.put("type", "1");
            WDUT.commitClickEvent("SS_results_item_shop", param);
        } catch (Exception e) {}
    }

    protected void bindProduct(final SearchItem item, final SearchItemDO itemDO, final String spoor, final Shop shop) {
        if (!TextUtils.isEmpty(itemDO.videoId)) {
            videoView.setVisibility(View.VISIBLE);
            itemImage.setVisibility(View.GONE);
            // The video takes precedence over the main picture. If both are empty, the video is
            // hidden and the picture cleared.
            videoView.setVideoId(itemDO.videoId, itemDO.coverUrl);
        } else if (!TextUtils.isEmpty(itemDO.itemMainPic)) {
            videoView.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
            itemImage.showImgWithUri(itemDO.itemMainPic);
            // The failure placeholder is set after the load call, on every bind of a row that has
            // a picture.
            itemImage.setFailureImg(itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_default_place_holder));
        } else {
            videoView.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
            // Passing null clears whatever picture a previous item left in the reused view.
            itemImage.showImgWithUri(null);
        }

        // The empty name is written back into the model object, so the trim calls below cannot
        // throw, and the change stays on itemDO.
        if (itemDO.itemName == null) {
            itemDO.itemName = "";
        }

        // Both views are reset first, then at most one of three branches shows one of them. The
        // priority is: ad item, then familiar sort with a non-zero count, then comment tags. Note
        // that mFilterInfo is dereferenced here without a null check.
        returnCustomNumView.setVisibility(View.GONE);
        commentTagContent.setVisibility(View.GONE);
        if (itemDO.adShow) {
            returnCustomNumView.setText(AppUtil.getAppContext().getResources().getString(R.string.wdb_search_more_customers));
            returnCustomNumView.setVisibility(View.VISIBLE);
        } else if ("familiar".equals(mFilterInfo.sortKey) && itemDO.familiarCount != 0) {
            // For example, a familiarCount of 12 shows "12" followed by the fixed suffix.
            returnCustomNumView.setText(itemDO.familiarCount + "个回头客");
            returnCustomNumView.setVisibility(View.VISIBLE);
        } else if (item.commentInfo != null && !CollectionUtil.isEmpty(item.commentInfo.tagList)) {
            commentTagContent.setVisibility(View.VISIBLE);
            // Two trailing spaces separate the title from the tag text that follows it.
            commentTagTitle.setText(item.commentInfo.title + "  ");
            commentTagView.setVisibility(View.VISIBLE);
            commentTagView.setText(item.commentInfo.tagList);
        }

        // Tags of type 10, and type 50 with subType 1, become inline icons in front of the name.
        // bindTags skips the same tags, so they are not shown twice.
        if (!CollectionUtil.isEmpty(itemDO.tagList)) {
            ArrayList<String> tagListData = new ArrayList<>();
            for (FeatureTag searchItemTag : itemDO.tagList) {
                if (searchItemTag.type == 10
                        || (searchItemTag.type == 50 && searchItemTag.subType == 1)) {
                    tagListData.add(searchItemTag.data);
                }
            }

            if (!CollectionUtil.isEmpty(tagListData)) {
                // One "img " placeholder per tag icon, each replaced by an image span below
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < tagListData.size(); i++) {
                    builder.append("img ");
                }

                // For example, with two icons the text is "img img " followed by the name. Span i
                // covers i*4 to i*4+3, so spans 0–3 and 4–7 replace each "img" and leave the
                // spaces as gaps.
                SpannableString text = new SpannableString(builder + itemDO.itemName.trim());

                for (int i = 0; i < tagListData.size(); i++) {
                    WDBImageSpan span = new WDBImageSpan.Builder(nameView)
                            .load(Uri.parse(tagListData.get(i)))
                            .showSize(0, AppUtil.DensityUtil.dip2px(itemView.getContext(), 12))
                            .setVerticalAlignment(2)
                            .build();
                    text.setSpan(span, i * 4, i * 4 + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                nameView.setText(text);
            } else {
                nameView.setText(itemDO.itemName.trim());
            }
        } else {
            nameView.setText(itemDO.itemName.trim());
        }

        // Prices are divided by 100.00 before formatting, so the model stores them in hundredths
        // of the displayed unit.
        String yan = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen);
        // The points-plus-cash form is used only when the item is a points item and the base
        // class's containCredit() is true.
        if (itemDO.isPointPrice != 0 && containCredit()) {
            String pointText = PriceFormatter.format(itemDO.itemPointPrice / 100.00);
            String priceString = yan + pointText + "+" + PriceFormatter.format(itemDO.itemPoint) + "积分";
            SpannableString spannableString = new SpannableString(priceString);
            int pointIndex = priceString.indexOf(".");
            // The first span covers only index 0, so the currency-sign string is expected to be
            // one character long. setSpan throws on an out-of-range index; that exception is
            // caught and printed, and the text is still set.
            try {
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // If the formatted price has a decimal point, everything from the "." to the end
                // is shrunk to 12sp. Otherwise the span starts at pointText.length()+1, which is
                // the "+". For example, "¥20+50…" starts shrinking at index 3, so "20" keeps the
                // full size.
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), pointIndex > 0 ? pointIndex : pointText.length() + 1,
                        priceString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            priceView.setText(spannableString);
        } else {
            String priceString = yan + PriceFormatter.format(itemDO.itemPrice / 100.00);
            SpannableString spannableString = new SpannableString(priceString);
            int pointIndex = priceString.indexOf(".");
            try {
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Without a decimal point only the currency sign is shrunk.
                if (pointIndex > 0) {
                    spannableString.setSpan(new AbsoluteSizeSpan(12, true), pointIndex,
                            priceString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            priceView.setText(spannableString);
        }

        buyerNumView.setVisibility(View.GONE);
        // Ad or sold-ad items show a fixed best-selling text; all other items show computed sales.
        if (itemDO.soldAd || itemDO.adShow) {
            buyerNumView.setVisibility(View.VISIBLE);
            buyerNumView.setText(AppUtil.getAppContext().getResources().getString(R.string.wdb_search_best_selling));
        } else {
            bindSalesCount(itemDO);
        }

        // The param map is used only when the item has no jumpUrl. A non-empty jumpUrl is routed
        // directly instead. adData is put even when it is null, which a HashMap allows. The click
        // is recorded through trackExposure.
        goodsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> param = new HashMap<>();
                param.put("product_id", itemDO.itemId);
                param.put("itemId", itemDO.itemId);
                param.put("shopId", itemDO.shopId);
                param.put("adData", itemDO.adData);
                if (!TextUtils.isEmpty(itemDO.adsk)) {
                    param.put("adsk", itemDO.adsk);
                }
                if (!TextUtils.isEmpty(spoor)) {
                    param.put("spoor", spoor);
                }

                if (mFilterInfo != null) {
                    param.put("keyWord", mFilterInfo.keyword);
                }
                if (!TextUtils.isEmpty(itemDO.itemMainPic)) {
                    param.put("top_pic_url", itemDO.itemMainPic);
                }

                if (item.jumpUrl != null && !TextUtils.isEmpty(item.jumpUrl)) {
                    RouteUtils.route(itemView.getContext(), item.jumpUrl);
                } else {
                    WDBRoute.goodsDetail(itemView.getContext(), param);
                }
                trackExposure(item);
            }
        });

        bindCartButton(itemDO);
    }

    /**
     * Only consumable-category items show the cart icon. A click opens the SKU dialog, reports the
     * ad cart action through addToCart, and then commits the cart click event.
     */
    protected void bindCartButton(final SearchItemDO item) {
        if (item.consumablesCategory) {
            cartIcon.setVisibility(View.VISIBLE);
            cartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WdTransaction.getInstance().showSkuDialog(item.itemId, "1", true, null, false, false);
                    addToCart(item);
                    Map<String, String> param = new HashMap<>();
                    putBaseData(param);
                    param.put("itemId", item.itemId);
                    param.put("shopId", item.shopId);
                    if (!TextUtils.isEmpty(item.adsk)) {
                        param.put("adsk", item.adsk);
                    }
                    if (!TextUtils.isEmpty(item.spoor)) {
                        param.put("spoor", item.spoor);
                    }
                    if (!TextUtils.isEmpty(item.pictureId)) {
                        param.put("imgId", item.pictureId);
                    }
                    if (!TextUtils.isEmpty(item.picSpoor)) {
                        param.put("picSpoor", item.picSpoor);
                    }
                    WDUT.commitClickEvent("SS_results_item_cart", param);
                }
            });
        } else {
            cartIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only ad items, those with a non-empty adsk, send the ADD_CART request through the Thor
     * service. Its result is not read here.
     */
    private void addToCart(SearchItemDO item) {
        if (TextUtils.isEmpty(item.adsk)) {
            return;
        }
        AddCartAdParam param = new AddCartAdParam();
        param.biz = "ares";
        param.shopId = item.shopId;
        if (!TextUtils.isEmpty(item.adsk)) {
            param.adsk = item.adsk;
        }
        param.targetType = "ITEM";
        param.targetId = item.itemId;
        param.action = "ADD_CART";
        ThorManager.getInstance().getService(MclarenService.class).searchCartCpcDeduct(param);
    }

    /**
     * With sortKey "soldout", it shows the formatted payedTotal plus a suffix when that total is
     * positive. Otherwise it prefers the preformatted itemSoldoutHidden string, then a positive
     * numeric itemSoldout. Precondition: mFilterInfo is not null.
     */
    protected void bindSalesCount(SearchItemDO itemDO) {
        StringBuilder results = new StringBuilder();
        if ("soldout".equals(mFilterInfo.sortKey)) {
            if (itemDO.payedTotal > 0) {
                buyerNumView.setVisibility(View.VISIBLE);
                results.append(NumberFormatUtil.formatCount(itemDO.payedTotal) + "人买过");
            }
        } else {
            if (!TextUtils.isEmpty(itemDO.itemSoldoutHidden)) {
                results.append("销量" + itemDO.itemSoldoutHidden);
            } else if (itemDO.itemSoldout > 0) {
                results.append("销量" + NumberFormatUtil.formatCount(itemDO.itemSoldout));
            }
        }

        // The final visibility is decided here from whether any text was built, whatever the early
        // setVisibility above did.
        if (!TextUtils.isEmpty(results)) {
            buyerNumView.setVisibility(View.VISIBLE);
            buyerNumView.setText(results);
        } else {
            buyerNumView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the click-tracking params for the first item. is_show_exp is always "0". Comment tags
     * are joined with "_": for example, ["A","B","C"] gives commentTag "A_B_C" and tagNum "3".
     */
    protected void trackExposure(SearchItem item) {
        Map<String, String> param = new HashMap<>();
        putBaseData(param);
        if (item.itemUnionInfo != null) {
            param.put("groupId", item.itemUnionInfo.imgGroupId);
        }
        if (item.items.get(0) != null && !TextUtils.isEmpty(item.items.get(0).pictureId)) {
            param.put("imgId", item.items.get(0).pictureId);
        }
        if (item.items.get(0) != null && !TextUtils.isEmpty(item.items.get(0).picSpoor)) {
            param.put("picSpoor", item.items.get(0).picSpoor);
        }
        param.put("is_show_exp", "0");
        if (item.commentInfo != null && !CollectionUtil.isEmpty(item.commentInfo.tagList)) {
            StringBuilder builder = new StringBuilder();
            for (String title : item.commentInfo.tagList) {
                if (builder.length() != 0) {
                    builder.append("_");
                }
                builder.append(title);
            }
            param.put("commentTag", builder.toString());
            param.put("tagNum", item.commentInfo.tagList.size() + "");
        }
        SearchTrackUtil.trackItemClick(param, item.items.get(0));
    }

    /**
     * The old tag views are cleared first because the holder is reused. At most four tags are
     * rendered. count is increased before rendering and decreased when nothing was drawn, so an
     * image tag with empty data or an unknown type does not use up a slot.
     */
    protected void bindTags(SearchItemDO itemDO) {
        tagContent.removeAllViews();
        if (ListUtil.isEmpty(itemDO.tagList)) {
            return;
        }
        int count = 0;
        for (FeatureTag tag : itemDO.tagList) {
            if ((tag.type == 50 && tag.subType == 1)
                    || tag.type == 10) {
                continue;
            } else if (tag.type == 50 && tag.subType == 2) {
                itemDO.recommendReason = "高回头店";
                continue;
            }
            // After four tags the loop keeps running rather than breaking, so a later type-50,
            // subType-2 tag still sets recommendReason.
            if (count >= 4) {
                continue;
            }
            count++;
            boolean hasTag = true;
            switch (tag.type) {
                case 11:
                case 30:
                case 50:
                    if (!TextUtils.isEmpty(tag.data)) {
                        tagContent.setVisibility(View.VISIBLE);
                        // Inflating with tagContent as the root attaches the new view and returns
                        // the root, so the new view is taken back as the last child.
                        LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_2, tagContent);
                        WdImageView imgView = (WdImageView) tagContent.getChildAt(tagContent.getChildCount() - 1);
                        ViewGroup.LayoutParams params = imgView.getLayoutParams();
                        if (params == null) {
                            // -2 is WRAP_CONTENT for the width. The height is fixed at 12dp in
                            // both branches.
                            params = new LinearLayout.LayoutParams(-2, AppUtil.DensityUtil.dip2px(itemView.getContext(), 12));
                        } else {
                            params.height = AppUtil.DensityUtil.dip2px(itemView.getContext(), 12);
                        }
                        imgView.setLayoutParams(params);
                        float ratio = WDBImageRadioUtils.getImageRatio(tag.data, 1);
                        imgView.setAspectRatio(1 / ratio);
                        imgView.setEnableAutoRatio(true);
                        imgView.load(tag.data);
                    } else {
                        hasTag = false;
                    }
                    break;
                case 20:
                    tagContent.setVisibility(View.VISIBLE);
                    LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_1, tagContent);
                    TextView tagView = (TextView) tagContent.getChildAt(tagContent.getChildCount() - 1);
                    // Tags named "coupon" get their own background and fake-bold text; other
                    // type-20 tags keep the layout's default style.
                    if ("coupon".equals(tag.name)) {
                        tagView.setBackgroundResource(R.drawable.wdb_search_bg_coupon_tag);
                        tagView.getPaint().setFakeBoldText(true);
                    }
                    tagView.setText(tag.data);
                    break;
                default:
                    hasTag = false;
                    break;
            }
            if (!hasTag) {
                count--;
            }
        }
    }
}
