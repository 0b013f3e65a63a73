/*
 * Fills one search-result card from a SearchWholeViewItem. The card shows the first item's video
 * or picture, a title with leading tag images, a plain or points price, a sold or best-selling
 * line, feature tags and the shop name. bind is the entry point: it needs a non-empty items list,
 * returns early when shopInfo is null, and then runs the section binders in a fixed order on views
 * found once in the constructor. Tapping the card opens a buyer-tips feed, the item's jumpUrl or
 * goods detail and reports a click with clickType 0. Tapping the shop name opens shop detail and
 * reports a separate click with clickType 1.
 */
package melrelor.circle;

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
import com.jalnelix.android.wdb.business.tool.FontUtils;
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
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;
import com.jalnelix.android.wdb.search.model.response.whole.SearchWholeViewItem;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.android.wdb.search.util.TypefaceHelper;
import com.jalnelix.android.wdb.search.util.ViewRadiusUtil;
import com.qualator.wdimage.imagelib.util.UrlCacheUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WholeTabProductHolder extends BaseSearchHolder {
    private TextView adText;
    private CommonVideoView videoPlayerView;
    protected TextView shopDetailText;
    protected TextView shopRankText;
    private WDImageView brandProtectionImage;
    private TextView recommendReasonText;
    private TextView recommendReasonInfoText;
    private FlowLayout tagContent;
    private View shopContent;
    private LinearLayout goodsBottomContent;
    private final View goodsGroupLayout;
    private TextView goodsGroupText;
    private TextView buyerNumText;
    /**
     * Text colors captured from the inflated layout before any bind. bindPrice restores them on
     * every bind, because bindSoldInfo may give buyerNumText a server color that would otherwise
     * carry over to the next item bound into these views.
     */
    private final ColorStateList buyerNumDefaultColors;
    private TextView priceTagText;
    private TextView itemDescText;
    private WDImageView imageView;
    private TextView priceText;
    private View contentPriceView;

    public WholeTabProductHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_whole_tab_product_v2, parent, false));
        setBackground();
        imageView = itemView.findViewById(R.id.image);
        videoPlayerView = itemView.findViewById(R.id.video_player_view);
        itemDescText = itemView.findViewById(R.id.item_des_txt);
        tagContent = itemView.findViewById(R.id.tag_content);
        // The tag row gets 5dp horizontal spacing and a maximum line count of 1, set once here
        // rather than per bind.
        tagContent.setHorSpace(AppUtil.DensityUtil.dip2px(itemView.getContext(), 5));
        tagContent.setMaxLineNum(1);
        priceText = itemView.findViewById(R.id.price_tv);
        priceTagText = itemView.findViewById(R.id.tv_price_tag);
        buyerNumText = itemView.findViewById(R.id.buyer_num_tv);
        buyerNumDefaultColors = buyerNumText.getTextColors();
        adText = itemView.findViewById(R.id.tv_ad);
        contentPriceView = itemView.findViewById(R.id.content_price);

        shopDetailText = itemView.findViewById(R.id.tv_shop_detail);
        recommendReasonText = itemView.findViewById(R.id.tv_recommend_reason);
        brandProtectionImage = itemView.findViewById(R.id.brand_protection_iv);

        goodsBottomContent = itemView.findViewById(R.id.goods_bottom_content);
        goodsGroupText = itemView.findViewById(R.id.tv_goods_group);
        goodsGroupLayout = itemView.findViewById(R.id.ll_goods_group);

        shopContent = itemView.findViewById(R.id.shop_content);

        recommendReasonInfoText = itemView.findViewById(R.id.tv_recommend_reason_info);
        shopRankText = itemView.findViewById(R.id.tv_shop_rank);

        // setClipToOutline and setOutlineProvider need API 21 (Lollipop), so below that the card
        // keeps square corners. Above it, content is clipped to a 9dp rounded rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int radius = AppUtil.DensityUtil.dip2px(itemView.getContext(), 9);
            itemView.setClipToOutline(true);
            itemView.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 0));
        }
        FontUtils.changeViewFont(itemDescText, Typeface.BOLD);
        FontUtils.changeViewFont(priceTagText, Typeface.BOLD);
        priceText.setTypeface(TypefaceHelper.loadBoldTypeface());
        VIcon vIcon = itemView.findViewById(R.id.vicon_arrow);
        vIcon.setIconData("&#xe739;");
        vIcon = itemView.findViewById(R.id.vicon_goods_group_arrow);
        vIcon.setIconData("&#xe739;");
        // The shop name is capped at a third of the screen width so it cannot crowd the rest of
        // the bottom row.
        shopDetailText.setMaxWidth(AppUtil.getScreenWidth(itemView.getContext()) / 3);
        setupVideoPlayer();
    }

    /**
     * Configures the player once per holder: looping playback, play-unique switched off on the
     * default controller, and speed mode 5. These settings then apply to every video set through
     * bindMedia.
     */
    private void setupVideoPlayer() {
        videoPlayerView.setLooping(true);
        videoPlayerView.getDefaultLogicController().setPlayUnique(false);
        videoPlayerView.setSpeedMod(5);
    }

    public void bind(final SearchWholeViewItem viewItem) {
        // Only the first element of items is shown, so an empty list throws here. When the shop is
        // missing, nothing below runs and the views keep whatever the previous bind left in them.
        SearchItemDO itemDO = viewItem.items.get(0);
        final Shop shop = viewItem.shopInfo;

        final ItemExperienceBean experience = viewItem.experience;
        if (shop == null) {
            return;
        }

        bindMedia(itemDO);
        bindTitle(itemDO);
        bindPrice(itemDO, shop);
        bindTags(itemDO);
        hideRecommendReasonInfo(viewItem);

        // The same item is passed as both item parameters; the click listener in bindShopInfo uses
        // the first one.
        bindShopInfo(itemDO, itemDO, shop);

        hideShopRank(viewItem);
        hideAd(itemDO);

        // This runs after bindShopInfo and sets the shop name a second time from
        // viewItem.shopInfo, which is the same shop object bound above.
        bindShopBottom(viewItem);

        bindItemClick(viewItem, itemDO, shop, experience, viewItem.itemUnionInfo);

        // The price tag shows only when it has text, and its color falls back to #FF1F50 when the
        // server sends none. Every other case hides the view, so a tag from a previous bind cannot
        // linger.
        if (itemDO.priceTag != null && !TextUtils.isEmpty(itemDO.priceTag.data)) {
            String color = itemDO.priceTag.color;
            if (TextUtils.isEmpty(itemDO.priceTag.color)) {
                color = "#FF1F50";
            }
            priceTagText.setTextColor(Color.parseColor(color));
            priceTagText.setText(itemDO.priceTag.data);
            priceTagText.setVisibility(View.VISIBLE);
        } else {
            priceTagText.setVisibility(View.GONE);
        }
    }

    public void hideAd(SearchItemDO itemDO) {
        adText.setVisibility(View.GONE);
    }

    /**
     * Hides the recommend-reason text and the brand-protection image, shows the shop name, and
     * makes that name open shop detail through openShopDetail. It also rounds the name view's
     * corners by 5dp.
     */
    protected void bindShopInfo(final SearchItemDO item, final SearchItemDO itemDO, final Shop shop) {
        recommendReasonText.setVisibility(View.GONE);
        brandProtectionImage.setVisibility(View.GONE);

        shopDetailText.setText(shop.shopName);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopDetail(item, shop);
            }
        };
        shopDetailText.setOnClickListener(onClickListener);
        int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);
        ViewRadiusUtil.setRadius(shopDetailText, radius);
    }

    public void bindMedia(SearchItemDO itemDO) {
        // A video takes precedence over the main picture. If both are empty, the video is hidden
        // and the picture cleared.
        if (!TextUtils.isEmpty(itemDO.videoId)) {
            videoPlayerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            videoPlayerView.setVideoId(itemDO.videoId, itemDO.coverUrl);
        } else if (!TextUtils.isEmpty(itemDO.itemMainPic)) {
            videoPlayerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.load(itemDO.itemMainPic);
        } else {
            videoPlayerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.load("");
        }
    }

    public void hideShopRank(SearchWholeViewItem viewItem) {
        shopRankText.setVisibility(View.GONE);
    }

    public void hideRecommendReasonInfo(SearchWholeViewItem viewItem) {
        recommendReasonInfoText.setVisibility(View.GONE);
    }

    /**
     * A null name becomes an empty title. The title is trimmed and each newline turns into a
     * space, so a multi-line name renders on one line.
     */
    public void bindTitle(SearchItemDO itemDO) {
        String title = itemDO.itemName != null ? itemDO.itemName : "";
        title = title.trim().replace("\n", " ");
        if (!CollectionUtil.isEmpty(itemDO.preStrongTagList)) {
            List<String> preStrongTagList = new ArrayList<>();
            for (FeatureTag tag : itemDO.preStrongTagList) {
                preStrongTagList.add(tag.data);
            }
            if (!CollectionUtil.isEmpty(preStrongTagList)) {
                // each "img " placeholder is covered by one tag image span
                StringBuilder textBuilder = new StringBuilder();
                for (int i = 0; i < preStrongTagList.size(); i++) {
                    textBuilder.append("img ");
                }
                textBuilder.append(title);
                SpannableString spannableString = new SpannableString(textBuilder.toString());
                for (int i = 0; i < preStrongTagList.size(); i++) {
                    // The image is loaded from the tag's data string parsed as a Uri, with a
                    // display height of 15dp.
                    WDBImageSpan imageSpan = new WDBImageSpan
                            .Builder(itemDescText)
                            .load(Uri.parse(preStrongTagList.get(i)))
                            .showSize(0, AppUtil.DensityUtil.dip2px(itemView.getContext(), 15))
                            .setVerticalAlignment(2)
                            .build();
                    spannableString.setSpan(imageSpan, i * 4, i * 4 + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                itemDescText.setText(spannableString);
            } else {
                itemDescText.setText(title);
            }
        } else {
            itemDescText.setText(title);
        }
    }

    /**
     * Shows the bottom area and the shop row, hides the goods-group row and sets the shop name.
     * The itemDO read here is not used further in this method.
     */
    private void bindShopBottom(final SearchWholeViewItem viewItem) {
        final SearchItemDO itemDO = viewItem.items.get(0);

        goodsBottomContent.setVisibility(View.VISIBLE);
        shopContent.setVisibility(View.VISIBLE);
        goodsGroupLayout.setVisibility(View.GONE);
        shopDetailText.setText(viewItem.shopInfo.shopName);
    }


    /**
     * Route parameters: shop_id and itemId are always put. keyWord is put only when filter info
     * exists, and spoor, adsk, imgId and picSpoor only when non-empty. Navigation happens first,
     * then the shop click is reported.
     */
    protected void openShopDetail(SearchItemDO itemDO, Shop shop) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", shop.shopId);
        if (!TextUtils.isEmpty(itemDO.spoor)) {
            params.put("spoor", itemDO.spoor);
        }
        if (mFilterInfo != null) {
            params.put("keyWord", mFilterInfo.keyword);
        }
        if (!TextUtils.isEmpty(itemDO.adsk)) {
            params.put("adsk", itemDO.adsk);
        }
        params.put("itemId", itemDO.itemId);

        if (!TextUtils.isEmpty(itemDO.pictureId)) {
            params.put("imgId", itemDO.pictureId);
        }
        if (!TextUtils.isEmpty(itemDO.picSpoor)) {
            params.put("picSpoor", itemDO.picSpoor);
        }
        WDBRoute.shopDetail(itemView.getContext(), params);
        commitShopClickEvent(itemDO, shop);
    }

    /**
     * Builds the tracking map from putBaseData plus the item, the shop and clickType "1". Any
     * exception while building or sending is swallowed, so reporting never throws out of the click
     * handler.
     */
    protected void commitShopClickEvent(SearchItemDO itemDO, Shop shop) {
        try {
            Map<String, String> map = new HashMap<>();
            putBaseData(map);
            map.put("itemId", itemDO.itemId);
            map.put("shopId", shop.shopId);
            map.put("clickType", "1");
            if (!TextUtils.isEmpty(itemDO.spoor)) {
                map.put("spoor", itemDO.spoor);
            }
            if (!TextUtils.isEmpty(itemDO.adsk)) {
                map.put("adsk", itemDO.adsk);
            }
            WDUT.commitClickEvent("SS_results_item_shop", map);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first shop tag whose type is 60. A null or empty tagList, or no match, gives
     * null.
     */
    protected FeatureTag findShopTag(Shop shop) {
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
     * Reports the shop, the first item's id, and the union info's imgGroupId under both cardType
     * and groupId; imgId and picSpoor are added only when non-empty. A failure, such as a null
     * itemUnionInfo, is caught and dropped.
     */
    protected void commitAggregationEvent(ItemUnionInfo itemUnionInfo, SearchWholeViewItem viewItem) {
        try {
            Map<String, String> map = new HashMap<>();
            putBaseData(map);
            map.put("shopId", viewItem.shopInfo.shopId);
            map.put("itemId", viewItem.items.get(0).itemId);
            map.put("cardType", itemUnionInfo.imgGroupId);
            map.put("groupId", itemUnionInfo.imgGroupId);
            if (!TextUtils.isEmpty(viewItem.items.get(0).pictureId)) {
                map.put("imgId", viewItem.items.get(0).pictureId);
            }
            if (!TextUtils.isEmpty(viewItem.items.get(0).picSpoor)) {
                map.put("picSpoor", viewItem.items.get(0).picSpoor);
            }
            WDUT.commitClickEvent("SS_results_item_aggregation", map);
        } catch (Exception e) {
        }
    }

    /**
     * When the list is sorted by "soldout", only a positive payedTotal produces text, as a
     * formatted count followed by "人买过". Otherwise the pre-formatted itemSoldoutHidden string
     * wins, and a positive itemSoldout count is the fallback, each after the "销量" prefix.
     * Visibility is decided at the end from the final text.
     */
    protected void bindSoldInfo(SearchItemDO item) {
        buyerNumText.setVisibility(View.GONE);
        String showText = null;
        if ("soldout".equals(mFilterInfo.sortKey)) {
            if (item.payedTotal > 0) {
                buyerNumText.setVisibility(View.VISIBLE);
                showText = NumberFormatUtil.formatCount(item.payedTotal) + "人买过";
            }
        } else {
            if (!TextUtils.isEmpty(item.itemSoldoutHidden)) {
                showText = "销量" + item.itemSoldoutHidden;
            } else if (item.itemSoldout > 0) {
                showText = "销量" + NumberFormatUtil.formatCount(item.itemSoldout);
            }
        }
        // extend replaces any text chosen above, even with empty show info, in which case the
        // label is hidden. The text color changes only when extend supplies one, so otherwise the
        // default color stays. An unparseable color is logged and ignored.
        if (item.extend != null) {
            showText = item.extend.getShowInfo();
            if (item.extend.getColor() != null) {
                try {
                    buyerNumText.setTextColor(Color.parseColor(item.extend.getColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(showText)) {
            buyerNumText.setVisibility(View.VISIBLE);
            buyerNumText.setText(showText);
        } else {
            buyerNumText.setVisibility(View.GONE);
        }
    }

    /**
     * The listener captures the arguments given at bind time, so each card's click uses the data
     * from its latest bind.
     */
    protected void bindItemClick(final SearchWholeViewItem viewItem, final SearchItemDO itemDO, final Shop shop, final ItemExperienceBean experience, final ItemUnionInfo itemUnionInfo) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jumpUrlType 1 opens the buyer-tips feed with itemId and adsk. Experience type
                // and id are appended only when an experience bean exists.
                if (itemDO.jumpUrlType == 1) {
                    if (experience == null) {
                        Nav.from(itemView.getContext()).toUri("weidianbuyer://wdb/buyer_tips_feed?itemId=" + itemDO.itemId + "&adsk=" + itemDO.adsk);
                    } else {
                        Nav.from(itemView.getContext()).toUri("weidianbuyer://wdb/buyer_tips_feed?itemId=" + itemDO.itemId + "&adsk=" + itemDO.adsk + "&type=" + experience.type + "&id=" + experience.id);
                    }
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("product_id", itemDO.itemId);
                    params.put("itemId", itemDO.itemId);
                    params.put("shopId", itemDO.shopId);
                    params.put("adData", itemDO.adData);
                    if (!TextUtils.isEmpty(itemDO.itemMainPic)) {
                        params.put("skeleton_url", UrlCacheUtils.getFinalUrl(Uri.parse(itemDO.itemMainPic).getPath()));	//获取资源缓存的最终地址
                    }
                    if (!TextUtils.isEmpty(itemDO.adsk)) {
                        params.put("adsk", itemDO.adsk);
                    }
                    if (!TextUtils.isEmpty(itemDO.itemMainPic)) {
                        params.put("top_pic_url", itemDO.itemMainPic);
                    }
                    if (!TextUtils.isEmpty(itemDO.spoor)) {
                        params.put("spoor", itemDO.spoor);
                    }
                    if (mFilterInfo != null) {
                        params.put("keyWord", mFilterInfo.keyword);
                    }
                    // A non-empty jumpUrl on the view item takes priority over the goods-detail
                    // route, and the params map is then left unused.
                    if (viewItem.jumpUrl != null && !TextUtils.isEmpty(viewItem.jumpUrl)) {
                        RouteUtils.route(itemView.getContext(), viewItem.jumpUrl);
                    } else {
                        WDBRoute.goodsDetail(itemView.getContext(), params);
                    }
                }
                // The click is reported after navigation. A Throwable from building or sending the
                // event is swallowed, so it cannot disturb the tap that has already been handled.
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("itemId", itemDO.itemId);
                    map.put("shopId", itemDO.shopId);
                    map.put("clickType", "0");
                    if (!TextUtils.isEmpty(itemDO.adsk)) {
                        map.put("adsk", itemDO.adsk);
                    }
                    if (!TextUtils.isEmpty(itemDO.getSpoor())) {
                        map.put("spoor", itemDO.getSpoor());
                    }
                    WDUT.commitClickEvent("wholeCommodityCard", map);
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Tag views are rebuilt on every bind: existing children are removed first and one layout is
     * inflated per tag. The row is hidden when the list is null or empty.
     */
    private void bindTags(SearchItemDO itemDO) {
        tagContent.removeAllViews();
        tagContent.setVisibility(View.VISIBLE);
        if (CollectionUtil.isEmpty(itemDO.itemTagList)) {
            tagContent.setVisibility(View.GONE);
            return;
        }
        tagContent.setVisibility(View.VISIBLE);
        for (FeatureTag tag : itemDO.itemTagList) {
            View tagView = LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_4, null);
            tagContent.addView(tagView);

            View tvBackground = tagView.findViewById(R.id.tv_background);
            TextView tvData = tagView.findViewById(R.id.tv_data);
            View tvDataBackground = tagView.findViewById(R.id.tv_data_background);
            TextView tvData2 = tagView.findViewById(R.id.tv_data2);
            View tvLine = tagView.findViewById(R.id.tv_line);

            // A tag with no color is drawn in #999999; the resolved color is used for the outline,
            // both texts and the dashed divider.
            String color = "#999999";
            if (!TextUtils.isEmpty(tag.color)) {
                color = tag.color;
            }
            int startColor = Color.parseColor(color);
            // A tag without data2 gets a transparent secondary background, and its second text and
            // divider are hidden.
            if (TextUtils.isEmpty(tag.data2)) {
                tvDataBackground.setBackgroundColor(0);
                tvData2.setVisibility(View.GONE);
                tvLine.setVisibility(View.GONE);
            } else {
                GradientDrawable gradientDrawable = new GradientDrawable();
                int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3);
                // Radii are given as x,y pairs for top-left, top-right, bottom-right and
                // bottom-left. Only the left corners are rounded here, by 3dp, against a fixed
                // pink fill.
                gradientDrawable.setCornerRadii(new float[]{
                        radius, radius,
                        0, 0,
                        0, 0,
                        radius, radius});
                gradientDrawable.setColor(0xFFFFE8ED);
                tvDataBackground.setBackground(gradientDrawable);
                tvData2.setVisibility(View.VISIBLE);
                tvLine.setVisibility(View.VISIBLE);
                tvData2.setText(tag.data2);

                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                Paint paint = shapeDrawable.getPaint();
                paint.setColor(startColor);
                paint.setStyle(Paint.Style.STROKE);
                // The divider is stroked as dashes: 4 pixels drawn, then 6 pixels skipped,
                // starting at offset 0.
                DashPathEffect effects = new DashPathEffect(new float[]{4, 6}, 0);
                paint.setPathEffect(effects);
                tvLine.setBackground(shapeDrawable);
            }
            GradientDrawable roundDrawable = new GradientDrawable();
            roundDrawable.setCornerRadius(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3));
            // The tag outline is a 1-pixel stroke in the tag color with 3dp rounded corners.
            roundDrawable.setStroke(1, startColor);
            tvBackground.setBackground(roundDrawable);
            tvData.setTextColor(startColor);
            tvData2.setTextColor(startColor);
            tvData.setText(tag.data);
        }
        if (tagContent.getChildCount() == 0) {
            tagContent.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定价格
     *
     * @param itemDO
     */
    private void bindPrice(SearchItemDO itemDO, Shop shop) {
        // The points price is used only when the item is flagged (isPointPrice non-zero) and
        // containCredit() also returns true; every other case shows the plain price.
        if (itemDO.isPointPrice != 0 && containCredit()) {
            bindPointPrice(itemDO);
        } else {
            bindNormalPrice(itemDO);
        }

        // The default colors are restored before any branch, since only bindSoldInfo may set a
        // custom color. An ad or sold-ad item shows the best-selling string instead of sold
        // counts.
        buyerNumText.setTextColor(buyerNumDefaultColors);
        buyerNumText.setVisibility(View.GONE);
        if (itemDO.soldAd || itemDO.adShow) {
            buyerNumText.setVisibility(View.VISIBLE);
            buyerNumText.setText(AppUtil.getAppContext().getResources().getString(com.jalnelix.android.wdb.search.R.string.wdb_search_best_selling));
        } else {
            bindSoldInfo(itemDO);
        }
    }

    private void bindNormalPrice(SearchItemDO itemDO) {
        // The currency-prefix resource is joined to the formatted price. For itemPrice 12345 this
        // gives the prefix plus "123.45".
        String str = AppUtil.getAppContext().getResources().getString(com.jalnelix.android.wdb.search.R.string.wdb_search_tag_yen) + formatYuan(itemDO.itemPrice);
        SpannableString ss = new SpannableString(str);
        int point = str.indexOf(".");
        try {
            // The first character and everything from the decimal point onward drop to 12dp, so
            // the whole-number part keeps the view's larger size. A whole price such as "123" has
            // no point, and then only the first character shrinks.
            ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (point > 0) {
                ss.setSpan(new AbsoluteSizeSpan(12, true), point, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        priceText.setText(ss);
    }

    private void bindPointPrice(SearchItemDO itemDO) {
        // itemPointPrice is divided by 100 as a double before formatting, so 1250 is formatted
        // from 12.5.
        String price = PriceFormatter.formatPrice((double) itemDO.itemPointPrice / 100);
        String str = AppUtil.getAppContext().getResources().getString(com.jalnelix.android.wdb.search.R.string.wdb_search_tag_yen) + price + "+" + PriceFormatter.formatPrice(itemDO.itemPoint) + "积分";
        SpannableString ss = new SpannableString(str);
        int point = str.indexOf(".");
        try {
            ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // With no decimal point, the small text starts at price.length() + 1, which is the "+"
            // when the prefix is one character. For price "12" the span runs from index 3,
            // covering "+", the points and "积分". If a point is found, the span starts at the first
            // point in the whole string.
            if (point <= 0) {
                ss.setSpan(new AbsoluteSizeSpan(12, true), price.length() + 1, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                ss.setSpan(new AbsoluteSizeSpan(12, true), point, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        priceText.setText(ss);
    }

    /**
     * Turns a value in hundredths into a display string: it divides by 100 with two decimals,
     * rounds down, and strips trailing zeros. 12345 gives "123.45" and 1000 gives "10", since
     * toPlainString avoids exponent form.
     */
    private String formatYuan(long price) {
        BigDecimal bigDecimal = new BigDecimal(price).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
        BigDecimal yi = new BigDecimal(100000000L);
        // At 100,000,000 or more, the value is divided again by 10^8, rounded down to two decimals
        // and suffixed with 亿. For example, 1234567890000 hundredths is 12345678900, which gives
        // "123.45亿".
        if (bigDecimal.compareTo(yi) == -1) {
            return bigDecimal.stripTrailingZeros().toPlainString();
        }
        return bigDecimal.divide(yi, 2, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + "亿";
    }
}
