/*
 * Fills one product search result card: the constructor inflates the layout and looks up its views
 * once, and bind spreads the first product of a SearchItem, plus its shop, rank, comment and
 * grouping data, across the media, title, price, tag, sales and bottom-row views. Every bind step
 * sets both the shown and the hidden state of the views it touches, because a recycled holder
 * keeps whatever the previous item left behind. bindShop runs before bindMore, so bindMore can
 * hide or overwrite the bottom-row views that bindShop just filled. Click listeners capture the
 * bound objects, route to a goods, shop, group or rank page, and send a tracking event whose
 * common fields come from putBaseData.
 */
package melrelor.search;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.text.span.WDBImageSpan;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.ItemExperienceBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.ItemUnionInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.android.wdb.search.util.ViewRadiusUtil;
import com.qualator.wdimage.imagelib.util.UrlCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.track2.SearchTrackUtil;

/**
 * Holder for one search result; its view references are resolved once in the constructor and
 * reused for every later bind of a recycled row.
 */
public class DoubleLinesItemHolder extends BaseSearchHolder {

    private WDImageView productImage;

    private CommonVideoView videoPlayer;

    private TextView itemDesc;

    private FlowLayout tagFlow;

    private TextView priceText;

    private TextView priceTag;

    private TextView buyerNumText;

    /**
     * Text colours the sales label had when it was inflated, kept so that bindPrice can undo a
     * colour set by an earlier item's extend data.
     */
    private final ColorStateList buyerNumDefaultColors;

    private TextView adText;

    private LinearLayout priceContent;

    protected TextView shopDetailText;

    private TextView recommendInfoText;

    private TextView recommendReason;
    private WDImageView brandProtectionImage;
    private LinearLayout goodsBottomContent;
    private TextView groupText;
    /**
     * Row holding the group label and its arrow; bindMore shows it in place of shopContent when
     * the item belongs to a group.
     */
    private final View groupLayout;
    private View shopContent;

    protected TextView shopRankText;

    public DoubleLinesItemHolder(ViewGroup parent, LayoutInflater inflater) {
        // The layout is inflated with attachToRoot false; the RecyclerView attaches the row
        // itself.
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_lines_item_v3, parent, false));
        setBackground();
        productImage = itemView.findViewById(R.id.image);
        videoPlayer = itemView.findViewById(R.id.video_player_view);
        itemDesc = itemView.findViewById(R.id.item_des_txt);
        tagFlow = itemView.findViewById(R.id.tag_content);
        // Tags sit 5dp apart and are limited to one line, so tags that do not fit are left off
        // instead of wrapping.
        tagFlow.setHorSpace(AppUtil.DensityUtil.dip2px(itemView.getContext(), 5));
        tagFlow.setMaxLineNum(1);
        priceText = itemView.findViewById(R.id.price_tv);
        priceTag = itemView.findViewById(R.id.tv_price_tag);
        buyerNumText = itemView.findViewById(R.id.buyer_num_tv);
        buyerNumDefaultColors = buyerNumText.getTextColors();
        adText = itemView.findViewById(R.id.tv_ad);
        priceContent = itemView.findViewById(R.id.content_price);

        shopDetailText = itemView.findViewById(R.id.tv_shop_detail);
        recommendReason = itemView.findViewById(R.id.tv_recommend_reason);
        brandProtectionImage = itemView.findViewById(R.id.brand_protection_iv);
        goodsBottomContent = itemView.findViewById(R.id.goods_bottom_content);
        groupText = itemView.findViewById(R.id.tv_goods_group);
        groupLayout = itemView.findViewById(R.id.ll_goods_group);
        shopContent = itemView.findViewById(R.id.shop_content);

        recommendInfoText = itemView.findViewById(R.id.tv_recommend_reason_info);
        shopRankText = itemView.findViewById(R.id.tv_shop_rank);

        // Before API 21 there is no view outline, so on older devices the card keeps square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int radiusPx = AppUtil.DensityUtil.dip2px(itemView.getContext(), 9f);
            itemView.setClipToOutline(true);
            // Clipping to a rounded outline with a 9dp radius also trims the image and the video
            // at the card corners.
            itemView.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radiusPx, 0));
        }
        // Price, title and price tag share the bold typeface; the spans set later only change text
        // size.
        AppUtil.setTypeface(Typeface.BOLD, priceText, itemDesc, priceTag);
        ((VIcon)itemView.findViewById(R.id.vicon_arrow)).setIconData("&#xe739;");

        ((VIcon)itemView.findViewById(R.id.vicon_goods_group_arrow)).setIconData("&#xe739;");
        // Player settings are applied once here, not on every bind, because they do not depend on
        // the item.
        configureVideo();

    }

    /**
     * Makes the card video loop and leaves playback not restricted to a single player; the speed
     * mode value is passed through as it stands.
     */
    private void configureVideo() {
        videoPlayer.setLooping(true);
        videoPlayer.getDefaultLogicController().setPlayUnique(false);
        videoPlayer.setSpeedMod(5);
    }

    public void bind(final SearchItem item) {
        // Assumes items has at least one element; an empty list throws here. A null shop leaves
        // the shop name empty and its taps without effect.
        final SearchItemDO data = item.items.get(0);
        // The shop and experience are read once and then shared by the bind steps and the click
        // listener, so a click always uses the objects from the latest bind.
        final Shop shop = item.shopInfo;
        final ItemExperienceBean experience = item.experience;

        // Order matters: bindPrice resets the sales label before bindSales fills it, and bindMore
        // comes after bindShop and overrides its bottom-row visibility.
        bindMedia(data);
        bindTitle(data);
        bindPrice(data, shop);
        bindTags(data);
        bindComment(item);
        bindShop(data, data, shop);
        bindRank(item);
        updateAdBadge(data);
        bindMore(item);
        bindItemClick(item, data, shop, experience, item.itemUnionInfo);

        // The price tag is shown only when it has text; a missing colour falls back to a fixed
        // red, so a tag with data "X" and an empty colour shows "X" in #FF1F50.
        if (data.priceTag != null && !TextUtils.isEmpty(data.priceTag.data)) {
            String colorStr = TextUtils.isEmpty(data.priceTag.color) ? "#FF1F50" : data.priceTag.color;
            priceTag.setTextColor(Color.parseColor(colorStr));
            priceTag.setText(data.priceTag.data);
            priceTag.setVisibility(View.VISIBLE);
        } else {
            priceTag.setVisibility(View.GONE);
        }
    }

    /**
     * The ad badge follows the adShow flag; it is set in both cases because a recycled row may
     * still show the previous item's badge.
     */
    public void updateAdBadge(final SearchItemDO data) {
        if (data.adShow) {
            adText.setVisibility(View.VISIBLE);
        } else {
            adText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the recommendation reason, the promo badge and the shop name; bindMore may later hide
     * the first two or overwrite the last.
     */
    protected void bindShop(final SearchItemDO itemDo, final SearchItemDO data, final Shop shop) {
        if (!TextUtils.isEmpty(data.recommendReason)) {
            recommendReason.setVisibility(View.VISIBLE);
            recommendReason.setText(data.recommendReason);
        } else {
            recommendReason.setVisibility(View.GONE);
        }

        // The badge image comes from the shop's first tag with type 60; with no such tag, or no
        // shop, the badge is hidden.
        FeatureTag tag = findPromoTag(shop);
        if (tag != null) {
            brandProtectionImage.setVisibility(View.VISIBLE);
            brandProtectionImage.load(tag.data);
            // enableAutoRatio is called after load so the badge takes its width from the loaded
            // image's aspect ratio at a fixed height.
            brandProtectionImage.enableAutoRatio(1);
        } else {
            brandProtectionImage.setVisibility(View.GONE);
        }

        shopDetailText.setText(shop == null ? null : shop.shopName);
        // A tap on the shop name opens the shop detail; gotoShopDetail returns at once when shop
        // is null, so the listener is harmless for items without a shop.
        shopDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoShopDetail(itemDo, shop);
            }
        });
        // Despite its name, padding is a 5dp corner radius given to the shop name background.
        int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);
        ViewRadiusUtil.setRadius(shopDetailText, padding);
    }

    /**
     * Video wins over the main picture. If both are empty, the video is hidden and the picture
     * cleared.
     */
    public void bindMedia(final SearchItemDO data) {
        // A non-empty video id hides the picture and hands the cover URL to the player to show
        // until playback starts.
        if (!TextUtils.isEmpty(data.videoId)) {
            videoPlayer.setVisibility(View.VISIBLE);
            productImage.setVisibility(View.GONE);
            videoPlayer.setVideoId(data.videoId, data.coverUrl);
        } else if (!TextUtils.isEmpty(data.itemMainPic)) {
            videoPlayer.setVisibility(View.GONE);
            productImage.setVisibility(View.VISIBLE);
            productImage.load(data.itemMainPic);
        } else {
            videoPlayer.setVisibility(View.GONE);
            productImage.setVisibility(View.VISIBLE);
            // Loading an empty URL clears any picture left over from the item this recycled row
            // showed before.
            productImage.load("");
        }
    }

    public void bindRank(final SearchItem item) {
        // The rank label is hidden when there is no rank info or its name is empty; its old click
        // listener stays but cannot be tapped while the view is gone.
        if (item.shopRankInfo == null || TextUtils.isEmpty(item.shopRankInfo.name)) {
            shopRankText.setVisibility(View.GONE);
        } else {
            shopRankText.setText(item.shopRankInfo.name);
            shopRankText.setVisibility(View.VISIBLE);
            shopRankText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click first records the rank name under "rankListShop" and then opens
                    // the rank's jump URL.
                    HashMap<String, Object> params = new HashMap<>(1);
                    params.put("text", item.shopRankInfo.name);
                    WDUT.trackClickEvent("rankListShop", params);
                    Nav.from(v.getContext()).toUri(item.shopRankInfo.jumpUrl);
                }
            });
        }
    }

    public void bindComment(final SearchItem item) {
        if (item.commentInfo != null && !TextUtils.isEmpty(item.commentInfo.title)) {
            recommendInfoText.setText(item.commentInfo.title);
            recommendInfoText.setVisibility(View.VISIBLE);
        } else {
            recommendInfoText.setVisibility(View.GONE);
        }
    }

    public void bindTitle(SearchItemDO data) {
        // Each title icon takes a four-character placeholder "img "; an image span later draws
        // over the first three characters and the space keeps a gap.
        String imaTag = "img ";
        if (data.itemName == null) {
            // A null item name is written back as an empty string on the data object, so later
            // trims and concatenation cannot fail.
            data.itemName = "";
        }
        if (CollectionUtil.isEmpty(data.preStrongTagList)) {
            itemDesc.setText(data.itemName.trim());
        } else {
            // Only the tag data strings are used as image URIs; the tag type and colour are
            // ignored here.
            List<String> tagList = new ArrayList<>();
            for (FeatureTag tag : data.preStrongTagList) {
                tagList.add(tag.data);
            }
            if (CollectionUtil.isEmpty(tagList)) {
                itemDesc.setText(data.itemName.trim());
            } else {
                // one "img " placeholder per tag icon, each replaced by an image span
                StringBuilder iconArea = new StringBuilder();
                for (int i = 0; i < tagList.size(); i++) {
                    iconArea.append(imaTag);
                }
                // With two tags the text is "img img " followed by the title; the spans cover 0 to
                // 3 and 4 to 7.
                SpannableString sb = new SpannableString(iconArea + data.itemName.trim());
                int iconWidth = AppUtil.DensityUtil.dip2px(itemView.getContext(), 15);
                for (int i = 0; i < tagList.size(); i++) {
                    // Each icon is sized to a height of 15dp, with width 0 passed to the builder,
                    // and uses vertical alignment mode 2.
                    WDBImageSpan span = new WDBImageSpan.Builder(itemDesc)
                            .load(Uri.parse(tagList.get(i)))
                            .showSize(0, iconWidth)
                            .setVerticalAlignment(2)
                            .build();
                    // For tag i the span runs from i*4 to (i+1)*4-1, so the placeholder's trailing
                    // space stays plain text.
                    sb.setSpan(span, i * imaTag.length(), (i + 1) * imaTag.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                itemDesc.setText(sb);
            }
        }
    }

    /**
     * Picks one of three bottom rows: a "more" link when moreView has a label, a same-item group
     * link when itemUnionInfo is set, or otherwise the shop row.
     */
    private void bindMore(final SearchItem item) {
        final SearchItemDO data = item.items.get(0);
        if (item.moreView != null && !TextUtils.isEmpty(item.moreView.label)) {
            goodsBottomContent.setVisibility(View.VISIBLE);
            shopContent.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
            // This branch hides the reason and the badge that bindShop may have shown, since the
            // more label takes the whole bottom row.
            recommendReason.setVisibility(View.GONE);
            brandProtectionImage.setVisibility(View.GONE);
            groupText.setText(item.moreView.label);
            goodsBottomContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The route runs before tracking; the event carries the link, the label, the
                    // shop id (null without a shop) and the first product's id.
                    RouteUtils.route(itemView.getContext(), item.moreView.link);
                    HashMap<String, Object> params = new HashMap<>();
                    putBaseData((Map) params);
                    params.put("link", item.moreView.link);
                    params.put("label", item.moreView.label);
                    params.put("shopId", item.shopInfo != null ? item.shopInfo.shopId : null);
                    params.put("itemId", item.items.get(0).itemId);
                    WDUT.trackClickEvent("moreSecondItem", params);
                }

            });
        } else if (item.itemUnionInfo != null) {
            goodsBottomContent.setVisibility(View.VISIBLE);
            shopContent.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
            // The group branch uses a fixed Chinese label, and unlike the moreView branch it
            // leaves the reason and badge as bindShop set them.
            groupText.setText("更多同款商品");
            goodsBottomContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group page gets the image group id as a URL parameter and the current
                    // filter info in a Bundle, so it can keep the same search context.
                    Map<String, String> params = new HashMap<>();
                    params.put("groupId", item.itemUnionInfo.imgGroupId);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("filterInfo", mFilterInfo);
                    RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("search/more_items", params), bundle);

                    trackAggregationClick(item.itemUnionInfo, item);
                }

            });
        } else {
            // The default branch shows the shop row again, since an earlier item may have hidden
            // it, and repeats the badge and shop name logic from bindShop.
            goodsBottomContent.setVisibility(View.VISIBLE);
            shopContent.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            FeatureTag tag = findPromoTag(item.shopInfo);
            if (tag != null) {
                brandProtectionImage.setVisibility(View.VISIBLE);
                brandProtectionImage.load(tag.data);
                brandProtectionImage.enableAutoRatio(1);
            } else {
                brandProtectionImage.setVisibility(View.GONE);
            }
            shopDetailText.setText(item.shopInfo == null ? null : item.shopInfo.shopName);
            // The tap area here is the whole bottom row, not only the shop name, and both lead to
            // the same shop detail page.
            goodsBottomContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoShopDetail(data, item.shopInfo);
                }
            });
        }
    }

    /**
     * Builds the shop page parameters from the product and the current keyword; optional fields
     * are put only when non-empty, so the page never gets empty strings for them.
     */
    protected void gotoShopDetail(SearchItemDO data, Shop shop) {
        if (shop == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", shop.shopId);
        if (!TextUtils.isEmpty(data.spoor)) {
            params.put("spoor", data.spoor);
        }
        if (mFilterInfo != null) {
            params.put("keyWord", mFilterInfo.keyword);
        }
        if (!TextUtils.isEmpty(data.adsk)) {
            params.put("adsk", data.adsk);
        }
        // itemId is put even when it is null, unlike the optional fields above.
        params.put("itemId", data.itemId);
        if (!TextUtils.isEmpty(data.pictureId)) {
            params.put("imgId", data.pictureId);
        }
        if (!TextUtils.isEmpty(data.picSpoor)) {
            params.put("picSpoor", data.picSpoor);
        }
        WDBRoute.shopDetail(itemView.getContext(), params);

        // Tracking runs only after the route call, so a null shop, which returns early, neither
        // navigates nor tracks.
        trackShopClick(data, shop);
    }

    /**
     * Sends the shop click event "SS_results_item_shop" with type "1"; any exception while
     * building or sending it is caught and ignored, so tracking cannot break the tap.
     */
    protected void trackShopClick(SearchItemDO data, Shop shop) {
        try {
            Map<String, String> params = new HashMap<>();
            putBaseData(params);
            params.put("shopId", shop.shopId);
            params.put("itemId", data.itemId);
            if (!TextUtils.isEmpty(data.spoor)) {
                params.put("spoor", data.spoor);
            }
            if (!TextUtils.isEmpty(data.adsk)) {
                params.put("adsk", data.adsk);
            }
            if (!TextUtils.isEmpty(data.pictureId)) {
                params.put("imgId", data.pictureId);
            }
            if (!TextUtils.isEmpty(data.picSpoor)) {
                params.put("picSpoor", data.picSpoor);
            }
            params.put("type", "1");
            WDUT.commitClickEvent("SS_results_item_shop", params);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the first tag with type 60 in list order, or null when the shop is null, has no
     * tags, or has no match.
     */
    protected FeatureTag findPromoTag(Shop shop) {
        if (shop != null && !CollectionUtil.isEmpty(shop.tagList)) {
            for (FeatureTag tag : shop.tagList) {
                if (tag.type == 60) {
                    return tag;
                }
            }
        }
        return null;
    }

    /**
     * Records a tap on the group row; cardType and groupId both carry the image group id, and any
     * exception, such as one from a missing shop, ends the method without sending the event.
     */
    protected void trackAggregationClick(ItemUnionInfo itemUnionInfo, SearchItem item) {
        try {
            Map<String, String> params = new HashMap<>();
            putBaseData(params);
            params.put("shopId", item.shopInfo.shopId);
            params.put("itemId", item.items.get(0).itemId);
            params.put("cardType", itemUnionInfo.imgGroupId);
            params.put("groupId", itemUnionInfo.imgGroupId);
            if (!TextUtils.isEmpty(item.items.get(0).pictureId)) {
                params.put("imgId", item.items.get(0).pictureId);
            }
            if (!TextUtils.isEmpty(item.items.get(0).picSpoor)) {
                params.put("picSpoor", item.items.get(0).picSpoor);
            }
            WDUT.commitClickEvent("SS_results_item_aggregation", params);
        } catch (Exception e) {

        }
    }

    /**
     * Chooses the sales text: under the "soldout" sort it shows the paid count, otherwise the
     * hidden-sales string or the sold count; extend data, when present, overrides all of these.
     */
    protected void bindSales(SearchItemDO data) {

        String display = null;
        buyerNumText.setVisibility(View.GONE);
        if ("soldout".equals(mFilterInfo.sortKey)) {
            // A zero paid total leaves display null, so the label ends up hidden below.
            if (data.payedTotal > 0) {
                buyerNumText.setVisibility(View.VISIBLE);
                display = NumberFormatUtil.formatCount(data.payedTotal) + "人买过";
            }
        } else {
            // A non-empty itemSoldoutHidden wins over the numeric count, so "销量" plus that text is
            // shown even when itemSoldout is 0.
            if (!TextUtils.isEmpty(data.itemSoldoutHidden)) {
                display = "销量" + data.itemSoldoutHidden;
            } else if (data.itemSoldout > 0) {
                display = "销量" + NumberFormatUtil.formatCount(data.itemSoldout);
            }
        }

        if (data.extend != null) {
            // Extend info replaces display even when its show info is empty, which then hides the
            // label instead of keeping the sales count.
            display = data.extend.getShowInfo();
            if (data.extend.getColor() != null) {
                // An unparsable colour string throws IllegalArgumentException from parseColor; it
                // is caught, so the label keeps its previous colour.
                try {
                    buyerNumText.setTextColor(Color.parseColor(data.extend.getColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(display)) {
            buyerNumText.setVisibility(View.VISIBLE);
            buyerNumText.setText(display);
        } else {
            buyerNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a click listener on the whole card that either opens a feed page or the goods detail,
     * then always sends the item click event.
     */
    protected void bindItemClick(final SearchItem item, final SearchItemDO data, final Shop shop,
                                 final ItemExperienceBean experience, final ItemUnionInfo unionInfo) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jumpUrlType 1 sends the tap to the buyer tips feed for this item; when
                // experience is set, its type and id are added to the URI.
                if (data.jumpUrlType == 1) {
                    if (experience == null)
                        Nav.from(itemView.getContext()).toUri("weidianbuyer://wdb/buyer_tips_feed?itemId=" + data.itemId+ "&adsk=" + data.adsk);
                    else
                        Nav.from(itemView.getContext()).toUri("weidianbuyer://wdb/buyer_tips_feed?itemId=" + data.itemId+ "&adsk=" + data.adsk + "&type=" + experience.type + "&id=" + experience.id);
                }
                else {
                    Map<String, String> params = new HashMap<>();
                    params.put("product_id", data.itemId);
                    params.put("itemId", data.itemId);
                    params.put("shopId", data.shopId);
                    params.put("adData", data.adData);
                    if (!TextUtils.isEmpty(data.itemMainPic)) {
                        // skeleton_url is built from the path of the main picture URL only, so the
                        // scheme, host and query are dropped before UrlCacheUtils maps it.
                        params.put("skeleton_url", UrlCacheUtils.getFinalUrl(Uri.parse(data.itemMainPic).getPath()));
                    }
                    if (!TextUtils.isEmpty(data.adsk)) {
                        params.put("adsk", data.adsk);
                    }

                    if (!TextUtils.isEmpty(data.itemMainPic)) {
                        params.put("top_pic_url", data.itemMainPic);
                    }
                    if (!TextUtils.isEmpty(data.spoor)) {
                        params.put("spoor", data.spoor);
                    }

                    if (mFilterInfo != null) {
                        params.put("keyWord", mFilterInfo.keyword);
                    }

                    // A non-empty item jumpUrl replaces the goods detail route, and the params map
                    // built above is then not used.
                    if (item.jumpUrl == null || TextUtils.isEmpty(item.jumpUrl)) {
                        WDBRoute.goodsDetail(itemView.getContext(), params);
                    } else {
                        RouteUtils.route(itemView.getContext(), item.jumpUrl);
                    }
                }
                // Tracking runs after either kind of navigation; is_show_exp is "1" only when
                // experience data was bound.
                Map params = new HashMap<>();
                putBaseData(params);
                if (!TextUtils.isEmpty(data.pictureId)) {
                    params.put("imgId", data.pictureId);
                }
                if (!TextUtils.isEmpty(data.picSpoor)) {
                    params.put("picSpoor", data.picSpoor);
                }
                params.put("is_show_exp", experience == null ? "0" : "1");
                if (unionInfo != null) {
                    params.put("groupId", unionInfo.imgGroupId);
                }
                // Comment tags are joined with underscores and counted, so tags ["a", "b"] give
                // commentTag "a_b" and tagNum "2".
                if (item.commentInfo != null && !CollectionUtil.isEmpty(item.commentInfo.tagList)) {
                    StringBuilder commentTag = new StringBuilder();
                    for (String tag : item.commentInfo.tagList) {
                        if (commentTag.length() != 0) {
                            commentTag.append("_");
                        }
                        commentTag.append(tag);
                    }
                    params.put("commentTag", commentTag.toString());
                    params.put("tagNum", "" + item.commentInfo.tagList.size());
                }
                // commentType is sent only when it is above zero.
                if (item.commentInfo != null && item.commentInfo.commentType > 0) {
                    params.put("commentType", "" + item.commentInfo.commentType);
                }
                if (data.extend != null) {
                    params.put("showType", data.extend.getShowType());
                }
                SearchTrackUtil.trackItemClick(params, data);
            }
        });
    }

    private void bindTags(SearchItemDO data) {
        // Old tag views are removed first, because a recycled row would otherwise keep the
        // previous item's tags.
        tagFlow.removeAllViews();
        tagFlow.setVisibility(View.VISIBLE);
        if (CollectionUtil.isEmpty(data.itemTagList)) {
            tagFlow.setVisibility(View.GONE);
            return;
        }
        tagFlow.setVisibility(View.VISIBLE);
        for (FeatureTag tag : data.itemTagList) {
            // Each tag gets a new view from the application context; tagFlow shows only what fits
            // on its one line.
            View view = LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_4, null);
            tagFlow.addView(view);
            View bg = view.findViewById(R.id.tv_background);
            TextView processTv = view.findViewById(R.id.tv_data);
            View processBg = view.findViewById(R.id.tv_data_background);
            TextView tagTv = view.findViewById(R.id.tv_data2);
            View lineBg = view.findViewById(R.id.tv_line);
            // Tags without a colour use grey #999999 for text, border and dashes.
            String colorString = "#999999";
            if (!TextUtils.isEmpty(tag.color)) {
                colorString = tag.color;
            }
            int color = Color.parseColor(colorString);

            // Without data2 the tag is one part: the text background is transparent and the second
            // text and divider are hidden.
            if (TextUtils.isEmpty(tag.data2)) {
                processBg.setBackgroundColor(Color.TRANSPARENT);
                tagTv.setVisibility(View.GONE);
                lineBg.setVisibility(View.GONE);
            } else {
                GradientDrawable sd = new GradientDrawable();
                int px = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3);
                // Corner radii go in pairs from top-left clockwise, so only the left corners are
                // rounded by 3dp and the first part fits against the divider.
                sd.setCornerRadii(new float[] {px, px, 0, 0, 0, 0, px, px});
                sd.setColor(0xffffe8ed);
                processBg.setBackground(sd);
                tagTv.setVisibility(View.VISIBLE);
                lineBg.setVisibility(View.VISIBLE);
                tagTv.setText(tag.data2);

                ShapeDrawable bgDrawable = new ShapeDrawable(new RectShape());
                Paint paint = bgDrawable.getPaint();
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);//设置空心
                // The divider is a dashed stroke, 4px on and 6px off, in the tag colour.
                paint.setPathEffect(new DashPathEffect(new float[] {4, 6}, 0));//设置虚线
                lineBg.setBackground(bgDrawable);
            }

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3));
            // The outer border is 1px in the tag colour with 3dp corners, drawn around both parts.
            gradientDrawable.setStroke(1, color);
            bg.setBackground(gradientDrawable);
            processTv.setTextColor(color);
            tagTv.setTextColor(color);
            processTv.setText(tag.data);

        }
        // This check runs after the loop; with the current loop every tag adds a child, so a
        // non-empty list keeps the flow visible.
        if (tagFlow.getChildCount() == 0) {
            tagFlow.setVisibility(View.GONE);
        }
    }

    private void bindPrice(SearchItemDO data, Shop shop) {
        // The point price is used only when the item has one and containCredit allows it;
        // otherwise the plain price is shown.
        if (data.isPointPrice == 0 || !containCredit()) {
            bindNormalPrice(data);
        } else {
            bindPointPrice(data);
        }

        // Colour and visibility are reset here, before bindSales can set a custom colour from
        // extend data.
        buyerNumText.setTextColor(buyerNumDefaultColors);
        buyerNumText.setVisibility(View.GONE);
        // Sold or shown ads show a fixed best-selling string instead of sales figures.
        if (data.soldAd || data.adShow) {
            buyerNumText.setVisibility(View.VISIBLE);
            buyerNumText.setText(AppUtil.getAppContext().getResources().getString(R.string.wdb_search_best_selling));
        } else {
            bindSales(data);
        }
    }

    private void bindNormalPrice(SearchItemDO data) {
        // itemPrice is in hundredths and is divided by 100.0 before formatting; the resource
        // prefix comes first.
        String priceStr = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen)
                + PriceFormatter.format(data.itemPrice / 100.0);
        SpannableString sb = new SpannableString(priceStr);
        int indexOfDot = priceStr.indexOf(".");
        try {
            // The first character, the one-character prefix, and everything from the first dot
            // onward are set to 12dp, so "¥19.99" shrinks "¥" and ".99" and keeps "19" at full
            // size.
            sb.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            if (indexOfDot > 0) {
                // With no dot in the text, for example "¥20", only the prefix is made smaller.
                sb.setSpan(new AbsoluteSizeSpan(12, true), indexOfDot, priceStr.length(),
                        SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        priceText.setText(sb);
    }

    private void bindPointPrice(SearchItemDO data) {
        // The cash part is formatted from hundredths like the plain price, while itemPoint is
        // formatted as it is and followed by "+" and the points suffix.
        String price = PriceFormatter.format(data.itemPointPrice / 100.0);
        String priceStr = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen)
                + price + "+" + PriceFormatter.format(data.itemPoint) + "积分";
        SpannableString sb = new SpannableString(priceStr);
        int indexOfDot = priceStr.indexOf(".");
        try {
            sb.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            // Without a dot, the small text starts at price.length()+1, just after the price when
            // the prefix is one character; for "¥20+100积分" that is index 3, so "+100积分" is small.
            sb.setSpan(new AbsoluteSizeSpan(12, true), indexOfDot > 0 ? indexOfDot : price.length() + 1,
                    priceStr.length(),
                    SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        priceText.setText(sb);
    }
}
