/*
 * Binds one search result into a grid card: a product video or picture, activity and feature tags,
 * title, price, sales line, location and a bottom row. bindItem drives the bind, calling
 * bindLocation, bindTags, bindPrice, bindSalesCount, setItemClick and bindBottomContent in turn.
 * Most steps first hide or clear their views and then show only what the data calls for. bindTags
 * must run before bindBottomContent, since it may write a recommend reason into the item that the
 * bottom row then shows. Clicks route to item detail, a tips feed, a shop or a grouped item list,
 * and send tracking events built with putBaseData.
 */
package melrelor.search;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.ProductWithShopHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.ItemExperienceBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.ItemUnionInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.android.wdb.search.view.LocationView;
import com.jalnelix.android.wdb.search.view.SearchCommentTagTextView;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.track2.SearchTrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends ProductWithShopHolder, from which it takes setBackground, putBaseData, mFilterInfo,
 * shopDetailView, containCredit, findFeatureTag and openShopDetail, none of which are declared
 * here.
 */
public class SearchDoubleLineHolder extends ProductWithShopHolder {

    private WDImageView             activityTagImage;//活动标签
    /**
     * Shown instead of productImage when the item has a video id; its looping and speed mode are
     * fixed once in bindViews.
     */
    private CommonVideoView         videoView;
    private FlowLayout              tagContent;//标签
    private WDImageView productImage;//商品图
    private TextView itemDescText; //混排模块：商品描述
    private TextView                priceText;//价格
    private TextView                buyerNumText;//销量
    private TextView                returnCustomText;//回头客数量
    private TextView                adText;//ad
    private LinearLayout            priceContent;//价格模块
    private LocationView            locationView;//地址模块
    private LinearLayout            activityTagContainer;//活动标签容器
    private TextView                recommendReasonText;//混排模块：推荐语
    private LinearLayout            commentTagContent;//混排模块：评价容器
    private SearchCommentTagTextView commentTagText;//混排模块：评价正文
    private TextView                commentTagTitleText;//混排模块：评价标题
    private WDImageView             brandProtectionImage;//混排模块：品牌保障
    private LinearLayout            goodsBottomContent;//混排模块：店铺和品牌保障整体部分
    /**
     * Shop name row inside goodsBottomContent; hidden whenever the bottom row shows a group link
     * instead.
     */
    private View                    shopContent;
    private TextView                groupText;//混排模块：分组

    public SearchDoubleLineHolder(final ViewGroup parent, LayoutInflater inflater) {
        // Inflated with attachToRoot false, so the view is handed to the superclass here and added
        // to the parent later, not by this call.
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_lines_item_v2, parent, false));
        setBackground();

        productImage = itemView.findViewById(R.id.image);
        videoView = itemView.findViewById(R.id.video_player_view);
        activityTagImage = itemView.findViewById(R.id.activity_tag);
        itemDescText = itemView.findViewById(R.id.item_des_txt);
        tagContent = itemView.findViewById(R.id.tag_content);
        // The tag spacing is given in dp and converted to pixels for the current screen density.
        tagContent.setHorSpace(AppUtil.DensityUtil.dip2px(itemView.getContext(), 5));
        tagContent.setMaxLineNum(1);
        priceText = itemView.findViewById(R.id.price_tv);
        buyerNumText = itemView.findViewById(R.id.buyer_num_tv);
        returnCustomText = itemView.findViewById(R.id.tv_return_custom_num);
        adText = itemView.findViewById(R.id.tv_ad);
        priceContent = itemView.findViewById(R.id.content_price);
        locationView = itemView.findViewById(R.id.locationview);
        activityTagContainer = itemView.findViewById(R.id.content_activity_tag);
        recommendReasonText = itemView.findViewById(R.id.tv_recommend_reason);
        commentTagTitleText = itemView.findViewById(R.id.tv_comment_tag_title);
        commentTagContent = itemView.findViewById(R.id.comment_tag_content);
        commentTagText = itemView.findViewById(R.id.tv_comment_tag);
        brandProtectionImage = itemView.findViewById(R.id.brand_protection_iv);
        goodsBottomContent = itemView.findViewById(R.id.goods_bottom_content);
        groupText = itemView.findViewById(R.id.tv_goods_group);
        shopContent = itemView.findViewById(R.id.shop_content);

        // setClipToOutline and outline providers need API 21, so older devices keep square
        // corners; the corner size is 9dp converted to pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int angle = AppUtil.DensityUtil.dip2px(itemView.getContext(), 9);
            itemView.setClipToOutline(true);
            itemView.setOutlineProvider(new WDBOutLine.OutlineRoundRect(angle, 0));
        }
        AppUtil.setTypeface(Typeface.BOLD, priceText);

        // Player settings are applied once per holder here, not on every bind.
        bindViews();
    }

    private void bindViews() {
        videoView.setLooping(true);
        videoView.getDefaultLogicController().setPlayUnique(false);
        videoView.setSpeedMod(5);
    }

    @Override
    public void bindItem(final SearchItem item) {
        // The first entry of item.items is the product shown, so the list must not be empty or
        // get(0) throws. A null shopInfo ends the bind before any view is touched, so the card
        // keeps whatever it showed before.
        final SearchItemDO sido = item.items.get(0);
        final Shop shopInfo = item.shopInfo;
        final ItemExperienceBean experience = item.experience;
        if (shopInfo == null) {
            return;
        }

        bindLocation(shopInfo);
        // bindTags may set sido.recommendReason from a type 50, subType 2 tag, so it must run
        // before bindBottomContent reads that field.
        bindTags(sido, shopInfo, experience);
        // With neither a video id nor a main picture, the video is hidden and the picture
        // cleared.
        if (!TextUtils.isEmpty(sido.videoId)) {
            videoView.setVisibility(View.VISIBLE);
            productImage.setVisibility(View.GONE);
            // A video id wins over the main picture; the cover URL is handed to the player
            // together with the id.
            videoView.setVideoId(sido.videoId, sido.coverUrl);
        } else if (!TextUtils.isEmpty(sido.itemMainPic)) {
            videoView.setVisibility(View.GONE);
            productImage.setVisibility(View.VISIBLE);
            productImage.load(sido.itemMainPic);
        } else {
            videoView.setVisibility(View.GONE);
            productImage.setVisibility(View.VISIBLE);
            productImage.load("");
        }
        // Reset to one line on every bind; only the final else below widens it to two, when no
        // extra line sits under the title.
        itemDescText.setMaxLines(1);

        // Both the return-customer line and the comment block start hidden, then at most one
        // branch below shows one of them, checked in order: ad flag, familiar sort with a nonzero
        // count, then comment tags.
        returnCustomText.setVisibility(View.GONE);
        commentTagContent.setVisibility(View.GONE);
        if (sido.adShow) {
            returnCustomText.setText(AppUtil.getAppContext().getResources().getString(R.string.wdb_search_more_customers));
            returnCustomText.setVisibility(View.VISIBLE);
        } else if ("familiar".equals(mFilterInfo.sortKey) && sido.familiarCount != 0) { //回头客数量
            returnCustomText.setText(sido.familiarCount + "个回头客");
            returnCustomText.setVisibility(View.VISIBLE);
        } else if (item.commentInfo != null && !CollectionUtil.isEmpty(item.commentInfo.tagList)) {
            commentTagText.setVisibility(View.VISIBLE);
            commentTagText.setText(item.commentInfo.tagList);
            commentTagContent.setVisibility(View.VISIBLE);
        } else { //没有回头客数量
            itemDescText.setMaxLines(2);
        }

        // itemName must be non-null, since trim() is called on it directly.
        itemDescText.setText(sido.itemName.trim());
        bindPrice(sido, shopInfo);

        //销量和热销
        buyerNumText.setVisibility(View.GONE);
        // An ad or sold-ad flag replaces the counted sales with the best-selling label; otherwise
        // bindSalesCount decides what the line shows.
        if (sido.soldAd || sido.adShow) {
            buyerNumText.setVisibility(View.VISIBLE);
            buyerNumText.setText(AppUtil.getAppContext().getResources().getString(R.string.wdb_search_best_selling));
        } else {
            bindSalesCount(sido);
        }

        // Click handlers are replaced on every bind, so each one captures the item currently
        // bound.
        setItemClick(item, sido, shopInfo, experience, item.itemUnionInfo);
        if (sido.adShow) {
            adText.setVisibility(View.VISIBLE);
        } else {
            adText.setVisibility(View.GONE);
        }

        //混排social and groupGoods
        bindBottomContent(item);
    }

    /**
     * Chooses one of three bottom rows in priority order: a group label from moreView, a
     * same-style group from itemUnionInfo, or the shop row with recommend reason and brand badge.
     * Each branch sets the visibility of goodsBottomContent, shopContent, groupText,
     * recommendReasonText and brandProtectionImage itself and replaces the click listener.
     */
    private void bindBottomContent(final SearchItem item) {
        final SearchItemDO sido = item.items.get(0);
        Drawable rightArrow = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_search_group_arrow_icon);
        // setCompoundDrawables uses the bounds exactly as set, so they must be set first: 5dp wide
        // and spanning 0.2dp to 10dp vertically, a height of about 9.8dp.
        rightArrow.setBounds(0
                , AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 0.2f)
                , AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5)
                , AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10));
        groupText.setCompoundDrawables(null, null, rightArrow, null);

        if (item.moreView != null && !TextUtils.isEmpty(item.moreView.label)) {//商品组模块
            goodsBottomContent.setVisibility(View.VISIBLE);
            shopContent.setVisibility(View.GONE);
            groupText.setVisibility(View.VISIBLE);

            recommendReasonText.setVisibility(View.GONE);
            brandProtectionImage.setVisibility(View.GONE);
            groupText.setText(item.moreView.label);
            // Routes to moreView.link first, then tracks a moreSecondItem click with the link,
            // label, shop id and first item id.
            goodsBottomContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteUtils.route(itemView.getContext(), item.moreView.link);
                    HashMap<String, Object> map = new HashMap<>();
                    // The raw cast lets this Object-valued map go to putBaseData, which
                    // setItemClick calls with a String-valued map.
                    putBaseData((Map) map);
                    map.put("link", item.moreView.link);
                    map.put("label", item.moreView.label);
                    map.put("shopId", item.shopInfo.shopId);
                    map.put("itemId", item.items.get(0).itemId);
                    WDUT.trackClickEvent("moreSecondItem", map);
                }
            });
        } else if (item.itemUnionInfo != null) {
            goodsBottomContent.setVisibility(View.VISIBLE);
            shopContent.setVisibility(View.GONE);
            groupText.setVisibility(View.VISIBLE);
            // Fixed label for the same-style group row, used because itemUnionInfo carries no
            // label of its own here.
            groupText.setText("更多同款商品");
            recommendReasonText.setVisibility(View.GONE);
            brandProtectionImage.setVisibility(View.GONE);
            goodsBottomContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens search/more_items with the image group id as a URL parameter and the
                    // current filter info serialized into a Bundle.
                    Map<String, String> inputParams = new HashMap<>();
                    inputParams.put("groupId", item.itemUnionInfo.imgGroupId);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("filterInfo", mFilterInfo);
                    RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("search/more_items", inputParams), bundle);
                    trackGroupClick(item.itemUnionInfo, item);
                }
            });
        } else {
            goodsBottomContent.setVisibility(View.VISIBLE);
            shopContent.setVisibility(View.VISIBLE);
            groupText.setVisibility(View.GONE);

            //回头客和品牌保障
            if (!TextUtils.isEmpty(sido.recommendReason)) {
                // recommendReason may hold the high-return-shop text written by bindTags, not only
                // a value from the server.
                recommendReasonText.setText(sido.recommendReason);
                recommendReasonText.setVisibility(View.VISIBLE);
            } else {
                recommendReasonText.setVisibility(View.GONE);
            }

            // A non-null tag from findFeatureTag supplies the badge image URL in its data field; a
            // null result hides the badge.
            FeatureTag featureTag = findFeatureTag(item.shopInfo);
            if (featureTag != null) {
                brandProtectionImage.setVisibility(View.VISIBLE);
                brandProtectionImage.load(featureTag.data);
                brandProtectionImage.enableAutoRatio(1);
            } else {
                brandProtectionImage.setVisibility(View.GONE);
            }
            // shopDetailView is inherited and is filled in only when this shop branch runs.
            shopDetailView.setText(item.shopInfo.shopName);

            //跳转到店铺详情
            goodsBottomContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the sido captured at the start of this method, which is
                    // item.items.get(0).
                    openShopDetail(sido, item.shopInfo);
                }
            });
        }
    }

    private void bindLocation(Shop shop) {
        locationView.setData(shop);
    }

    @Override
    protected void bindSalesCount(SearchItemDO sido) {
        buyerNumText.setVisibility(View.GONE);
        String numSalesCount;
        if ("soldout".equals(mFilterInfo.sortKey)) {
            numSalesCount = null;
            if (sido.payedTotal > 0) {
                buyerNumText.setVisibility(View.VISIBLE);
                numSalesCount = NumberFormatUtil.formatCount(sido.payedTotal) + "人买过";
            }
        } else {
            if (!TextUtils.isEmpty(sido.itemSoldoutHidden)) {
                numSalesCount = "销量" + sido.itemSoldoutHidden;
            } else if (sido.itemSoldout > 0) {
                numSalesCount = "销量" + NumberFormatUtil.formatCount(sido.itemSoldout);
            } else {
                numSalesCount = null;
            }
        }
        if (!TextUtils.isEmpty(numSalesCount)) {
            buyerNumText.setVisibility(View.VISIBLE);
            buyerNumText.setText(numSalesCount);
        } else {
            buyerNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Installs the whole-card listener, which routes first and then tracks; the parameters are
     * final so the anonymous listener can capture them.
     */
    protected void setItemClick(final SearchItem item, final SearchItemDO sido, final Shop shop, final ItemExperienceBean experience, final ItemUnionInfo itemUnionInfo) {
        //跳转商详
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jumpUrlType 1 opens the buyer tips feed by URI with itemId and adsk, adding type
                // and id when an experience is attached; any other value leads to item detail.
                if (sido.jumpUrlType == 1) {
                    if (experience == null) {
                        Nav.from(itemView.getContext()).toUri("weidianbuyer://wdb/buyer_tips_feed?itemId=" + sido.itemId + "&adsk=" + sido.adsk);
                    } else {
                        Nav.from(itemView.getContext()).toUri("weidianbuyer://wdb/buyer_tips_feed?itemId=" + sido.itemId + "&adsk=" + sido.adsk + "&type=" + experience.type + "&id=" + experience.id);
                    }
                } else {
                    // product_id and itemId carry the same value; adData is put even when null,
                    // while adsk, top_pic_url and spoor are added only when non-empty.
                    Map<String, String> inputParams = new HashMap<>();
                    inputParams.put("product_id", sido.itemId);
                    inputParams.put("itemId", sido.itemId);
                    inputParams.put("shopId", sido.shopId);
                    inputParams.put("adData", sido.adData);
                    if (!TextUtils.isEmpty(sido.adsk)) {
                        inputParams.put("adsk", sido.adsk);
                    }
                    if (!TextUtils.isEmpty(sido.itemMainPic)) {
                        inputParams.put("top_pic_url", sido.itemMainPic);
                    }
                    if (!TextUtils.isEmpty(sido.spoor)) {
                        inputParams.put("spoor", sido.spoor);
                    }
                    if (mFilterInfo != null) {
                        inputParams.put("keyWord", mFilterInfo.keyword);
                    }

                    // A non-empty item.jumpUrl takes precedence, and the goods-detail parameters
                    // built above are then not used.
                    if (item.jumpUrl != null && !TextUtils.isEmpty(item.jumpUrl)) {
                        RouteUtils.route(itemView.getContext(), item.jumpUrl);
                    } else {
                        WDBRoute.goodsDetail(itemView.getContext(), inputParams);
                    }
                }

                // Tracking runs after navigation in both branches, including the tips feed one.
                Map<String, String> map = new HashMap<>();
                putBaseData(map);
                if (!TextUtils.isEmpty(sido.pictureId)) {
                    map.put("imgId", sido.pictureId);
                }
                if (!TextUtils.isEmpty(sido.picSpoor)) {
                    map.put("picSpoor", sido.picSpoor);
                }
                // is_show_exp is "1" only when an experience bean was passed in.
                map.put("is_show_exp", experience == null ? "0" : "1");
                if (itemUnionInfo != null) {
                    map.put("groupId", itemUnionInfo.imgGroupId);
                }
                if (item.commentInfo != null && !CollectionUtil.isEmpty(item.commentInfo.tagList)) {
                    // Comment tags are joined with underscores: a list ["a", "b"] gives commentTag
                    // "a_b" and tagNum "2".
                    StringBuilder tagBuilder = new StringBuilder();
                    for (String str : item.commentInfo.tagList) {
                        if (tagBuilder.length() != 0) {
                            tagBuilder.append("_");
                        }
                        tagBuilder.append(str);
                    }
                    map.put("commentTag", tagBuilder.toString());
                    map.put("tagNum", item.commentInfo.tagList.size() + "");
                }
                SearchTrackUtil.trackItemClick(map, sido);
            }
        });
    }

    //活动标签
    private void bindTags(SearchItemDO sido, Shop shop, ItemExperienceBean experience) {
        // Both containers are cleared first so tags from an earlier bind do not pile up.
        activityTagContainer.removeAllViews();
        tagContent.removeAllViews();
        tagContent.setVisibility(View.VISIBLE);
        TextView tv;
        FeatureTag tag;
        // With an empty tag list the tag row is hidden and the method returns without touching
        // activityTagImage or recommendReason.
        if (CollectionUtil.isEmpty(sido.tagList)) {
            tagContent.setVisibility(View.GONE);
            return;
        }
        activityTagImage.setVisibility(View.GONE);
        for (int index = 0; index < sido.tagList.size(); index++) {
            tag = sido.tagList.get(index);
            // A type 50, subType 2 tag adds no view; it only sets the recommend reason that the
            // shop row in bindBottomContent shows.
            if (tag.type == 50 && tag.subType == 2) {
                sido.recommendReason = "高回头店";
                continue;
            }
            if (tag.type == 10 || (tag.type == 50 && tag.subType == 1)) {
                // inflate with a root and no attach flag attaches the new view and returns the
                // container, so the tag is read back as the container's last child.
                LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_2, activityTagContainer);
                WdImageView productTag = (WdImageView) activityTagContainer.getChildAt(activityTagContainer.getChildCount() - 1);
                ViewGroup.LayoutParams params = productTag.getLayoutParams();
                // Activity tags get a fixed height of 15dp, and the aspect ratio set below decides
                // their width from the image ratio.
                params.height = AppUtil.DensityUtil.dip2px(itemView.getContext(), 15);
                float ratio = WDBImageRadioUtils.getImageRatio(tag.data, 1);
                // 1 / ratio is passed as the aspect ratio, the same conversion loadActivityTag and
                // the image chips below use.
                productTag.setAspectRatio(1 / ratio);
                productTag.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                productTag.load(tag.data);
                continue;
            }
            // Only tags not handled above reach the switch: type 20 becomes a text chip, types 11,
            // 30 and 50 with other subtypes become image chips, and other types add nothing.
            switch (tag.type) {
                case 10:
                    if (activityTagImage.getVisibility() == View.GONE && !TextUtils.isEmpty(tag.data)) {
                        loadActivityTag(tag.data);
                    }
                    break;
                case 20:
                    tagContent.setVisibility(View.VISIBLE);
                    // Inflated with attachToRoot false so the view gets tagContent's layout
                    // params but is added by hand below.
                    tv = (TextView) LayoutInflater.from(Globals.getApplication())
                            .inflate(R.layout.wdb_search_view_tag_1, tagContent, false);
                    // A tag named coupon gets the coupon background and fake-bold text; other text
                    // tags keep the layout's own style.
                    if ("coupon".equals(tag.name)) {
                        tv.setBackgroundResource(R.drawable.wdb_search_bg_coupon_tag);
                        tv.getPaint().setFakeBoldText(true);
                    }
                    tv.setText(tag.data);
                    tagContent.addView(tv);
                    break;
                case 11:
                case 30:
                case 50:
                    // Image tags with empty data are skipped, so they never add an empty chip.
                    if (!TextUtils.isEmpty(tag.data)) {
                        tagContent.setVisibility(View.VISIBLE);
                        WdImageView productTag = (WdImageView) LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_2, tagContent, false);
                        float ratio = WDBImageRadioUtils.getImageRatio(tag.data, 1);
                        productTag.setAspectRatio(1 / ratio);
                        productTag.load(tag.data);
                        tagContent.addView(productTag);
                    }
                default:
                    break;
            }
        }
        // Lists holding only activity tags or recommend tags leave this row without children, so
        // it is hidden.
        if (tagContent.getChildCount() == 0) {
            tagContent.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the activity image, sized from the ratio derived from its URL and center-cropped.
     */
    private void loadActivityTag(String url) {
        activityTagImage.setVisibility(View.VISIBLE);
        float ratio = WDBImageRadioUtils.getImageRatio(url, 1);
        activityTagImage.setAspectRatio(1 / ratio);
        activityTagImage.setEnableAutoRatio(true);
        activityTagImage.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        activityTagImage.load(url);
    }

    private void bindPrice(SearchItemDO sido, Shop shop) {
        // The points price is shown only when the item is flagged for it and containCredit()
        // returns true; otherwise the plain price is shown.
        if (sido.isPointPrice != 0 && containCredit()) {
            setPointPrice(sido);
        } else {
            addToCart(sido);
        }
    }

    /**
     * itemPrice is divided by 100 before formatting, so 1999 reaches PriceFormatter as 19.99. The
     * first character and everything from the first '.' to the end are drawn at 12dp, leaving the
     * whole-number part at the view's own size; with no '.', only the first character is smaller.
     */
    private void addToCart(SearchItemDO sido) {
        String price = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen)
                + PriceFormatter.formatPrice(sido.itemPrice / 100.0);

        SpannableString priceString = new SpannableString(price);
        int index = price.indexOf(".");
        try {
            priceString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (index > 0) {
                priceString.setSpan(new AbsoluteSizeSpan(12, true), index, price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        priceText.setText(priceString);
    }

    private void setPointPrice(SearchItemDO sido) {
        // itemPointPrice is divided by 100 like itemPrice, while itemPoint is formatted as given;
        // the text reads symbol, amount, "+", points, then 积分.
        String pointPrice = PriceFormatter.formatPrice(sido.itemPointPrice / 100.0);
        String price = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen)
                + pointPrice
                + "+"
                + PriceFormatter.formatPrice(sido.itemPoint)
                + "积分";
        SpannableString priceString = new SpannableString(price);
        int index = price.indexOf(".");
        try {
            // The first character is drawn at 12dp, and so is the whole tail from the chosen
            // start, which covers the points part as well.
            priceString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // without a decimal point, the smaller text starts at the "+" after the amount
            priceString.setSpan(new AbsoluteSizeSpan(12, true), index > 0 ? index : (pointPrice.length() + 1), price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        priceText.setText(priceString);
    }
}
