/*
 * Binds one search-result card that shows a product together with its shop, over an inflated item
 * layout. The constructor looks up the views once, styles them and sets up the looping video
 * player. bind then takes the first product of a SearchWholeViewItem and fills the media, title,
 * price, sales text and shop name, hides the parts this card does not show, and installs click
 * handlers. A card click opens a tips feed, the item's own jump URL or the goods detail page, and
 * a shop-name click opens the shop page; each click also sends an analytics event whose failures
 * are swallowed. Because the holder is reused for other items, most steps set or reset visibility,
 * text and color explicitly.
 */
package melrelor.circle;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * mFilterInfo, putBaseData and containCredit are not declared here, so they come from
 * BaseSearchHolder; mFilterInfo supplies the search keyword and sort key.
 */
public class WholeProductHolder extends BaseSearchHolder {

    private WDImageView coverImage;
    private CommonVideoView videoPlayer;
    private TextView descText;
    //价格
    private TextView priceText;
    private TextView priceTagText;
    //广告文案
    private TextView adText;
    //标签
    private FlowLayout tagFlow;
    private View priceLayout;
    //买家数量
    private TextView buyerNumText;
    /**
     * These are the text colors the buyer-count view has in the inflated layout. bindPrice
     * restores them on every bind because bindSoldInfo may have recolored this reused view for an
     * earlier item.
     */
    private final ColorStateList buyerNumDefaultColors;
    //推荐语
    private TextView recommendReasonText;
    //保护标
    private WDImageView brandProtectionImage;
    private View shopLayout;
    //店铺名称信息
    protected TextView shopDetailText;
    protected TextView shopRankText;

    private LinearLayout goodsBottomLayout;
    //聚合信息布局
    private final View goodsGroupLayout;
    private TextView goodsGroupText;
    private TextView recommendInfoText;


    public WholeProductHolder(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false, so the parent only supplies layout params and the holder receives
        // the item root itself.
        super(inflater.inflate(R.layout.wdb_search_item_whole_tab_product, parent, false));
        setBackground();
        coverImage = itemView.findViewById(R.id.image);
        videoPlayer = itemView.findViewById(R.id.video_player_view);
        descText = itemView.findViewById(R.id.item_des_txt);
        tagFlow = itemView.findViewById(R.id.tag_content);
        tagFlow.setHorSpace(AppUtil.DensityUtil.dip2px(itemView.getContext(), 5));
        //只显示一行标签
        tagFlow.setMaxLineNum(1);
        priceText = itemView.findViewById(R.id.price_tv);
        priceTagText = itemView.findViewById(R.id.tv_price_tag);
        buyerNumText = itemView.findViewById(R.id.buyer_num_tv);
        // This is read before any bind can change the color, so it holds the layout's own colors.
        buyerNumDefaultColors = buyerNumText.getTextColors();
        adText = itemView.findViewById(R.id.tv_ad);
        priceLayout = itemView.findViewById(R.id.content_price);
        shopDetailText = itemView.findViewById(R.id.tv_shop_detail);
        recommendReasonText = itemView.findViewById(R.id.tv_recommend_reason);
        brandProtectionImage = itemView.findViewById(R.id.brand_protection_iv);
        goodsBottomLayout = itemView.findViewById(R.id.goods_bottom_content);
        goodsGroupText = itemView.findViewById(R.id.tv_goods_group);
        goodsGroupLayout = itemView.findViewById(R.id.ll_goods_group);
        shopLayout = itemView.findViewById(R.id.shop_content);
        recommendInfoText = itemView.findViewById(R.id.tv_recommend_reason_info);
        shopRankText = itemView.findViewById(R.id.tv_shop_rank);
        // setClipToOutline and outline providers need API 21. Older devices keep square corners;
        // newer ones clip the card to a rounded outline with a 9dp radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int radius = AppUtil.DensityUtil.dip2px(itemView.getContext(), 9);
            itemView.setClipToOutline(true);
            itemView.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 0));
        }

        FontUtils.changeViewFont(descText, Typeface.BOLD);
        FontUtils.changeViewFont(priceTagText, Typeface.BOLD);
        priceText.setTypeface(TypefaceHelper.loadBoldTypeface());

        VIcon vIcon = itemView.findViewById(R.id.vicon_arrow);
        vIcon.setIconData("&#xe739;");

        VIcon vIconGoods = itemView.findViewById(R.id.vicon_goods_group_arrow);
        vIconGoods.setIconData("&#xe739;");

        // This caps the shop name width at one third of the screen width in pixels, for example
        // 360px on a 1080px-wide screen.
        shopDetailText.setMaxWidth(AppUtil.getScreenWidth(itemView.getContext()) / 3);

        setupVideo();
    }

    /**
     * The player is configured once at construction; later binds only change the video id through
     * bindMedia.
     */
    private void setupVideo() {
        videoPlayer.setLooping(true);
        videoPlayer.getDefaultLogicController().setPlayUnique(false);
        videoPlayer.setSpeedMod(5);
    }

    /**
     * items.get(0) is read before any check, so items must hold at least one entry. experience may
     * be null, and bindItemClick handles that case.
     */
    public void bind(SearchWholeViewItem item) {
        final SearchItemDO searchItemDO = item.items.get(0);
        final Shop shopInfo = item.shopInfo;
        final ItemExperienceBean experience = item.experience;

        // With no shop the method returns before touching any view, so a reused holder keeps
        // whatever the previous item showed.
        if (shopInfo == null) {
            return;
        }

        bindMedia(searchItemDO);                 //绑定图片或者视频
        bindTitle(searchItemDO);                 //绑定标题
        bindPrice(searchItemDO, shopInfo);       //绑定价格
        hideTagFlow(searchItemDO);               //隐藏整个标签
        hideRecommendInfo(item);                 //推荐理由头部信息
        // bindShopEntry and, later, bindShopInfo both write the shop name from the same shopName
        // value.
        bindShopEntry(searchItemDO, searchItemDO, shopInfo); //绑定店铺信息
        hideRankView(item);                      //摘要信息，暂时隐藏
        hideAdView(searchItemDO);
        bindShopInfo(item);
        bindItemClick(item, searchItemDO, shopInfo, experience, item.itemUnionInfo);

        // The price tag is hidden last, on every bind that gets past the shop check.
        priceTagText.setVisibility(View.GONE);
    }

    public void hideAdView(SearchItemDO searchItemDO) {
        adText.setVisibility(View.GONE);
    }

    /**
     * Hides the reason text and the protection badge, shows the shop name and makes it open the
     * shop page through goShopDetail. The listener captures this bind's product and shop, and the
     * 5dp corner radius is converted with the app context's density.
     */
    protected void bindShopEntry(SearchItemDO searchItemDO, SearchItemDO searchItemDO1, Shop shop) {
        recommendReasonText.setVisibility(View.GONE);
        brandProtectionImage.setVisibility(View.GONE);
        shopDetailText.setText(shop.shopName);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goShopDetail(searchItemDO, shop);
            }
        };
        shopDetailText.setOnClickListener(listener);
        int pxRadius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);
        ViewRadiusUtil.setRadius(shopDetailText, pxRadius);
    }

    public void bindMedia(SearchItemDO searchItemDO) {
        // A video id takes precedence over the main picture. If both are empty, the video is
        // hidden and the picture cleared.
        if (!TextUtils.isEmpty(searchItemDO.videoId)) {
            videoPlayer.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.GONE);
            videoPlayer.setVideoId(searchItemDO.videoId, searchItemDO.coverUrl);
        } else {
            if (!TextUtils.isEmpty(searchItemDO.itemMainPic)) {
                videoPlayer.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                coverImage.load(searchItemDO.itemMainPic);
            } else {
                videoPlayer.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                coverImage.load("");
            }
        }
    }

    public void hideRankView(SearchWholeViewItem item) {
        shopRankText.setVisibility(View.GONE);
    }

    public void hideRecommendInfo(SearchWholeViewItem item) {
        recommendInfoText.setVisibility(View.GONE);
    }

    /**
     * A null name becomes empty. The name is trimmed and line breaks become spaces, so the title
     * runs as one paragraph.
     */
    public void bindTitle(final SearchItemDO searchItemDO) {
        String title = searchItemDO.itemName != null ? searchItemDO.itemName : "";
        title = title.trim().replace("\n", " ");
        if (!CollectionUtil.isEmpty(searchItemDO.preStrongTagList)) {
            List<String> iconUrlList = new ArrayList<>();
            for (FeatureTag featureTag : searchItemDO.preStrongTagList) {
                iconUrlList.add(featureTag.data);
            }
            if (!CollectionUtil.isEmpty(iconUrlList)) {
                // Each leading icon gets a four-character placeholder "img ", and the loop below
                // covers its first three characters with an image span starting at 4*i. For two
                // tags and the title "Tea", the text is "img img Tea" with spans over [0,3) and
                // [4,7); the spaces stay as gaps between the icons and before the title.
                StringBuilder iconTagBuilder = new StringBuilder();
                for (int i = 0; i < iconUrlList.size(); i++) {
                    iconTagBuilder.append("img ");
                }
                SpannableString spannableString = new SpannableString(iconTagBuilder + title);
                for (int i = 0; i < iconUrlList.size(); i++) {
                    int start = 4 * i;
                    // Each icon loads from its tag's data string parsed as a URI, shown 15dp tall
                    // and centered vertically on the line.
                    WDBImageSpan imageSpan = new WDBImageSpan.Builder(descText)
                            .load(Uri.parse(iconUrlList.get(i)))
                            .showSize(0, AppUtil.DensityUtil.dip2px(itemView.getContext(), 15))
                            .setVerticalAlignment(DynamicDrawableSpan.ALIGN_CENTER)
                            .build();
                    // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span
                    // and text inserted at its end does not.
                    spannableString.setSpan(imageSpan, start, start + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                descText.setText(spannableString);
            } else {
                descText.setText(title);
            }
        } else {
            descText.setText(title);
        }
    }

    /**
     * Shows the bottom and shop rows, hides the group row, then sets the shop name from
     * item.shopInfo, which bind has already checked is non-null.
     */
    private void bindShopInfo(SearchWholeViewItem item) {
        SearchItemDO searchItemDO = item.items.get(0);
        goodsBottomLayout.setVisibility(View.VISIBLE);
        shopLayout.setVisibility(View.VISIBLE);
        goodsGroupLayout.setVisibility(View.GONE);
        shopDetailText.setText(item.shopInfo.shopName);
    }

    /**
     * shop_id and itemId are always put, the keyword only when a filter exists, and the other
     * values only when non-empty. Navigation runs first and the click event is sent after it.
     */
    protected void goShopDetail(final SearchItemDO searchItemDO, final Shop shop) {
        Map<String, String> param = new HashMap<>();
        param.put("shop_id", shop.shopId);
        if (!TextUtils.isEmpty(searchItemDO.spoor)) {
            param.put("spoor", searchItemDO.spoor);
        }
        if (mFilterInfo != null) {
            param.put("keyWord", mFilterInfo.keyword);
        }
        if (!TextUtils.isEmpty(searchItemDO.adsk)) {
            param.put("adsk", searchItemDO.adsk);
        }
        param.put("itemId", searchItemDO.itemId);
        if (!TextUtils.isEmpty(searchItemDO.pictureId)) {
            param.put("imgId", searchItemDO.pictureId);
        }
        if (!TextUtils.isEmpty(searchItemDO.picSpoor)) {
            param.put("picSpoor", searchItemDO.picSpoor);
        }

        WDBRoute.shopDetail(itemView.getContext(), param);
        commitShopClick(searchItemDO, shop);
    }

    /**
     * clickType "1" marks a shop click, while the card click in bindItemClick sends "0". Any
     * exception, including one from putBaseData, is swallowed so that logging never interrupts the
     * click.
     */
    protected void commitShopClick(SearchItemDO searchItemDO, Shop shop) {
        try {
            HashMap<String, String> map = new HashMap<>();
            putBaseData(map);
            map.put("itemId", searchItemDO.itemId);
            map.put("shopId", shop.shopId);
            map.put("clickType", "1");
            if (!TextUtils.isEmpty(searchItemDO.spoor)) {
                map.put("spoor", searchItemDO.spoor);
            }
            if (!TextUtils.isEmpty(searchItemDO.adsk)) {
                map.put("adsk", searchItemDO.adsk);
            }
            WDUT.commitClickEvent("SS_results_item_shop", map);
        } catch (Exception e) {
            //统计异常不处理
        }
    }

    /**
     * Returns the first shop tag whose type is 60, or null when no tag matches or
     * CollectionUtil.isEmpty reports the list empty.
     */
    protected FeatureTag findShopTypeTag(Shop shop) {
        if (!CollectionUtil.isEmpty(shop.tagList)) {
            for (FeatureTag featureTag : shop.tagList) {
                if (featureTag.type == 60) {
                    return featureTag;
                }
            }
        }
        return null;
    }

    /**
     * Sends an aggregation click event for the card's first product. imgGroupId fills both
     * cardType and groupId, and the image id and picSpoor are added only when non-empty. Any
     * exception, such as one from a null itemUnionInfo or an empty items list, is swallowed.
     */
    protected void commitAggregationClick(ItemUnionInfo itemUnionInfo, SearchWholeViewItem item) {
        try {
            HashMap<String, String> map = new HashMap<>();
            putBaseData(map);
            map.put("shopId", item.shopInfo.shopId);
            map.put("itemId", item.items.get(0).itemId);
            map.put("cardType", itemUnionInfo.imgGroupId);
            map.put("groupId", itemUnionInfo.imgGroupId);
            if (!TextUtils.isEmpty(item.items.get(0).pictureId)) {
                map.put("imgId", item.items.get(0).pictureId);
            }
            if (!TextUtils.isEmpty(item.items.get(0).picSpoor)) {
                map.put("picSpoor", item.items.get(0).picSpoor);
            }
            WDUT.commitClickEvent("SS_results_item_aggregation", map);
        } catch (Exception e) {
            //统计异常不影响业务流程
        }
    }

    /**
     * mFilterInfo.sortKey is read without a null check, so a filter must be set before this runs,
     * unlike in goShopDetail where it is checked.
     */
    protected void bindSoldInfo(SearchItemDO searchItemDO) {
        buyerNumText.setVisibility(View.GONE);
        String soldText = null;
        // When the sort key is "soldout", the paying-buyer count is shown only if it is above
        // zero. Other sorts prefer the preformatted itemSoldoutHidden string over the raw
        // itemSoldout count.
        if ("soldout".equals(mFilterInfo.sortKey)) {
            if (searchItemDO.payedTotal > 0) {
                buyerNumText.setVisibility(View.VISIBLE);
                soldText = NumberFormatUtil.formatCount(searchItemDO.payedTotal) + "人买过";
            }
        } else { //其他sort
            if (!TextUtils.isEmpty(searchItemDO.itemSoldoutHidden)) {
                soldText = "销量" + searchItemDO.itemSoldoutHidden;
            } else if (searchItemDO.itemSoldout > 0) {
                soldText = "销量" + NumberFormatUtil.formatCount(searchItemDO.itemSoldout);
            }
        }
        // extend replaces whatever text was chosen above, even when its show info is empty, and in
        // that case the view is hidden below.
        if (searchItemDO.extend != null) {
            soldText = searchItemDO.extend.getShowInfo();
            // 修改交易量颜色
            if (searchItemDO.extend.getColor() != null) {
                // Color.parseColor throws on a malformed value. It is caught so a bad color keeps
                // the default color rather than failing the bind.
                try {
                    buyerNumText.setTextColor(Color.parseColor(searchItemDO.extend.getColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(soldText)) {
            buyerNumText.setVisibility(View.VISIBLE);
            buyerNumText.setText(soldText);
        } else {
            //没有任何文案隐藏购买人数
            buyerNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Installs the card click for the current bind; a later bind replaces this listener together
     * with the item, product and experience it captured.
     */
    protected void bindItemClick(final SearchWholeViewItem item, final SearchItemDO searchItemDO, final Shop shop, final ItemExperienceBean experience, ItemUnionInfo itemUnionInfo) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // jumpUrlType 1 opens the tips feed. When experience is present, its type and id
                // are added to the query. All values are concatenated into the URI as they are.
                if (searchItemDO.jumpUrlType == 1) {
                    if (null == experience) {
                        Nav.from(itemView.getContext()).toUri(
                                "weidianbuyer://wdb/buyer_tips_feed?"
                                        + "itemId=" + searchItemDO.itemId
                                        + "&adsk=" + searchItemDO.adsk);
                    } else {
                        Nav.from(itemView.getContext()).toUri(
                                "weidianbuyer://wdb/buyer_tips_feed?"
                                        + "itemId=" + searchItemDO.itemId
                                        + "&adsk=" + searchItemDO.adsk
                                        + "&type=" + experience.type
                                        + "&id=" + experience.id);
                    }
                } else { //跳转商品详情
                    // This map is used only by the goods detail route; when item.jumpUrl is
                    // non-empty, that URL is routed instead and the map is dropped.
                    Map<String, String> param = new HashMap<>();
                    param.put("product_id", searchItemDO.itemId);
                    param.put("itemId", searchItemDO.itemId);
                    param.put("shopId", searchItemDO.shopId);
                    param.put("adData", searchItemDO.adData);

                    if (!TextUtils.isEmpty(searchItemDO.itemMainPic)) {
                        // Only the path of the main picture goes to UrlCacheUtils to build
                        // skeleton_url; Uri.getPath drops the scheme, host and query first.
                        String url = Uri.parse(searchItemDO.itemMainPic).getPath();
                        String skeletonUrl = UrlCacheUtils.getFinalUrl(url);
                        param.put("skeleton_url", skeletonUrl);
                    }

                    if (!TextUtils.isEmpty(searchItemDO.adsk)) {
                        param.put("adsk", searchItemDO.adsk);
                    }

                    if (!TextUtils.isEmpty(searchItemDO.itemMainPic)) {
                        param.put("top_pic_url", searchItemDO.itemMainPic);
                    }

                    if (!TextUtils.isEmpty(searchItemDO.spoor)) {
                        param.put("spoor", searchItemDO.spoor);
                    }

                    if (mFilterInfo != null) {
                        param.put("keyWord", mFilterInfo.keyword);
                    }
                    //优先跳转 jumpUrl
                    if (item.jumpUrl != null && !TextUtils.isEmpty(item.jumpUrl)) {
                        //跳转
                        RouteUtils.route(itemView.getContext(), item.jumpUrl);
                    } else {
                        //跳转商品详情页
                        WDBRoute.goodsDetail(itemView.getContext(), param);
                    }
                }

                // The card click event is sent after navigation in both branches, with clickType
                // "0". Catching Throwable keeps any logging error inside this handler.
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("itemId", searchItemDO.itemId);
                    map.put("shopId", searchItemDO.shopId);
                    map.put("clickType", "0");
                    if (!TextUtils.isEmpty(searchItemDO.adsk)) {
                        map.put("adsk", searchItemDO.adsk);
                    }
                    //查询的 item 对应的 spoor
                    if (!TextUtils.isEmpty(searchItemDO.getSpoor())) {
                        map.put("spoor", searchItemDO.getSpoor());
                    }
                    WDUT.commitClickEvent("wholeCommodityCard", map);
                } catch (Throwable e) {
                    //统计异常不处理
                }
            }
        });
    }

    private void hideTagFlow(SearchItemDO searchItemDO) {
        tagFlow.setVisibility(View.GONE);
    }

    /**
     * Point pricing needs both a nonzero isPointPrice and containCredit(); otherwise the plain
     * price is shown.
     */
    private void bindPrice(final SearchItemDO searchItemDO, Shop shop) {
        if (searchItemDO.isPointPrice != 0 && containCredit()) {
            setPointPrice(searchItemDO);
        } else {
            setNormalPrice(searchItemDO);
        }
        // The color and visibility are reset first because this view is reused. Ad or sold-ad
        // items show the best-selling string and skip bindSoldInfo entirely.
        buyerNumText.setTextColor(buyerNumDefaultColors);
        buyerNumText.setVisibility(View.GONE);
        if (searchItemDO.soldAd || searchItemDO.adShow) {
            buyerNumText.setVisibility(View.VISIBLE);
            buyerNumText.setText(AppUtil.getAppContext().getResources().getString(R.string.wdb_search_best_selling));
        } else {
            bindSoldInfo(searchItemDO);
        }
    }

    /**
     * Shrinks the first character, which is the prefix from resources, and everything from the
     * first dot to the end to 12dp, leaving the integer part at the view's size. For itemPrice
     * 12990 the text is the prefix plus "129.9", so with a one-character prefix the spans cover
     * [0,1) and [4,6). For 12900 there is no dot, so only the prefix shrinks.
     */
    private void setNormalPrice(SearchItemDO searchItemDO) {
        String curText = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen) + formatPrice(searchItemDO.itemPrice);
        SpannableString spannableString = new SpannableString(curText);
        int dotIndex = curText.indexOf(".");
        try {
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (dotIndex > 0) {
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), dotIndex, curText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            // If setSpan rejects a range, the exception is printed and the text is still set,
            // keeping any span applied before the failure.
            e.printStackTrace();
        }
        priceText.setText(spannableString);
    }

    /**
     * itemPointPrice is in hundredths and becomes a double for PriceFormatter. The text is the
     * prefix, the price, "+", the formatted itemPoint, then "积分".
     */
    private void setPointPrice(SearchItemDO searchItemDO) {
        double itemPrice = ((double) searchItemDO.itemPointPrice) / 100;
        String priceString = PriceFormatter.format(itemPrice);
        String curText = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen) + priceString + "+" + PriceFormatter.format(searchItemDO.itemPoint) + "积分";
        SpannableString spannableString = new SpannableString(curText);
        int dotIndex = curText.indexOf(".");
        try {
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The second span starts at the first dot anywhere in the text. With no dot, it starts
            // at priceString.length() + 1, which with a one-character prefix is the "+". For
            // example, if the formatted parts are "5" and "20", the span shrinks from index 2.
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), dotIndex > 0 ? dotIndex : priceString.length() + 1, curText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        priceText.setText(spannableString);
    }

    private String formatPrice(long price) {
        // Turns hundredths into a two-place decimal, truncating with RoundingMode.DOWN; for
        // example, 12999 becomes 129.99 and 12990 becomes 129.90.
        BigDecimal priceDecimal = new BigDecimal(price).divide(new BigDecimal(100), 2, RoundingMode.DOWN);

        BigDecimal bigDecimal = new BigDecimal(100000000);
        // compareTo returns -1 only when the value is below 100,000,000, so exactly 100,000,000
        // takes the 亿 branch and prints "1亿".
        if (priceDecimal.compareTo(bigDecimal) == -1) {
            // stripTrailingZeros turns 129.90 into 129.9 and 100.00 into 1E+2, so toPlainString is
            // needed to print "100" instead of exponent form.
            return priceDecimal.stripTrailingZeros().toPlainString();
        } else {
            // The value is divided again and truncated to two places; for example, 1234567890000
            // hundredths is 12345678900, which becomes "123.45亿".
            priceDecimal = priceDecimal.divide(bigDecimal, 2, RoundingMode.DOWN);
            return priceDecimal.stripTrailingZeros().toPlainString() + "亿";
        }
    }

}
