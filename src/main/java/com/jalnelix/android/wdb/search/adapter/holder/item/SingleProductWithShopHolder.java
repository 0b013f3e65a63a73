/*
 * Binds one search result, made of a first product plus its shop, into a list row and wires up the
 * row's clicks. The constructor inflates the layout and caches every child view once in initViews.
 * After that, bind is called for each item and fans out to helpers, each of which resets the views
 * it owns so a recycled row shows no stale state. Click handlers route to the goods page, the shop
 * page, a more-items page, a rank page or a SKU dialog, and send tracking events. Those events
 * share base parameters from putBaseData and mFilterInfo, both inherited from BaseSearchHolder.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.WDImageView;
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
import com.jalnelix.android.wdb.search.util.ViewUtil;
import com.jalnelix.transaction.WdTransaction;
import com.qualator.wdimage.imagelib.util.UrlCacheUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.track2.SearchTrackUtil;

public class SingleProductWithShopHolder extends BaseSearchHolder {
    protected TextView adLabel;
    private WdImageView itemImage;
    private CommonVideoView videoPlayer;
    private TextView goodsName;
    private TextView shopTag;
    private TextView recommendReason;
    private FlowLayout tagContent;
    private TextView price;
    private TextView priceTag;
    private TextView buyerNum;
    /**
     * Text colours read from the layout before any bind, so bindPrice can restore them after
     * bindSoldInfo has applied a colour from extend.
     */
    private ColorStateList buyerNumDefaultColors;
    private ImageView cartIcon;
    private WDImageView brandProtection;

    private LinearLayout contentBottom;
    private View goodsGroupLayout;
    protected TextView goodsGroup, shopRank;
    protected TextView shopDetail;
    private TextView enterShop;
    /**
     * 第一个商品区可点击区域
     */
    protected LinearLayout goodsContent;

    public SingleProductWithShopHolder(ViewGroup parent, LayoutInflater inflater) {
        // Inflates against parent without attaching it, so the RecyclerView can attach the row
        // itself.
        super(inflater.inflate(R.layout.wdb_search_signle_product_with_shop_view_v3, parent, false));
        initViews();
    }

    public SingleProductWithShopHolder(View itemView) {
        // This constructor does not run initViews, so every view field stays null unless code
        // elsewhere assigns it before bind is called.
        super(itemView);
    }

    private void initViews() {
        adLabel = itemView.findViewById(R.id.tv_ad);
        itemImage = itemView.findViewById(R.id.item_image);
        videoPlayer = itemView.findViewById(R.id.video_player_view);
        goodsName = itemView.findViewById(R.id.tv_goods_item_name);
        shopTag = itemView.findViewById(R.id.tv_shop_tag);
        recommendReason = itemView.findViewById(R.id.tv_recommend_reason_info);
        tagContent = itemView.findViewById(R.id.tag_content);
        // The spacing is 5 passed through dip2px with the item's context. It is set once here and
        // is not touched again on rebind.
        tagContent.setHorSpace(AppUtil.DensityUtil.dip2px(itemView.getContext(), 5));
        tagContent.setMaxLineNum(1);
        price = itemView.findViewById(R.id.tv_price);
        buyerNum = itemView.findViewById(R.id.tv_buyer_num);
        // Captured once here, before any bind can change the colour, so it holds the layout's own
        // colour.
        buyerNumDefaultColors = buyerNum.getTextColors();
        priceTag = itemView.findViewById(R.id.tv_price_tag);
        cartIcon = itemView.findViewById(R.id.iv_shopping_cart);
        shopDetail = itemView.findViewById(R.id.tv_shop_detail);
        enterShop = itemView.findViewById(R.id.tv_enter_shop);
        goodsContent = itemView.findViewById(R.id.ll_goods_content);
        brandProtection = itemView.findViewById(R.id.brand_protection_iv);
        goodsGroup = (TextView) itemView.findViewById(R.id.tv_goods_group);
        goodsGroupLayout = itemView.findViewById(R.id.ll_goods_group);
        shopRank = (TextView) itemView.findViewById(R.id.tv_shop_rank);
        contentBottom = itemView.findViewById(R.id.content_bottom);
        // Passes Typeface.BOLD together with the price, the goods name and the price tag.
        AppUtil.setTypeface(Typeface.BOLD, price, goodsName, priceTag);
        videoPlayer.getDefaultLogicController().setPlayUnique(false);
        videoPlayer.setSpeedMod(5);
        ((VIcon) itemView.findViewById(R.id.vicon_arrow)).setIconData("&#xe739;");
        ((VIcon) itemView.findViewById(R.id.vicon_goods_group_arrow)).setIconData("&#xe739;");
    }

    public void bind(final SearchItem item) {
        final SearchItemDO searchItemDO = item.items.get(0);
        final Shop itemShopInfo = item.shopInfo;
        // Shop views are cleared below when shop info is missing, so a recycled holder does not
        // keep the previous item's shop. items.get(0) above runs first and needs a non-empty list.
        bindMedia(searchItemDO);
        // Item name formatting lives in the shared SearchItemTextHelper singleton rather than in
        // this holder.
        SearchItemTextHelper.INSTANCE.bindItemName(searchItemDO, goodsName);
        bindComment(item);
        bindPrice(searchItemDO);
        bindTags(searchItemDO);
        if(itemShopInfo != null) {
            // The same item is passed as both the display item and the reason source, so the shop
            // tag shows this product's recommendReason.
            bindShopInfo(searchItemDO, searchItemDO, itemShopInfo);
        } else {
            shopTag.setVisibility(View.GONE);
            brandProtection.setVisibility(View.GONE);
            shopDetail.setText(null);
            shopDetail.setOnClickListener(null);
            enterShop.setOnClickListener(null);
        }
        // bindClickListeners runs last, so the cart icon visibility it sets overrides the hide
        // done earlier by bindMoreItems.
        bindShopRank(item);
        setAdVisibility(searchItemDO);
        bindMoreItems(item.itemUnionInfo, item);
        bindClickListeners(item, searchItemDO, searchItemDO.spoor);

    }

    private void bindMoreItems(final ItemUnionInfo info, final SearchItem item) {
        // A non-empty moreView label takes priority over itemUnionInfo. Both branches hide the
        // cart icon and the bottom row. The fallback branch hides the group row and shows the
        // bottom row.
        if(item.moreView != null && !TextUtils.isEmpty(item.moreView.label)) {
            goodsGroupLayout.setVisibility(View.VISIBLE);
            goodsGroup.setText(item.moreView.label);
            goodsGroupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing runs before the click is tracked. The tracking reads items.get(0)
                    // without a guard.
                    RouteUtils.route(itemView.getContext(), item.moreView.link);

                    // This map is raw-typed, so mixed value types can go in, and putBaseData fills
                    // it before the link fields are added.
                    HashMap params = new HashMap<>();
                    putBaseData(params);
                    params.put("link", item.moreView.link);
                    params.put("label", item.moreView.label);
                    // shopId is recorded as null when the item has no shop, so the event still
                    // fires.
                    params.put("shopId", item.shopInfo != null ? item.shopInfo.shopId : null);
                    params.put("itemId", item.items.get(0).itemId);
                    WDUT.trackClickEvent("moreSecondItem", params);
                }
            });
            cartIcon.setVisibility(View.GONE);
            contentBottom.setVisibility(View.GONE);
        } else if (info != null){
            goodsGroupLayout.setVisibility(View.VISIBLE);
            // Fixed label shown when only itemUnionInfo is present.
            goodsGroup.setText("更多同款商品");
            goodsGroupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target page receives only groupId in its route URL. The current filters
                    // travel separately, as the serializable filterInfo entry in the Bundle.
                    Map<String, String> map = new HashMap<>();
                    map.put("groupId", info.imgGroupId);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("filterInfo", mFilterInfo);
                    RouteUtils.route(itemView.getContext(),
                            RouteUtils.getRouteURL("search/more_items", map),bundle);
                    // The aggregation click is tracked after navigation has started.
                    trackAggregation(info, item);
                }
            });
            cartIcon.setVisibility(View.GONE);
            contentBottom.setVisibility(View.GONE);
        } else {
            // The click listener set on an earlier bind stays attached, but the row is GONE so it
            // cannot be tapped.
            goodsGroupLayout.setVisibility(View.GONE);
            contentBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records a click on the same-style group under the SS_results_item_aggregation event. The
     * whole body is inside try, so any exception drops the event silently; a null shopInfo, for
     * example, throws at the shopId line.
     */
    protected void trackAggregation(ItemUnionInfo info, SearchItem item) {
        try {
            Map<String, String> params = new HashMap<>();
            putBaseData(params);
            params.put("shopId", item.shopInfo.shopId);
            params.put("itemId", item.items.get(0).itemId);
            // cardType and groupId both carry imgGroupId.
            params.put("cardType", info.imgGroupId);
            params.put("groupId", info.imgGroupId);
            // Picture fields are added only when non-empty, so the event carries no empty imgId or
            // picSpoor keys.
            if(!TextUtils.isEmpty(item.items.get(0).pictureId)){
                params.put("imgId", item.items.get(0).pictureId);
            }
            if(!TextUtils.isEmpty(item.items.get(0).picSpoor)) {
                params.put("picSpoor", item.items.get(0).picSpoor);
            }
            WDUT.commitClickEvent("SS_results_item_aggregation", params);
        } catch (Exception e) {
        }
    }

    /**
     * searchItemDO supplies the ids used when the shop is opened, and reasonItemDO supplies the
     * tag text. Callers can pass different items for the two.
     */
    protected void bindShopInfo(final SearchItemDO searchItemDO, final SearchItemDO reasonItemDO, final Shop itemShopInfo) {
        if(!TextUtils.isEmpty(reasonItemDO.recommendReason)){
            shopTag.setVisibility(View.VISIBLE);
            shopTag.setText(reasonItemDO.recommendReason);
        } else {
            shopTag.setVisibility(View.GONE);
        }
        // Returns the first shop tag of the matching type, or null, and that decides whether the
        // badge image is shown.
        FeatureTag tag = getFeatureTag(itemShopInfo);
        if(tag != null) {
            brandProtection.setVisibility(View.VISIBLE);
            // Loads the tag's data into the badge image, then enableAutoRatio(1).
            brandProtection.load(tag.data);
            brandProtection.enableAutoRatio(1);
        } else {
            brandProtection.setVisibility(View.GONE);
        }
        shopDetail.setText(itemShopInfo.shopName);
        // One listener is shared by the shop name and the enter-shop button, so both open the same
        // page with the same parameters.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopDetail(searchItemDO, itemShopInfo);
            }
        };
        shopDetail.setOnClickListener(onClickListener);
        enterShop.setOnClickListener(onClickListener);
        // Built from the app context rather than the item context. Both touch targets grow by this
        // amount.
        int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);
        ViewUtil.expandTouchArea(shopDetail, radius);
        ViewUtil.expandTouchArea(enterShop, radius);
    }

    /**
     * Builds the route parameters for the shop page, opens it, then records the click. Optional
     * fields are added only when non-empty, and keyWord only when filter info is present.
     */
    protected void openShopDetail(SearchItemDO searchItemDO, Shop itemShopInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", itemShopInfo.shopId);
        if(!TextUtils.isEmpty(searchItemDO.spoor)) params.put("spoor", searchItemDO.spoor);
        if(mFilterInfo != null) params.put("keyWord", mFilterInfo.keyword);
        if(!TextUtils.isEmpty(searchItemDO.adsk)) params.put("adsk", searchItemDO.adsk);
        params.put("itemId", searchItemDO.itemId);
        if(!TextUtils.isEmpty(searchItemDO.pictureId)) {
            params.put("imgId", searchItemDO.pictureId);
        }
        if(!TextUtils.isEmpty(searchItemDO.picSpoor)) {
            params.put("picSpoor", searchItemDO.picSpoor);
        }

        // Navigation comes before tracking, so an exception in the route call means no shop-click
        // event is sent.
        WDBRoute.shopDetail(itemView.getContext(), params);

        trackShopClick(searchItemDO, itemShopInfo);
    }

    /**
     * Scans tagList in order and returns the first tag whose type equals 60. It returns null when
     * CollectionUtil reports the list empty or no tag matches.
     */
    protected FeatureTag getFeatureTag(Shop itemShopInfo) {
        if(!CollectionUtil.isEmpty(itemShopInfo.tagList)) {
            for(FeatureTag featureTag : itemShopInfo.tagList) {
                if(60 == featureTag.type) {
                    return featureTag;
                }
            }
        }
        return null;
    }

    /**
     * Sends SS_results_item_shop with base data, ids and optional picture and ad fields. Any
     * exception is swallowed, so a failure here never affects the navigation that ran before it.
     */
    protected void trackShopClick(SearchItemDO searchItemDO, Shop itemShopInfo) {
        try {
            Map<String, String> params = new HashMap<>();
            putBaseData(params);
            params.put("shopId", itemShopInfo.shopId);
            params.put("itemId", searchItemDO.itemId);
            if(!TextUtils.isEmpty(searchItemDO.spoor)) {
                params.put("spoor", searchItemDO.spoor);
            }
            if(!TextUtils.isEmpty(searchItemDO.adsk)) {
                params.put("adsk", searchItemDO.adsk);
            }
            if(!TextUtils.isEmpty(searchItemDO.pictureId)) {
                params.put("imgId", searchItemDO.pictureId);
            }
            if(!TextUtils.isEmpty(searchItemDO.picSpoor)) {
                params.put("picSpoor", searchItemDO.picSpoor);
            }
            if(searchItemDO.extend != null){
                // showType is taken from extend only when extend exists, the same rule
                // trackExposure uses.
                params.put("showType", searchItemDO.extend.getShowType());
            }

            // The event always carries type "1".
            params.put("type", "1");
            WDUT.commitClickEvent("SS_results_item_shop", params);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the ad label only when adShow is true, and hides it otherwise so a recycled row loses
     * an earlier label.
     */
    public void setAdVisibility(SearchItemDO searchItemDO) {
        if (searchItemDO.adShow) {
            adLabel.setVisibility(View.VISIBLE);
        } else {
            adLabel.setVisibility(View.GONE);
        }
    }

    public void bindMedia(SearchItemDO searchItemDO) {
        // A video takes priority over the main picture. When both are empty, the video is hidden
        // and the picture cleared.
        if (!TextUtils.isEmpty(searchItemDO.videoId)) {
            //videoPlay
            videoPlayer.setVisibility(View.VISIBLE);
            itemImage.setVisibility(View.GONE);
            // The cover URL goes to the player together with the video id.
            videoPlayer.setVideoId(searchItemDO.videoId, searchItemDO.coverUrl);

        } else if (!TextUtils.isEmpty(searchItemDO.itemMainPic)) {
            videoPlayer.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
            itemImage.load(searchItemDO.itemMainPic);
            // The placeholder drawable is set as the failure image after the load request has been
            // issued.
            itemImage.setFailureImg(itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_default_place_holder));
        } else {
            videoPlayer.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
            itemImage.load("");
        }
    }

    /**
     * Shows the rank label only when rank info has a non-empty name. Otherwise the label is hidden
     * and its old listener stays attached while invisible.
     */
    public void bindShopRank(final SearchItem item) {
        if (item.shopRankInfo != null && !TextUtils.isEmpty(item.shopRankInfo.name)) {
            shopRank.setText(item.shopRankInfo.name);
            shopRank.setVisibility(View.VISIBLE);
            shopRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is sized for its single entry. The click is tracked before Nav opens
                    // jumpUrl.
                    HashMap<String, Object> params = new HashMap<String, Object>(1);
                    params.put("text", item.shopRankInfo.name);
                    WDUT.trackClickEvent("rankListShop", params);
                    Nav.from(v.getContext()).toUri(item.shopRankInfo.jumpUrl);
                }
            });
        } else {
            shopRank.setVisibility(View.GONE);
        }
    }

    /**
     * Shows commentInfo.title as the recommend-reason line only when it is non-empty; otherwise
     * the line is hidden.
     */
    public void bindComment(SearchItem item) {
        if (item.commentInfo != null && !TextUtils.isEmpty(item.commentInfo.title)) {
            recommendReason.setText(item.commentInfo.title);
            recommendReason.setVisibility(View.VISIBLE);
        } else {
            recommendReason.setVisibility(View.GONE);
        }
    }

    /**
     * Writes three views: the price, the buyer/sold line and the price tag. Each is fully reset on
     * every call, because the holder is reused across items.
     */
    protected void bindPrice(SearchItemDO searchItemDO) {
        Resources resources = AppUtil.getAppContext().getResources();
        String yen = resources.getString(R.string.wdb_search_tag_yen);
        // The mixed price-plus-points text is used only when the item is a point-price item and
        // containCredit() agrees. Otherwise the plain itemPrice goes through the shared formatter.
        if (searchItemDO.isPointPrice != 0 && containCredit()) {
            // itemPointPrice is divided by 100.0, so a stored 1250 is formatted from 12.5.
            String priceAndCredit = com.jalnelix.android.wdb.search.util.NumberFormatUtil.format(searchItemDO.itemPointPrice / 100.0);
            String finalStr = yen + priceAndCredit + "+" + com.jalnelix.android.wdb.search.util.NumberFormatUtil.format(searchItemDO.itemPoint) + "积分";

            SpannableString spannableString = new SpannableString(finalStr);
            // Position of the first "." in the whole string. The span from there to the end
            // shrinks the decimals, the "+", the points and the suffix.
            int poinPos = finalStr.indexOf(".");
            try {
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // Example: if priceAndCredit is "12", there is no "." and the start falls back to
                // 2 + 1 = 3. That offset counts the yen string as one character, so it lands on
                // the "+" and the integer part keeps its larger size.
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), poinPos > 0 ? poinPos : priceAndCredit.length() + 1, finalStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            price.setText(spannableString);
        } else {
            price.setText(SearchItemTextHelper.INSTANCE.formatPrice(searchItemDO.itemPrice));
        }
        // Restores the layout's colour and hides the line first, so a colour or text from an
        // earlier item never carries over.
        buyerNum.setTextColor(buyerNumDefaultColors);
        buyerNum.setVisibility(View.GONE);
        // For sold ads and shown ads, a fixed best-selling string replaces the sales figures, and
        // bindSoldInfo is skipped.
        if (searchItemDO.soldAd || searchItemDO.adShow) {
            //广告标签替换销量信息
            buyerNum.setVisibility(View.VISIBLE);
            buyerNum.setText(resources.getString(R.string.wdb_search_best_selling));
        } else {
            bindSoldInfo(searchItemDO);
        }
        if ((searchItemDO.priceTag != null && !TextUtils.isEmpty(searchItemDO.priceTag.data))) {
            // An empty tag colour falls back to "#FF1F50" before parsing.
            String color = TextUtils.isEmpty(searchItemDO.priceTag.color) ? "#FF1F50" : searchItemDO.priceTag.color;
            priceTag.setTextColor(Color.parseColor(color));
            priceTag.setText(searchItemDO.priceTag.data);
            priceTag.setVisibility(View.VISIBLE);
        } else {
            priceTag.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the goods-area click and the cart button. spoor is the value to send with the goods
     * click; bind passes the item's own spoor.
     */
    protected void bindClickListeners(final SearchItem item, final SearchItemDO searchItemDO, final String spoor) {
        goodsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", searchItemDO.itemId);
                params.put("itemId", searchItemDO.itemId);
                // product_id and itemId carry the same id.
                params.put("shopId", searchItemDO.shopId);
                params.put("adData", searchItemDO.adData);
                if (!TextUtils.isEmpty(searchItemDO.itemMainPic)) {
                    // skeleton_url is built from only the path part of the main picture URL,
                    // passed through UrlCacheUtils.getFinalUrl. The full URL goes separately under
                    // top_pic_url.
                    params.put("skeleton_url", UrlCacheUtils.getFinalUrl(Uri.parse(searchItemDO.itemMainPic).getPath()));
                }
                if (!TextUtils.isEmpty(searchItemDO.adsk)) {
                    params.put("adsk", searchItemDO.adsk);
                }
                if (!TextUtils.isEmpty(spoor)) {
                    params.put("spoor", spoor);
                }
                if (mFilterInfo != null) {
                    params.put("keyWord", mFilterInfo.keyword);
                }
                if (!TextUtils.isEmpty(searchItemDO.itemMainPic)) {
                    params.put("top_pic_url", searchItemDO.itemMainPic);
                }
                // A non-empty jumpUrl wins. The goods-detail route, and the params built above,
                // are used only when jumpUrl is absent.
                if(item.jumpUrl != null && !TextUtils.isEmpty(item.jumpUrl)) {
                    RouteUtils.route(itemView.getContext(), item.jumpUrl);
                } else {
                    WDBRoute.goodsDetail(itemView.getContext(), params);
                }
                // Despite its name, trackExposure runs here on the click and sends an item-click
                // event.
                trackExposure(item);
            }
        });
        // Only consumable-category items get the cart icon. This visibility holds whatever
        // bindMoreItems set before.
        if (searchItemDO.consumablesCategory) {
            cartIcon.setVisibility(View.VISIBLE);
            cartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The SKU dialog is shown before the ad add-cart request and the click event
                    // are sent.
                    WdTransaction.getInstance().showSkuDialog(searchItemDO.itemId, "1", true, null, false, false);
                    addToCart(searchItemDO);

                    Map<String, String> params = new HashMap<>();
                    putBaseData(params);
                    params.put("itemId", searchItemDO.itemId);
                    params.put("shopId", searchItemDO.shopId);
                    if(!TextUtils.isEmpty(searchItemDO.adsk)) {
                        params.put("adsk", searchItemDO.adsk);
                    }
                    if(!TextUtils.isEmpty(searchItemDO.spoor)) {
                        params.put("spoor", searchItemDO.spoor);
                    }
                    if(!TextUtils.isEmpty(searchItemDO.pictureId)) {
                        params.put("imgId", searchItemDO.pictureId);
                    }
                    if(!TextUtils.isEmpty(searchItemDO.picSpoor)) {
                        params.put("picSpoor", searchItemDO.picSpoor);
                    }
                    // The cart click event reuses the optional-field rules from the shop click:
                    // adsk, spoor, imgId and picSpoor are added only when non-empty.
                    WDUT.commitClickEvent("SS_results_item_cart", params);
                }
            });
        } else {
            cartIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns at once when adsk is empty, so only items with ad data cause the add-cart request.
     * The request carries a fixed biz, target type and action, with the shop and item ids taken
     * from the item.
     */
    private void addToCart(SearchItemDO searchItemDO) {
        if(TextUtils.isEmpty(searchItemDO.adsk)) return;
        AddCartAdParam addCartAdParam = new AddCartAdParam();
        addCartAdParam.biz = "ares";
        addCartAdParam.shopId = searchItemDO.shopId;
        if(!TextUtils.isEmpty(searchItemDO.adsk)){
            addCartAdParam.adsk = searchItemDO.adsk;
        }
        addCartAdParam.targetType = "ITEM";
        addCartAdParam.targetId = searchItemDO.itemId;
        addCartAdParam.action = "ADD_CART";
        // The call's result is not read here.
        ThorManager.getInstance().getService(MclarenService.class)
                .searchCartCpcDeduct(addCartAdParam);
    }

    /**
     * Builds the sold text for non-ad items and decides visibility. It is only called after
     * bindPrice has reset the colour and hidden the line.
     */
    protected void bindSoldInfo(SearchItemDO searchItemDO) {
        StringBuilder buyerNumStr = new StringBuilder();
        // mFilterInfo is dereferenced without a check. With the "soldout" sort key, only
        // payedTotal is shown, and only when above zero; for example, 0 leaves the text empty and
        // the line hidden.
        if ("soldout".equals(mFilterInfo.sortKey)) {
            //成交量排序
            if (searchItemDO.payedTotal > 0) {
                buyerNum.setVisibility(View.VISIBLE);
                buyerNumStr.append(com.jalnelix.android.wdb.search.util.NumberFormatUtil.formatCount(searchItemDO.payedTotal) + "人买过");
            }
        } else {
            // With any other sort key, the preformatted itemSoldoutHidden string wins over the
            // numeric itemSoldout. A count of 0 with no hidden string gives no text.
            if (!TextUtils.isEmpty(searchItemDO.itemSoldoutHidden)) {
                buyerNumStr.append("销量" + searchItemDO.itemSoldoutHidden);
            } else if (searchItemDO.itemSoldout > 0) {
                buyerNumStr.append("销量" + com.jalnelix.android.wdb.search.util.NumberFormatUtil.formatCount(searchItemDO.itemSoldout));
            }
        }
        // When extend is present, its showInfo replaces the sold text built above. Its colour is
        // applied only when non-null. A colour that fails to parse is caught and leaves the
        // default text colour.
        if(searchItemDO.extend != null){
            // The result of getShowInfo replaces whatever text the sort-key branches produced,
            // including an empty one.
            buyerNumStr = new StringBuilder(searchItemDO.extend.getShowInfo());
            if(searchItemDO.extend.getColor() != null) {
                try {
                    buyerNum.setTextColor(Color.parseColor(searchItemDO.extend.getColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Visibility follows the final text, so an empty result hides the line even if the
        // "soldout" branch made it visible above.
        if (!TextUtils.isEmpty(buyerNumStr)) {
            buyerNum.setVisibility(View.VISIBLE);
            buyerNum.setText(buyerNumStr);
        } else {
            buyerNum.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the parameters for an item click and hands them, together with the first item, to
     * SearchTrackUtil.trackItemClick.
     */
    protected void trackExposure(SearchItem item) {
        // Raw-typed map, filled first with base data from putBaseData.
        Map params = new HashMap<>();
        putBaseData(params);
        if(item.itemUnionInfo != null) {
            params.put("groupId", item.itemUnionInfo.imgGroupId);
        }
        if(item.items.get(0) != null && !TextUtils.isEmpty(item.items.get(0).pictureId)){
            params.put("imgId", item.items.get(0).pictureId);
        }
        if(item.items.get(0) != null && !TextUtils.isEmpty(item.items.get(0).picSpoor)) {
            params.put("picSpoor", item.items.get(0).picSpoor);
        }

        // is_show_exp is always sent as "0".
        params.put("is_show_exp", "0");
        // Joins the comment tags with "_". For example, ["a", "b", "c"] gives commentTag "a_b_c"
        // and tagNum "3".
        if(item.commentInfo != null && !CollectionUtil.isEmpty(item.commentInfo.tagList)){
            StringBuilder builder = new StringBuilder();
            for (String tag : item.commentInfo.tagList) {
                if(builder.length() != 0) {
                    builder.append("_");
                }
                builder.append(tag);
            }
            params.put("commentTag", builder.toString());
            params.put("tagNum", item.commentInfo.tagList.size() + "");
        }
        // items.get(0) is null-checked here before extend is read, as the picture fields above
        // are.
        SearchItemDO itemDO = item.items.get(0);
        if(itemDO != null && itemDO.extend != null){
            params.put("showType", itemDO.extend.getShowType());
        }
        SearchTrackUtil.trackItemClick(params, item.items.get(0));
    }

    /**
     * Rebuilds the tag row from itemTagList on every bind. Removing the old children first stops
     * tags piling up when a row is reused.
     */
    protected void bindTags(SearchItemDO searchItemDO) {
        tagContent.removeAllViews();
        if(ListUtil.isEmpty(searchItemDO.itemTagList)) {
            tagContent.setVisibility(View.GONE);
            return;
        }
        tagContent.setVisibility(View.VISIBLE);
        for(FeatureTag featureTag : searchItemDO.itemTagList) {
            // Each tag is inflated from the application context with no parent, then added to the
            // flow container.
            View tagView = LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_4, null);
            tagContent.addView(tagView);

            View tvBackground = tagView.findViewById(R.id.tv_background);
            TextView data = tagView.findViewById(R.id.tv_data);
            View tvDataBackground = tagView.findViewById(R.id.tv_data_background);
            TextView data2 = tagView.findViewById(R.id.tv_data2);
            View line = tagView.findViewById(R.id.tv_line);

            // An empty tag colour falls back to "#999999". The one parsed colour drives the
            // border, the dashed divider and both texts.
            int tagColor = Color.parseColor(!TextUtils.isEmpty(featureTag.color) ? featureTag.color : "#999999");
            if(TextUtils.isEmpty(featureTag.data2)) {
                // Tags without data2 get a transparent data background and no second segment or
                // divider.
                tvDataBackground.setBackgroundColor(0);
                data2.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                GradientDrawable gradientDrawable = new GradientDrawable();
                int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3);
                // Corner radii run in x/y pairs, starting at top-left and going clockwise, so only
                // the left corners are rounded, at 3 passed through dip2px.
                gradientDrawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
                gradientDrawable.setColor(0xFFFFE8ED);
                tvDataBackground.setBackground(gradientDrawable);

                data2.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);

                data2.setText(featureTag.data2);

                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                Paint paint = shapeDrawable.getPaint();
                paint.setColor(tagColor);
                paint.setStyle(Paint.Style.STROKE);
                // Dash pattern of 4 pixels drawn and 6 pixels skipped, starting at offset 0.
                paint.setPathEffect(new DashPathEffect(new float[]{4, 6}, 0));

                line.setBackground(shapeDrawable);
            }
            GradientDrawable tvBackgroundDrawable = new GradientDrawable();
            tvBackgroundDrawable.setCornerRadius(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3));
            // The border is 1 pixel wide. It is drawn in raw pixels, not converted from dp.
            tvBackgroundDrawable.setStroke(1, tagColor);
            tvBackground.setBackground(tvBackgroundDrawable);

            data.setTextColor(tagColor);
            data2.setTextColor(tagColor);
            data.setText(featureTag.data);
        }
        if(tagContent.getChildCount() == 0) {
            tagContent.setVisibility(View.GONE);
        }
    }
}
