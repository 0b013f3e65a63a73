/*
 * Binds one followed-shop card in a recycler list: the constructor looks up every child view once,
 * and bindShop fills them from a RecentShop each time the holder is reused. bindShop sets the
 * visibility of the name, the filtered label, the more or collect button, the sales line, a
 * one-time tip and the items strip. When the shop has updates or promotions with items, it builds
 * a target URI and stores it with an action type in fields. The thumbnails and the strip then
 * route taps through openShopUri, which records a click event before navigating. Menu and collect
 * taps go to the CardMenuListener passed in at construction.
 */
package com.jalnelix.android.wdb.my.ui.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.jalnelix.android.wdb.my.thor.model.collect.RecentShop;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.jalnelix.android.wdb.my.ui.widget.WeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no shop state of its own apart from targetUri and actionType, so every view is reset on
 * each bind to avoid showing data from an earlier shop.
 */
public class ShopNewGroupViewHolder extends BaseViewHolder {
    /**
     * Caps the thumbnail strip at three slots; itemIds must list the layout ids in the same order
     * as the itemImages slots they fill.
     */
    private static final int maxItems = 3;
    private static final int[] itemIds = {R.id.wdb_commodity_one, R.id.wdb_commodity_two, R.id.wdb_commodity_three};
    /**
     * Preference key for the tip flag; it is read with default true, so the tip shows until the
     * user taps it once.
     */
    public static final String shopTipKey = "wdb_my_shop_tip_";//我的店铺页面提示语

    public RelativeLayout itemRoot; //根布局
    public WdImageView shopLogo;  //店铺logo
    public TextView feedShieldView;// 已过滤
    public TextView shopName;  //店铺名
    public ViewGroup shopArea;  //店铺区域
    public ImageView moreButton; //更多
    public WeiShopUpdateDiscountView commodityPicArea; // 更新或促销区域
    public TextView salesText; // 交易次数与特别关注
    public WdImageView[] itemImages = new WdImageView[maxItems]; // 宝贝图片
    public TextView collectButton; //收藏
    public View newShopLayout;
    public TextView newNumText;
    private CardMenuListener callback;
    public TextView tipView;

    public View itemsArea;
    public TextView numText;
    public ImageView rightIcon;
    /**
     * Written on each bind and read by the strip listeners at click time, so a tap uses the URI
     * and type from this holder's latest bind.
     */
    String targetUri;
    int actionType;
    /**
     * Compared against "all" to decide the tip and passed to ItemCategory.getTabName for tracking;
     * equals is called on it, so it must not be null.
     */
    String category;

    public ShopNewGroupViewHolder(LayoutInflater inflater, ViewGroup parent, CardMenuListener menuListener, String category) {
        super(inflater.inflate(R.layout.wdb_my_shop_collect_item_new_layout, parent, false));
        this.category = category;

        itemRoot = itemView.findViewById(R.id.rl_item_root);
        shopLogo = itemView.findViewById(R.id.wdb_shop_logo);
        feedShieldView = itemView.findViewById(R.id.feed_shield_view);
        shopName = itemView.findViewById(R.id.wdb_shop_name);
        shopArea = itemView.findViewById(R.id.rl_shop_area);
        moreButton = itemView.findViewById(R.id.wdb_img_more);
        commodityPicArea = itemView.findViewById(R.id.wdb_shop_commodity_pic_area);
        salesText = itemView.findViewById(R.id.text_sales);
        // itemImages is created at its declaration, and the loop stops at the shorter of the two
        // arrays, three slots each.
        if (itemImages != null) {
            for (int i = 0; i < itemImages.length && i < itemIds.length; i++) {
                itemImages[i] = itemView.findViewById(itemIds[i]);
            }
        }
        newShopLayout = itemView.findViewById(R.id.shop_new_layout);
        newNumText = itemView.findViewById(R.id.shop_new_num);
        itemsArea = itemView.findViewById(R.id.rl_items);
        numText = itemView.findViewById(R.id.wdb_my_tv_num);
        rightIcon = itemView.findViewById(R.id.wdb_my_iv_right);
        tipView = itemView.findViewById(R.id.wdb_my_shop_tip);
        collectButton = itemView.findViewById(R.id.wdb_btn_collect);
        callback = menuListener;

    }

    /**
     * Expects shop.baseShop to be non-null, since it is dereferenced without a check; position
     * drives both the tip rule and the tracked positionIndex.
     */
    public void bindShop(final RecentShop shop, final int position) {

        shopLogo.load(shop.baseShop.shopLogo);
        if (!TextUtils.isEmpty(shop.baseShop.shopName)) {
            shopName.setText(shop.baseShop.shopName);
            shopName.setVisibility(View.VISIBLE);
        } else {
            shopName.setVisibility(View.GONE);
        }

        //已过滤
        if (shop.feedShield) {
            feedShieldView.setVisibility(View.VISIBLE);
        } else {
            feedShieldView.setVisibility(View.GONE);
        }

        // Exactly one of the more button and the collect button ends up visible, and
        // bindClickListeners relies on that visibility to pick which one to wire.
        if (shop.isCollect) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.drawable.wdb_my_menu_more);
            collectButton.setVisibility(View.GONE);
        } else {
            collectButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }

        // Joins the formatted trade count and the special-follow label with " | ". A shop with
        // tradeCount 5 that is specially followed gives the count text, then " | 已特别关注".
        StringBuffer promotionText = new StringBuffer();
        if (shop.tradeCount > 0L) {
            promotionText.append(salesText.getContext().getString(R.string.wdb_my_buy_count1, shop.tradeCount + ""));
        }
        if (shop.specialCollect) {
            if (promotionText.length() > 0) promotionText.append(" | ");
            promotionText.append("已特别关注");
        }
        // False only when the items strip will be shown, which matches the two branches further
        // down that make itemsArea visible.
        boolean newTextEmpty = true;
        if ((shop.shopUpdate && shop.itemList != null && !shop.itemList.isEmpty()) ||
                (shop.shopPromotion && shop.itemList != null && !shop.itemList.isEmpty())) {
            newTextEmpty = false;
        }

        //有交易次数或特别关注就显示
        if (!TextUtils.isEmpty(promotionText)) {
            salesText.setText(promotionText);
            salesText.setVisibility(View.VISIBLE);
        } else if (!newTextEmpty) {//或者有上新或促销
            salesText.setVisibility(View.INVISIBLE);
        } else {
            salesText.setVisibility(View.GONE);
        }

        // A number above 99 keeps its digits and gains a plus, so 120 becomes "120+" while 99
        // stays "99".
        StringBuffer sb = new StringBuffer();
        if (shop.number > 99) {
            sb.append(shop.number).append("+");
        } else {
            sb.append(shop.number);
        }
        StringBuffer uri = new StringBuffer();
        // The tip appears only on the row at position 1 of the "all" category, and only while the
        // stored flag is true. Tapping it saves false, so later binds hide it. Every other branch
        // hides it explicitly because holders are recycled.
        if (category.equals("all") && position == 1) {
            boolean value = FileUtil.loadBoolean(tipView.getContext(), shopTipKey,true);
            if (value) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setOnClickListener(v -> {
                    FileUtil.saveBoolean(tipView.getContext(), shopTipKey, false);
                    tipView.setVisibility(View.GONE);
                });
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {
            tipView.setVisibility(View.GONE);
        }

        // Update is checked before promotion, so a shop flagged as both is shown as an update.
        if (shop.shopUpdate && shop.itemList != null && !shop.itemList.isEmpty()) {
            itemsArea.setVisibility(View.VISIBLE);
            // Runs after the tip block because adjustMargins reads tipView's visibility to decide
            // the tip margin.
            adjustMargins(promotionText.toString(), this);
            numText.setText(numText.getContext().getString(R.string.wdb_my_shop_update, sb.toString()));
            numText.setTextColor(Color.parseColor("#09bb07"));
            rightIcon.setImageResource(R.drawable.wdb_my_shop_new);
            // The link carries shopId and adsk, and actionType 1 marks this tap as an update for
            // tracking.
            uri.append("weidianbuyer://wdb/shop_new_list?shopId=").append(shop.baseShop.shopId).append("&adsk=").append(shop.baseShop.adsk);
            actionType = 1;
            targetUri = uri.toString();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openShopUri(view.getContext(), targetUri, shop, position, actionType);
                }
            };
            loadItemImages(shop, this, position, listener);
            itemsArea.setOnClickListener(listener);
        } else if (shop.shopPromotion && shop.itemList != null && !shop.itemList.isEmpty()) {
            adjustMargins(promotionText.toString(), this);
            itemsArea.setVisibility(View.VISIBLE);
            numText.setText(numText.getContext().getString(R.string.wdb_my_shop_promotion, sb.toString()));
            numText.setTextColor(Color.parseColor("#FF1F50"));
            rightIcon.setImageResource(R.drawable.wdb_my_shop_chuxiao);
            // The promotion link opens the shop detail with tabId=3, and actionType 2 marks the
            // tap as a promotion.
            uri.append("weidianbuyer://wdb/shop_detail?shopId=").append(shop.baseShop.shopId).append("&tabId=3")
                    .append("&adsk=").append(shop.baseShop.adsk);
            actionType = 2;
            targetUri = uri.toString();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openShopUri(view.getContext(), targetUri, shop, position, actionType);
                }
            };
            loadItemImages(shop, this, position, listener);
            itemsArea.setOnClickListener(listener);
        } else {
            // Clears all three thumbnails so images from a previously bound shop do not remain in
            // the hidden strip.
            resetItemImages(this);
            itemsArea.setVisibility(View.GONE);
        }
        // Must run after the visibility decisions above, since it reads the visibility of
        // moreButton and collectButton.
        bindClickListeners(moreButton, collectButton, shopArea, shop, position);

    }


    /**
     * With no sales text, the strip is pulled up by -11dp, the more button is aligned to the
     * parent top, and a visible tip's top margin is set to 0. Otherwise the strip gets a 9dp
     * margin and the more button is centered vertically. The layout params are changed in place.
     */
    private void adjustMargins(String promotionText, ShopNewGroupViewHolder holder) {
        RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) holder.itemsArea.getLayoutParams();
        RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams) holder.moreButton.getLayoutParams();
        if (TextUtils.isEmpty(promotionText)) {
            itemParams.topMargin = ScreenUtils.dp2px(holder.itemsArea.getContext(), -11.0F);
            moreParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (holder.tipView.getVisibility() == View.VISIBLE) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.tipView.getLayoutParams();
                layoutParams.topMargin = 0;
            }
        } else {
            itemParams.topMargin = ScreenUtils.dp2px(holder.itemsArea.getContext(), 9.0F);
            // Passing 0 as the subject removes ALIGN_PARENT_TOP, which a recycled holder may still
            // carry from an earlier bind without sales text.
            moreParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
    }


    /**
     * Sends the "collect_shop_new" click event; type is 1 for update and 2 for promotion, as set
     * by bindShop.
     */
    private void trackNewShopClick(String tabName, String shopId, String adsk, String tag,
                                   int positionIndex,int type) {
        HashMap<String, Object> properties = new HashMap<>(1);
        properties.put("tabName", tabName);
        properties.put("shopId", shopId);
        properties.put("adsk", adsk);
        properties.put("adTag", tag);
        properties.put("positionIndex", positionIndex);
        properties.put("type", type);//1 上新 2 促销
        WDUT.trackClickEvent("collect_shop_new", properties);

    }

    /**
     * Sets adTag to "1" when the shop has a non-empty tag and "0" otherwise, records the click,
     * then navigates to the given URI.
     */
    private void openShopUri(Context context, String uri, RecentShop recentShop, int position, int type) {
        String tag;
        if (TextUtils.isEmpty(recentShop.tag)) {
            tag = "0";
        } else {
            tag = "1";
        }
        trackNewShopClick(ItemCategory.getTabName(category), recentShop.baseShop.shopId, recentShop.baseShop.adsk, tag,
                position, type);
        Nav.from(context).toUri(uri);
    }


    /**
     * The shop area always opens the shop detail. Only the visible one of the collect and more
     * buttons gets a new listener, so the hidden one keeps whatever listener it had before.
     */
    private void bindClickListeners(View moreButton, View collectButton, ViewGroup shopArea, final RecentShop shop, final int position) {
        shopArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShopDetail(shop, position);
            }
        });
        if (collectButton.getVisibility() == View.VISIBLE) {
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener the tap does nothing.
                    if (callback != null) callback.onCollectClick(view, shop);
                }
            });
        } else if (moreButton.getVisibility() == View.VISIBLE) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyCallback(view, shop);
                }
            });
        }


    }

    /**
     * Clears, hides and squares every slot, so a later loadItemImages starts from plain corners.
     */
    private void resetItemImages(ShopNewGroupViewHolder holder) {
        for (int i = 0; i < maxItems; i++) {
            holder.itemImages[i].clear();
            holder.itemImages[i].setVisibility(View.GONE);
            holder.itemImages[i].setCornersRadius(0);
        }
    }

    /**
     * Shows up to three item pictures and gives each the shared strip listener. One item gets a
     * 3dp radius on all corners. With two or three items, the first slot gets the radius on its
     * first and fourth corner arguments and the last slot on its second and third. A middle slot
     * stays square.
     */
    private void loadItemImages(RecentShop recentShop, ShopNewGroupViewHolder holder, int position, View.OnClickListener listener) {
        // 3dp is converted to pixels with the application context, so the radius does not depend
        // on this view's context.
        int defaultRadius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3.0F);
        if (recentShop.itemList != null && recentShop.itemList.size() > 0) {
            int startIndex = 0;
            int length;
            if (recentShop.itemList.size() > 3) {
                length = 3;
            } else {
                length = recentShop.itemList.size();
            }
            for (int i = startIndex; i < length; i++) {
                final RecentShop.ItemInfo item = recentShop.itemList.get(i);
                holder.itemImages[i].setVisibility(View.VISIBLE);
                holder.itemImages[i].load(item.itemMainPic);
                holder.itemImages[i].setOnClickListener(listener);
                holder.itemImages[i].setCornersRadius(0);
            }
            // Hides the slots past the item count; with two items, only slot 2 is cleared and
            // hidden.
            for (int i = length; i < maxItems; i++) {
                holder.itemImages[i].clear();
                holder.itemImages[i].setVisibility(View.GONE);
                holder.itemImages[i].setCornersRadius(0);
            }
            if (length == 1) {
                holder.itemImages[0].setCornersRadius(defaultRadius);
            } else if (length > 1 && length < 4) {
                holder.itemImages[0].setCornersRadius(defaultRadius, 0, 0, defaultRadius);
                holder.itemImages[length - 1].setCornersRadius(0, defaultRadius, defaultRadius, 0);
            }
        }
    }


    /**
     * Routes to the shop detail with shop_id and adsk, then records "collect_shop_shop" with spoor
     * and the row position.
     */
    private void openShopDetail(RecentShop shop, int position) {
        Map<String, String> properties = new HashMap<>();
        properties.put("shop_id", shop.baseShop.shopId);
        properties.put("adsk", shop.baseShop.adsk);
        WDBRoute.shopDetail(Globals.getApplication(), properties);
        HashMap<String, Object> adMap = new HashMap<>(6);
        adMap.put("shopId", shop.baseShop.shopId);
        adMap.put("spoor", shop.baseShop.spoor);
        adMap.put("adsk", shop.baseShop.adsk);
        adMap.put("tabName", 1);
        adMap.put("positionIndex", position);
        WDUT.trackClickEvent("collect_shop_shop", adMap);
    }

    /**
     * Uses the item's own adsk when none is passed in, then opens the goods detail. Items of type
     * 0 are tracked as "collect_shop_item", with new or normal, position and ad flag. Any other
     * type is committed as "collect_shop_sug_item" with fewer properties.
     */
    private void trackItemClick(String itemId, WeiSyveVanItemBean item, boolean isNew, int product_position, String adsk) {

        if (TextUtils.isEmpty(adsk)) {
            adsk = item.adsk;
        }

        Map<String, String> aclinkProperties = new HashMap<>();
        aclinkProperties.put("product_id", itemId);
        aclinkProperties.put("adsk", adsk);
        WDBRoute.goodsDetail(Globals.getApplication(), aclinkProperties);
        if (item.type == 0) {
            HashMap<String, Object> properties = new HashMap<>(7);
            properties.put("itemId", itemId);
            properties.put("shopId", item.shopId);
            properties.put("type", isNew ? "new" : "normal");
            properties.put("spoor", item.spoor);
            properties.put("adsk", adsk);
            properties.put("positionIndex", product_position);
            properties.put("adContent", item.isAdShop ? 1 : 0); //是否广告店铺
            WDUT.trackClickEvent("collect_shop_item", properties);
        } else {
            HashMap<String, String> properties = new HashMap<>(3);
            properties.put("shopId", item.shopId);
            properties.put("spoor", item.spoor);
            properties.put("itemId", itemId);
            properties.put("adsk", adsk);
            WDUT.commitClickEvent("collect_shop_sug_item", properties);
        }
    }

    /**
     * Forwards a more-button tap to the listener's onMoreClick, and does nothing when no listener
     * was given.
     */
    private void notifyCallback(View view, RecentShop shop) {
        if (this.callback != null) {
            callback.onMoreClick(view, shop);
        }
    }

}
