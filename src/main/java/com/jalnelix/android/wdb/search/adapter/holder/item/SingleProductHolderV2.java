/*
 * Binds one search result card that shows a single product together with its shop. bind takes a
 * SearchItem, reads its first SearchItemDO and its Shop, and fills the shop row, the media area,
 * the name, price, sales and tag views, the location, the recommendation line, the ad label and
 * the group-entry link. Views are looked up once in the constructors, and each bind sets the
 * visibility and click listeners of most views again, so a recycled holder shows the current item.
 * Every click handler routes somewhere and sends a tracking event that starts from putBaseData in
 * the base holder. mFilterInfo, also from the base holder, supplies the sort key and keyword.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.android.wdb.search.util.ViewUtil;
import com.jalnelix.android.wdb.search.view.LocationView;
import com.jalnelix.android.wdb.search.view.SearchCommentTagTextView;
import com.jalnelix.transaction.WdTransaction;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.track2.SearchTrackUtil;

/**
 * 单商品，带店铺商品条目ViewHolder-V2
 */

public class SingleProductHolderV2 extends SearchItemBaseHolder {


    /**
     * Whole clickable body of the product; bindItem puts the listener here that opens item detail
     * or the item's jumpUrl.
     */
    protected LinearLayout goodsContent;//商品信息体
    private WdImageView itemImage;
    /**
     * Shown instead of itemImage when the item has a videoId; bindItem always makes exactly one of
     * the two visible.
     */
    private CommonVideoView videoView;
    private TextView itemName;
    private TextView recommendReason;
    protected TextView adLabel;//adflag
    /**
     * Limited to one line in initViews, so tags that do not fit on the first row are not shown
     * even within the limit of four set in bindTags.
     */
    private FlowLayout tagContent;//带图片的商品标签
    private TextView commentTagTitle;//评论标签标题
    private LinearLayout commentTagContent;//评论信息体
    private SearchCommentTagTextView commentTag;//评论标签
    private TextView returnCustomNum;//回头客数
    private TextView price;//商品价格
    private TextView buyerNum;//购买人数
    private ImageView cartIcon;//购物车图标
    protected TextView shopDetail;//访问店铺的文本
    private TextView enterShop;//进入店铺
    private TextView goodsGroup;//带更多同款
    private WDImageView brandProtectionImage;//品牌保护标
    /**
     * Bottom row that bindGroupEntry hides whenever a group link (moreView or itemUnionInfo) takes
     * its place.
     */
    private LinearLayout contentBottom;
    private LocationView locationView;

    /**
     * Takes an already inflated card, so unlike the inflating constructor it installs no enlarged
     * touch area for enterShop.
     */
    public SingleProductHolderV2(View v) {
        super(v);
        initViews();
        // Must follow initViews, because videoView is only looked up there.
        setupVideo();
    }

    public SingleProductHolderV2(ViewGroup parent, LayoutInflater inflater) {
        // The inflated layout is not attached to parent; the RecyclerView adds it later.
        super(inflater.inflate(R.layout.wdb_search_signle_product_with_shop_view_v2, parent, false));
        initViews();
        setupVideo();

        // Posted so it runs after the first layout pass; before that, getHitRect would return an
        // empty rectangle.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                // 增大进入店铺的可点击距离 start
                Rect delegateArea = new Rect();
                enterShop.getHitRect(delegateArea);
                // The offsets are raw pixels, not dp: the tappable area grows by 20 px left and
                // right and 30 px up and down, so a 100x40 px button becomes 140x100 px.
                delegateArea.left -= 20;
                delegateArea.right += 20;
                delegateArea.top -= 30;
                delegateArea.bottom += 30;

                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, enterShop);
                // A view holds only one TouchDelegate, so this replaces any delegate the parent
                // already had.
                if (View.class.isInstance(enterShop.getParent())) {
                    ((View) enterShop.getParent()).setTouchDelegate(touchDelegate);
                }
                // 增大进入店铺的可点击距离 end
            }
        });
    }

    /**
     * Fetches every child view by id once. A layout missing any id yields null and fails later
     * when that field is used; tagContent and videoView are used right away.
     */
    private void initViews() {
        adLabel = itemView.findViewById(R.id.tv_ad);
        itemImage = itemView.findViewById(R.id.item_image);
        videoView = itemView.findViewById(R.id.video_player_view);
        itemName = itemView.findViewById(R.id.tv_goods_item_name);
        recommendReason = itemView.findViewById(R.id.tv_recommend_reason);
        tagContent = itemView.findViewById(R.id.tag_content);
        // Horizontal gap between tag views, converted from 5 dp to pixels for the current screen
        // density.
        tagContent.setHorSpace(AppUtil.DensityUtil.dip2px(itemView.getContext(), 5));
        tagContent.setMaxLineNum(1);
        returnCustomNum = itemView.findViewById(R.id.tv_return_custom_num);
        price = itemView.findViewById(R.id.tv_price);
        buyerNum = itemView.findViewById(R.id.tv_buyer_num);
        cartIcon = itemView.findViewById(R.id.iv_shopping_cart);
        shopDetail = itemView.findViewById(R.id.tv_shop_detail);
        enterShop = itemView.findViewById(R.id.tv_enter_shop);
        goodsContent = itemView.findViewById(R.id.ll_goods_content);
        brandProtectionImage = itemView.findViewById(R.id.brand_protection_iv);
        locationView = itemView.findViewById(R.id.locationview);
        commentTagTitle = itemView.findViewById(R.id.tv_comment_tag_title);
        commentTagContent = itemView.findViewById(R.id.comment_tag_content);
        commentTag = itemView.findViewById(R.id.tv_comment_tag);
        contentBottom = itemView.findViewById(R.id.content_bottom);
        goodsGroup = itemView.findViewById(R.id.tv_goods_group);
        AppUtil.setTypeface(Typeface.BOLD, price);
    }

    private void setupVideo() {
        // Sets the video player's playback options once per holder, not per bind.
        videoView.getDefaultLogicController().setPlayUnique(false);
        //视频播放模式
        videoView.setSpeedMod(5);
    }

    private void bindLocation(Shop shop) {
        locationView.setData(shop);
    }

    /**
     * Precondition: item.items holds at least one element, since only items.get(0) is shown; an
     * empty list throws IndexOutOfBoundsException. When shopInfo is null, the method returns
     * before touching any view, so the card keeps the data of its previous binding.
     */
    public void bind(final SearchItem item) {
        final SearchItemDO sido = item.items.get(0);
        Shop shop = item.shopInfo;
        if (shop == null) {
            return;
        }
        bindShop(sido, shop);
        // The sido.spoor value is passed on as spoor and is captured by the item click listener.
        bindItem(item, sido, sido.spoor, shop);
        bindLocation(shop);
        // Must run before the recommendReason check below, because bindTags may set
        // sido.recommendReason to a fixed text when it meets a tag of type 50, subType 2.
        bindTags(sido);

        if (!TextUtils.isEmpty(sido.recommendReason)) {
            recommendReason.setVisibility(View.VISIBLE);
            recommendReason.setText(sido.recommendReason);
        } else {
            recommendReason.setVisibility(View.GONE);
        }
        //广告标示
        if (sido.adShow) {
            adLabel.setVisibility(View.VISIBLE);
        } else {
            adLabel.setVisibility(View.GONE);
        }

        // Runs after bindItem on purpose: bindItem's bindCart may have shown cartIcon, and a
        // visible group entry hides it again.
        bindGroupEntry(item.itemUnionInfo, item);
    }

    /**
     * Picks one of three layouts. A moreView with a non-empty label takes priority and links to
     * moreView.link. Otherwise, a non-null itemUnionInfo links to the more-items search page. With
     * neither, the group link is hidden and the bottom row is shown. In the first two cases the
     * cart icon and bottom row are hidden.
     */
    private void bindGroupEntry(final ItemUnionInfo info, final SearchItem item) {
        Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_search_group_arrow_icon);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to 5 dp
        // wide and 10 dp high; without them the arrow would have empty bounds and not appear.
        drawable.setBounds(0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5),
                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10));
        goodsGroup.setCompoundDrawables(null, null, drawable, null);
        if (item.moreView != null && !TextUtils.isEmpty(item.moreView.label)) {
            goodsGroup.setVisibility(View.VISIBLE);
            goodsGroup.setText(item.moreView.label);
            goodsGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteUtils.route(itemView.getContext(), item.moreView.link);
                    HashMap<String, String> params = new HashMap<>();
                    putBaseData(params);
                    params.put("link", item.moreView.link);
                    params.put("label", item.moreView.label);
                    // item.shopInfo is non-null here, because bind returned early otherwise.
                    params.put("shopId", item.shopInfo.shopId);
                    params.put("itemId", item.items.get(0).itemId);
                    WDUT.trackClickEvent("moreSecondItem", params);
                }
            });
            cartIcon.setVisibility(View.GONE);
            contentBottom.setVisibility(View.GONE);
        } else if (info != null) {
            goodsGroup.setVisibility(View.VISIBLE);
            goodsGroup.setText("更多同款商品");
            goodsGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    // The group id is the only query parameter in the route URL; the current
                    // filter state travels separately as a serialized Bundle extra so the next
                    // page can reuse it.
                    params.put("groupId", info.imgGroupId);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("filterInfo", mFilterInfo);
                    RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("search/more_items", params), bundle);

                    trackGroupClick(info, item);
                }
            });
            cartIcon.setVisibility(View.GONE);
            contentBottom.setVisibility(View.GONE);
        } else {
            // cartIcon is left as bindCart set it, so consumables still show their cart icon when
            // there is no group entry.
            goodsGroup.setVisibility(View.GONE);
            contentBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the aggregation click event. Both cardType and groupId carry imgGroupId, and image id
     * and picSpoor are added only when non-empty. Any exception while building or sending is
     * swallowed, so tracking can never break the click that called it.
     */
    protected void trackGroupClick(ItemUnionInfo info, SearchItem item) {
        try {
            Map<String, String> params = new HashMap<>();
            putBaseData(params);
            params.put("shopId", item.shopInfo.shopId);
            params.put("itemId", item.items.get(0).itemId);
            params.put("cardType", info.imgGroupId);
            params.put("groupId", info.imgGroupId);
            if (!TextUtils.isEmpty(item.items.get(0).pictureId)) {
                params.put("imgId", item.items.get(0).pictureId);
            }
            if (!TextUtils.isEmpty(item.items.get(0).picSpoor)) {
                params.put("picSpoor", item.items.get(0).picSpoor);
            }
            WDUT.commitClickEvent("SS_results_item_aggregation", params);
        } catch (Exception e) {
            // do nothing
        }
    }

    protected void bindShop(final SearchItemDO sido, final Shop shop) {
        // Only the first shop tag of type 60 is used; its data is loaded as the image of the
        // brand-protection badge.
        FeatureTag shopBrandProtectTag = findShopTag(shop);
        if (shopBrandProtectTag != null) {
            brandProtectionImage.setVisibility(View.VISIBLE);
            brandProtectionImage.load(shopBrandProtectTag.data);
            // Makes the badge scale to its loaded image instead of keeping a fixed ratio.
            brandProtectionImage.enableAutoRatio(1);
        } else {
            brandProtectionImage.setVisibility(View.GONE);
        }

        // 店铺名称
        shopDetail.setText(shop.shopName);
        // One shared listener, so tapping either the shop name or the enter-shop text opens the
        // same shop page with the same parameters.
        View.OnClickListener shopClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShopDetail(sido, shop);
            }
        };
        shopDetail.setOnClickListener(shopClickListener);
        enterShop.setOnClickListener(shopClickListener);
        // Extra touch margin of 5 dp, converted to pixels, around the shop name and the enter-shop
        // text.
        int dp2px = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5f);
        ViewUtil.expandTouchArea(shopDetail, dp2px);
        ViewUtil.expandTouchArea(enterShop, dp2px);
    }

    /**
     * Builds the shop-detail route parameters. shop_id and itemId are always put, even if null;
     * spoor, adsk, image id and picSpoor only when non-empty; keyWord only when mFilterInfo is
     * set. After routing, the same click is tracked through trackShopClick.
     */
    protected void openShopDetail(SearchItemDO sido, Shop shop) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", shop.shopId);
        if (!TextUtils.isEmpty(sido.spoor)) {
            params.put("spoor", sido.spoor);
        }
        if (mFilterInfo != null) {
            params.put("keyWord", mFilterInfo.keyword);
        }
        if (!TextUtils.isEmpty(sido.adsk)) {
            params.put("adsk", sido.adsk);
        }
        params.put("itemId", sido.itemId);
        if (!TextUtils.isEmpty(sido.pictureId)) {
            params.put("imgId", sido.pictureId);
        }
        if (!TextUtils.isEmpty(sido.picSpoor)) {
            params.put("picSpoor", sido.picSpoor);
        }

        WDBRoute.shopDetail(itemView.getContext(), params);

        trackShopClick(sido, shop);
    }

    /**
     * Returns the first tag whose type is 60, or null when the list is null, empty or has no such
     * tag; later matches are ignored.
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
     * Same optional-field rules as openShopDetail, plus a fixed type of "1". Errors are swallowed
     * so a tracking failure never interrupts the navigation that already happened.
     */
    protected void trackShopClick(SearchItemDO sido, Shop shop) {
        try {
            Map<String, String> properties = new HashMap<>();
            putBaseData(properties);
            properties.put("shopId", shop.shopId);
            properties.put("itemId", sido.itemId);

            if (!TextUtils.isEmpty(sido.spoor)) {
                properties.put("spoor", sido.spoor);
            }
            if (!TextUtils.isEmpty(sido.adsk)) {
                properties.put("adsk", sido.adsk);
            }
            if (!TextUtils.isEmpty(sido.pictureId)) {
                properties.put("imgId", sido.pictureId);
            }
            if (!TextUtils.isEmpty(sido.picSpoor)) {
                properties.put("picSpoor", sido.picSpoor);
            }
            properties.put("type", "1");
            WDUT.commitClickEvent("SS_results_item_shop", properties);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Chooses the media first. A non-empty videoId wins over itemMainPic, and with neither the
     * image view is shown with a null URI. It then sets the social line, the name with inline tag
     * images, the price, the sales text, the body click listener and the cart icon.
     */
    protected void bindItem(final SearchItem item, final SearchItemDO sido, final String spoor, final Shop shop) {
        if (!TextUtils.isEmpty(sido.videoId)) {
            //设置视频为有数据状态
            videoView.setVisibility(View.VISIBLE);
            itemImage.setVisibility(View.GONE);
            videoView.setVideoId(sido.videoId, sido.coverUrl);
        } else if (!TextUtils.isEmpty(sido.itemMainPic)) {
            //设置视频为无数据状态
            videoView.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
            itemImage.showImgWithUri(sido.itemMainPic);
            // The failure drawable is set after showImgWithUri; it covers load errors for this
            // picture.
            itemImage.setFailureImg(itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_default_place_holder));
        } else {
            videoView.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
            itemImage.showImgWithUri(null);
        }

        //设置商品名称
        if (sido.itemName == null) {
            // Writes into the model so the trim calls below cannot hit a null name, and so later
            // binds of the same item see an empty string.
            sido.itemName = "";
        }

        // 返回顾客 or 无返回顾客时 评论标签
        returnCustomNum.setVisibility(View.GONE);
        commentTagContent.setVisibility(View.GONE);
        if (sido.adShow) {
            returnCustomNum.setText(AppUtil.getAppContext().getResources().getString(R.string.wdb_search_more_customers));
            returnCustomNum.setVisibility(View.VISIBLE);
        } else {
            // Reads mFilterInfo.sortKey without a null check, so this branch expects mFilterInfo
            // to be set before bind.
            if ("familiar".equals(mFilterInfo.sortKey) && sido.familiarCount != 0) {
                returnCustomNum.setText(sido.familiarCount + "个回头客");
                returnCustomNum.setVisibility(View.VISIBLE);
            } else {
                if (item.commentInfo != null && !CollectionUtil.isEmpty(item.commentInfo.tagList)) {
                    commentTagContent.setVisibility(View.VISIBLE);
                    commentTagTitle.setText(item.commentInfo.title + "  ");
                    commentTag.setVisibility(View.VISIBLE);
                    commentTag.setText(item.commentInfo.tagList);
                }
            }
        }

        // 标签 + 商品名称
        if (!CollectionUtil.isEmpty(sido.tagList)) {
            List<String> imageTags = new ArrayList<>();
            for (FeatureTag tag : sido.tagList) {
                // Keeps only tags of type 10, or of type 50 with subType 1, as inline images. This
                // is the same set bindTags skips, so no tag appears in both places.
                if (tag.type != 10 && (tag.type != 50 || tag.subType != 1)) {
                    continue;
                }
                imageTags.add(tag.data);
            }
            if (!CollectionUtil.isEmpty(imageTags)) {
                // One "img " placeholder per image tag, so tag i owns characters i*4 to i*4+3.
                // With two tags, "Tea" becomes "img img Tea", and the spans cover [0,3) and [4,7),
                // leaving the spaces as gaps.
                StringBuilder prefix = new StringBuilder();
                for (int i = 0; i < imageTags.size(); i++) {
                    prefix.append("img ");
                }
                String srcText = prefix + sido.itemName.trim();
                SpannableString spannableString = new SpannableString(srcText);
                for (int i = 0; i < imageTags.size(); i++) {
                    // Each span loads its tag URL and is drawn 12 dp high; the vertical alignment
                    // value 2 is passed through to WDBImageSpan.
                    WDBImageSpan imageSpan = new WDBImageSpan.Builder(itemName).load(Uri.parse(imageTags.get(i))).showSize(0, AppUtil.DensityUtil.dip2px(itemView.getContext(), 12)).setVerticalAlignment(2).build();
                    spannableString.setSpan(imageSpan, i * 4, i * 4 + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                itemName.setText(spannableString);
            } else {
                itemName.setText(sido.itemName.trim());
            }
        } else {
            itemName.setText(sido.itemName.trim());
        }

        // 商品价格 ，并且有积分的时候使用积分逻辑计算
        String yen = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen);
        // The points form is used only when the item is flagged isPointPrice and containCredit
        // allows it. itemPointPrice is in hundredths and is divided by 100 before formatting, so
        // 1990 is formatted from 19.9.
        if (sido.isPointPrice != 0 && containCredit()) {
            String itemPrice = PriceFormatter.format((double) sido.itemPointPrice / 100);
            String creditStr = yen + itemPrice + "+" + PriceFormatter.format(sido.itemPoint) + "积分";
            SpannableString spanString = new SpannableString(creditStr);
            // point marks where the small trailing text starts. If the text has no dot, point
            // falls back to 1 plus the price length, which is the position of "+" when the
            // currency string is one character. For price "20" and 300 points, "+300积分" is drawn
            // at 12 dp.
            int point = creditStr.indexOf(".");
            try {
                // The first character, the currency sign when that string is one character long,
                // is drawn at 12 dp, smaller than the bold integer part.
                spanString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (point <= 0) {
                    point = 1 + itemPrice.length();
                }
                spanString.setSpan(new AbsoluteSizeSpan(12, true), point, creditStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            price.setText(spanString);
        } else {
            // itemPrice is in hundredths, so 1999 is formatted from 19.99. When the result has a
            // dot, everything from the dot on is drawn at 12 dp, leaving only the integer part at
            // full size.
            String itemPrice = yen + PriceFormatter.format((double) sido.itemPrice / 100);
            SpannableString spannableString = new SpannableString(itemPrice);
            int point = itemPrice.indexOf(".");
            try {
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (point > 0) {
                    spannableString.setSpan(new AbsoluteSizeSpan(12, true), point, itemPrice.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            price.setText(spannableString);
        }

        //设置销量
        buyerNum.setVisibility(View.GONE);
        //广告 热销展示
        if (sido.soldAd || sido.adShow) {
            buyerNum.setVisibility(View.VISIBLE);
            buyerNum.setText(AppUtil.getAppContext().getResources().getString(R.string.wdb_search_best_selling));
        } else {
            bindSoldCount(sido);
        }

        goodsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", sido.itemId);
                params.put("itemId", sido.itemId);
                params.put("shopId", sido.shopId);
                // adData is put even when null, unlike adsk and spoor, which are added only when
                // non-empty.
                params.put("adData", sido.adData);
                if (!TextUtils.isEmpty(sido.adsk)) {
                    params.put("adsk", sido.adsk);
                }
                if (!TextUtils.isEmpty(spoor)) {
                    params.put("spoor", spoor);
                }
                if (mFilterInfo != null) {
                    params.put("keyWord", mFilterInfo.keyword);
                }
                //--ad--单货品的主图url
                if (!TextUtils.isEmpty(sido.itemMainPic)) {
                    params.put("top_pic_url", sido.itemMainPic);
                }
                //跳到商品详情页
                if (item.jumpUrl == null || TextUtils.isEmpty(item.jumpUrl)) {
                    WDBRoute.goodsDetail(itemView.getContext(), params);
                } else {
                    RouteUtils.route(itemView.getContext(), item.jumpUrl);
                }

                //商品点击上报
                trackExposure(item);
            }
        });

        //消耗品加车展示
        bindCart(sido);
    }

    /**
     * Only consumables get a visible cart icon. A tap opens the SKU dialog for the item with the
     * argument "1", reports the ad add-to-cart when adsk is set, and sends the cart click event.
     * bindGroupEntry may hide the icon again afterwards.
     */
    protected void bindCart(final SearchItemDO sido) {
        if (sido.consumablesCategory) {
            cartIcon.setVisibility(View.VISIBLE);
            cartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WdTransaction.getInstance().showSkuDialog(sido.itemId, "1", true, null, false, false);
                    addCartAd(sido);
                    Map<String, String> params = new HashMap<>();
                    putBaseData(params);
                    params.put("itemId", sido.itemId);
                    params.put("shopId", sido.shopId);
                    if (!TextUtils.isEmpty(sido.adsk)) {
                        params.put("adsk", sido.adsk);
                    }
                    if (!TextUtils.isEmpty(sido.spoor)) {
                        params.put("spoor", sido.spoor);
                    }
                    if (!TextUtils.isEmpty(sido.pictureId)) {
                        params.put("imgId", sido.pictureId);
                    }
                    if (!TextUtils.isEmpty(sido.picSpoor)) {
                        params.put("picSpoor", sido.picSpoor);
                    }
                    WDUT.commitClickEvent("SS_results_item_cart", params);
                }
            });
        } else {
            cartIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only items with a non-empty adsk report the add-to-cart action. The request names the item
     * as target with fixed biz, target type and action values and goes through the Thor service.
     */
    private void addCartAd(SearchItemDO sido) {
        if (TextUtils.isEmpty(sido.adsk)) {
            return;
        }
        AddCartAdParam param = new AddCartAdParam();
        param.biz = "ares";
        param.shopId = sido.shopId;
        if (!TextUtils.isEmpty(sido.adsk)) {
            param.adsk = sido.adsk;
        }
        param.targetType = "ITEM";
        param.targetId = sido.itemId;
        param.action = "ADD_CART";
        ThorManager.getInstance().getService(MclarenService.class).searchCartCpcDeduct(param);
    }

    /**
     * The sales text depends on the sort. Under "soldout" sorting, payedTotal above zero gives
     * "<count>人买过". Otherwise, a non-empty itemSoldoutHidden string is preferred over a positive
     * itemSoldout count. When no text results, the view is hidden. Like bindItem, this reads
     * mFilterInfo.sortKey without a null check.
     */
    protected void bindSoldCount(SearchItemDO sido) {
        StringBuilder text = new StringBuilder();
        if ("soldout".equals(mFilterInfo.sortKey)) {
            if (sido.payedTotal > 0) {
                buyerNum.setVisibility(View.VISIBLE);
                // The count is formatted by NumberFormatUtil.formatCount before the suffix is
                // appended.
                text.append(NumberFormatUtil.formatCount(sido.payedTotal) + "人买过");
            }
        } else {
            //not order by volume default show itemSoldoutHidden
            if (!TextUtils.isEmpty(sido.itemSoldoutHidden)) {
                text.append("销量" + sido.itemSoldoutHidden);
            } else if (sido.itemSoldout > 0) {
                text.append("销量" + NumberFormatUtil.formatCount(sido.itemSoldout));
            }
        }

        // This final check decides visibility for both sort branches; the earlier VISIBLE call is
        // overridden when the text stays empty.
        if (!TextUtils.isEmpty(text)) {
            buyerNum.setVisibility(View.VISIBLE);
            buyerNum.setText(text);
        } else {
            buyerNum.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the item click payload. groupId, imgId and picSpoor are added only when present,
     * is_show_exp is always "0", and comment tags are joined with "_", so ["fast","fresh"] gives
     * commentTag "fast_fresh" and tagNum "2". The payload and the first SearchItemDO go to
     * SearchTrackUtil.
     */
    protected void trackExposure(SearchItem searchItem) {
        Map<String, String> properties = new HashMap<>();
        putBaseData(properties);
        if (searchItem.itemUnionInfo != null) {
            properties.put("groupId", searchItem.itemUnionInfo.imgGroupId);
        }
        if (searchItem.items.get(0) != null && !TextUtils.isEmpty(searchItem.items.get(0).pictureId)) {
            properties.put("imgId", searchItem.items.get(0).pictureId);
        }
        if (searchItem.items.get(0) != null && !TextUtils.isEmpty(searchItem.items.get(0).picSpoor)) {
            properties.put("picSpoor", searchItem.items.get(0).picSpoor);
        }
        properties.put("is_show_exp", "0");
        if (searchItem.commentInfo != null && !CollectionUtil.isEmpty(searchItem.commentInfo.tagList)) {
            StringBuilder tagNames = new StringBuilder();
            for (String name : searchItem.commentInfo.tagList) {
                if (tagNames.length() != 0) {
                    tagNames.append("_");
                }
                tagNames.append(name);
            }
            properties.put("commentTag", tagNames.toString());
            properties.put("tagNum", searchItem.commentInfo.tagList.size() + "");
        }
        SearchTrackUtil.trackItemClick(properties, searchItem.items.get(0));
    }

    /**
     * Clears the row, then inflates one view per shown tag, counting at most four. The loop keeps
     * going past four, so a later type 50, subType 2 tag can still set recommendReason.
     */
    protected void bindTags(SearchItemDO sido) {
        tagContent.removeAllViews();
        if (ListUtil.isEmpty(sido.tagList)) {
            return;
        }
        //只加四个tag
        int tagCount = 0;
        for (FeatureTag tag : sido.tagList) {
            // These tags are drawn inline in the product name by bindItem, so they are skipped
            // here and do not count.
            if ((tag.type == 50 && tag.subType == 1) || tag.type == 10) {
                continue;
            } else if (tag.type == 50 && tag.subType == 2) {
                sido.recommendReason = "高回头店";
                continue;
            }

            // The counter is raised before the switch and lowered again for tags that end up not
            // shown, so only visible tags use up the four slots.
            if (tagCount >= 4) {
                continue;
            }
            tagCount++;
            switch (tag.type) {
                case 20:
                    tagContent.setVisibility(View.VISIBLE);
                    // With a root and no attach flag, inflate attaches the new view to tagContent
                    // and returns tagContent itself, so the new view is read back as the last
                    // child.
                    LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_1,
                            tagContent);
                    TextView textView = (TextView) tagContent.getChildAt(tagContent.getChildCount() - 1);
                    // Tags named "coupon" get their own background and fake bold text; other text
                    // tags keep the layout's style.
                    if ("coupon".equals(tag.name)) {
                        textView.setBackgroundResource(R.drawable.wdb_search_bg_coupon_tag);
                        textView.getPaint().setFakeBoldText(true);
                    }
                    textView.setText(tag.data);
                    break;
                case 11:
                case 30:
                case 50:
                    if (!TextUtils.isEmpty(tag.data)) {
                        tagContent.setVisibility(View.VISIBLE);
                        LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_view_tag_2,
                                tagContent);
                        WdImageView imageView = (WdImageView) tagContent.getChildAt(tagContent.getChildCount() - 1);
                        // The image height is forced to 12 dp. When the inflated view has no
                        // layout params, new LinearLayout params with wrap-content width are
                        // created.
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    AppUtil.DensityUtil.dip2px(itemView.getContext(), 12));
                        } else {
                            layoutParams.height = AppUtil.DensityUtil.dip2px(itemView.getContext(), 12);
                        }
                        imageView.setLayoutParams(layoutParams);
                        // The aspect ratio is the reciprocal of what WDBImageRadioUtils returns
                        // for this URL, with 1 passed as its fallback argument.
                        imageView.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(tag.data, 1));
                        imageView.setEnableAutoRatio(true);
                        imageView.load(tag.data);
                    } else {
                        // An image tag without data shows nothing, so it gives back its slot.
                        tagCount--;
                    }

                    break;
                default:
                    // 未展示的标签不计数
                    tagCount--;
                    break;
            }

        }


    }
}
