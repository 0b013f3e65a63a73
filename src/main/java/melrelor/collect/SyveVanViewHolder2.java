/*
 * Binds one RecentShop record to a row of the collected-shops list: logo, name, status flags, a
 * sales line, and an optional strip of up to three item images shown when the shop has an update
 * or a promotion. The constructor looks up every child view once, and bind sets the state of all
 * of them for each record. bind calls adjustLayoutMargins, bindItemImages or resetItemImages, and
 * then bindClicks. The fields targetUri and targetType are written by bind and read at click time
 * through openUri, which logs a click event and then navigates. The collect and more buttons
 * report to the ShopCardListener, and the shop area opens shop detail through WDBRoute and logs
 * the click.
 */
package melrelor.collect;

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

public class SyveVanViewHolder2 extends BaseViewHolder {

    /**
     * Tab key. bind compares it to "all" to decide whether to show the tip, and openUri passes it
     * through ItemCategory.getTabName for tracking. It must be non-null, because bind calls
     * tab.equals on it.
     */
    String tab;
    /**
     * May be null. Every use checks it first, so a null listener turns the collect and more clicks
     * into no-ops.
     */
    private ShopCardListener callback;
    /**
     * View ids of the three item image slots, matched by index to itemImages.
     */
    private static final int[] itemViewIds = {R.id.wdb_commodity_one, R.id.wdb_commodity_two, R.id.wdb_commodity_three};
    /**
     * Upper bound for the loops in bindItemImages and resetItemImages, which index itemImages
     * directly. It must not exceed itemImages.length, which is 3.
     */
    private static final int maxItems = 3;
    public WdImageView[] itemImages = new WdImageView[3];
    public RelativeLayout itemRoot;
    public WdImageView shopLogo;
    public TextView feedShieldView;
    public TextView shopName;
    public ViewGroup shopArea;
    public View newLayout;
    public TextView newNumText;
    public ImageView moreButton;
    public WeiShopUpdateDiscountView commodityPicArea;
    public TextView salesText;
    public View itemsContainer;
    public TextView countText;
    public ImageView rightIcon;
    public TextView tipText;
    /**
     * Preference key for the one-time tip. A missing value reads as true, so the tip shows until
     * it is tapped, and the tap stores false.
     */
    public static final String shopTipKey = "wdb_my_shop_tip_";
    public TextView collectButton;
    /**
     * Set only in bind's update or promotion branch. The click listeners read these fields when
     * tapped rather than capturing them, so a click always uses the values from the most recent
     * bind of this holder.
     */
    String targetUri;
    int targetType;

    /**
     * Inflates without attaching to the parent, leaving attachment to the list. All lookups happen
     * here once, so bind only changes view state.
     */
    public SyveVanViewHolder2(LayoutInflater inflater, ViewGroup parent, ShopCardListener callback, String tab) {
        super(inflater.inflate(R.layout.wdb_my_shop_collect_item_new_layout, parent, false));
        this.tab = tab;
        itemRoot = itemView.findViewById(R.id.rl_item_root);
        shopLogo = itemView.findViewById(R.id.wdb_shop_logo);
        feedShieldView = itemView.findViewById(R.id.feed_shield_view);
        shopName = itemView.findViewById(R.id.wdb_shop_name);
        shopArea = itemView.findViewById(R.id.rl_shop_area);
        moreButton = itemView.findViewById(R.id.wdb_img_more);
        commodityPicArea = itemView.findViewById(R.id.wdb_shop_commodity_pic_area);
        salesText = itemView.findViewById(R.id.text_sales);

        // Fills each slot from the matching id. The break guards an id list shorter than the
        // array; with both at 3, all three slots are filled.
        if (itemImages != null) {
            for (int i = 0; i < itemImages.length; i++) {
                if ((i < itemViewIds.length)) {
                    itemImages[i] = itemView.findViewById(itemViewIds[i]);
                } else {
                    break;
                }
            }
        }
        newLayout = itemView.findViewById(R.id.shop_new_layout);
        newNumText = itemView.findViewById(R.id.shop_new_num);
        itemsContainer = itemView.findViewById(R.id.rl_items);

        countText = itemView.findViewById(R.id.wdb_my_tv_num);
        rightIcon = itemView.findViewById(R.id.wdb_my_iv_right);
        tipText = itemView.findViewById(R.id.wdb_my_shop_tip);
        collectButton = itemView.findViewById(R.id.wdb_btn_collect);
        this.callback = callback;
    }

    /**
     * Expects shop.baseShop to be non-null. Each view's visibility is set on every path, so a
     * recycled row does not keep state left by the previous shop.
     */
    public void bind(final RecentShop shop, final int position) {
        shopLogo.load(shop.baseShop.shopLogo);

        if (!TextUtils.isEmpty(shop.baseShop.shopName)) {
            shopName.setText(shop.baseShop.shopName);
            shopName.setVisibility(View.VISIBLE);
        } else {
            shopName.setVisibility(View.GONE);
        }
        if (shop.feedShield) {
            feedShieldView.setVisibility(View.VISIBLE);
        } else {
            feedShieldView.setVisibility(View.GONE);
        }

        // Exactly one of the more button and the collect button ends up visible. bindClicks checks
        // this visibility to choose which one gets a listener.
        if (shop.isCollect) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.drawable.wdb_my_menu_more);
            collectButton.setVisibility(View.GONE);
        } else {
            collectButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }

        // Builds the sales line. For example, tradeCount 12 with specialCollect gives the
        // formatted count, then " | ", then the fixed marker text. With only specialCollect, the
        // marker appears alone; with neither, the line is empty.
        StringBuffer tradeCountTxt = new StringBuffer();
        if (shop.tradeCount > 0) {
            tradeCountTxt.append(salesText.getContext().getString(R.string.wdb_my_buy_count1, shop.tradeCount + ""));
        }
        if (shop.specialCollect) {
            if (tradeCountTxt.length() > 0) {
                tradeCountTxt.append(" | ");
            }
            tradeCountTxt.append("已特别关注");
        }

        // True exactly when one of the two item-strip branches below will run.
        boolean needItems = (shop.shopUpdate && shop.itemList != null && !shop.itemList.isEmpty()) ||
                (shop.shopPromotion && shop.itemList != null && !shop.itemList.isEmpty());
        if (!TextUtils.isEmpty(tradeCountTxt)) {
            salesText.setText(tradeCountTxt);
            salesText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the line's space so the item strip stays in place below it, while
            // GONE collapses the line when no strip follows.
            if (needItems) {
                salesText.setVisibility(View.INVISIBLE);
            } else {
                salesText.setVisibility(View.GONE);
            }
        }

        StringBuffer weiShopText = new StringBuffer();
        // Counts above 99 keep the real value and add a plus sign, so 150 gives "150+" and 99
        // gives "99". The number is not capped at 99.
        if (shop.number > 99) {
            weiShopText.append(shop.number);
            weiShopText.append("+");
        } else {
            weiShopText.append(shop.number);
        }

        StringBuffer sb = new StringBuffer();
        // The tip appears only in row 1 of the "all" tab and only until dismissed. The dismissal
        // is persisted, so the tip stays hidden in later binds. This block runs before
        // adjustLayoutMargins, which reads tipText's visibility.
        if (tab.equals("all") && position == 1) {
            Context context = tipText.getContext();
            if (FileUtil.loadBoolean(context, shopTipKey, true)) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FileUtil.saveBoolean(tipText.getContext(), shopTipKey, false);
                        tipText.setVisibility(View.GONE);
                    }
                });
            } else {
                tipText.setVisibility(View.GONE);
            }
        } else {
            tipText.setVisibility(View.GONE);
        }

        // When both shopUpdate and shopPromotion are set, this update branch wins.
        if (shop.shopUpdate && shop.itemList != null && !shop.itemList.isEmpty()) {
            itemsContainer.setVisibility(View.VISIBLE);
            adjustLayoutMargins(tradeCountTxt.toString(), this);
            countText.setText(countText.getContext().getString(R.string.wdb_my_shop_update, weiShopText.toString()));
            countText.setTextColor(Color.parseColor("#09bb07"));
            rightIcon.setImageResource(R.drawable.wdb_my_shop_new);

            // Targets the new-items list for the shop. Tracking records targetType 1 as the click
            // type.
            sb.append("weidianbuyer://wdb/shop_new_list?shopId=").append(shop.baseShop.shopId).append("&adsk=").append(shop.baseShop.adsk);
            targetType = 1;
            targetUri = sb.toString();
            // One listener is shared by the three images and the container, so a tap on any of
            // them opens the same target.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUri(view.getContext(), targetUri, shop, position, targetType);
                }
            };
            bindItemImages(shop, this, position, listener);
            itemsContainer.setOnClickListener(listener);
        } else if (shop.shopPromotion && shop.itemList != null && !shop.itemList.isEmpty()) {
            adjustLayoutMargins(tradeCountTxt.toString(), this);
            itemsContainer.setVisibility(View.VISIBLE);
            countText.setText(countText.getContext().getString(R.string.wdb_my_shop_promotion, weiShopText.toString()));
            countText.setTextColor(Color.parseColor("#FF1F50"));
            rightIcon.setImageResource(R.drawable.wdb_my_shop_chuxiao);

            // Targets shop detail with tabId=3 and targetType 2.
            sb.append("weidianbuyer://wdb/shop_detail?shopId=").append(shop.baseShop.shopId).append("&tabId=3").append("&adsk=").append(shop.baseShop.adsk);
            targetType = 2;
            targetUri = sb.toString();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUri(view.getContext(), targetUri, shop, position, targetType);
                }
            };
            bindItemImages(shop, this, position, listener);
            itemsContainer.setOnClickListener(listener);
        } else {
            // Neither flag applies with items, so the slots are cleared to drop images left from a
            // previously bound shop.
            resetItemImages(this);
            itemsContainer.setVisibility(View.GONE);
        }
        // Runs last because it chooses the button to wire from the visibility set above.
        bindClicks(moreButton, collectButton, shopArea, shop, position);
    }

    /**
     * With an empty sales line, pulls the strip up by 11dp through a negative margin and pins the
     * more button to the top. Otherwise it sets a 9dp gap and centers the button vertically.
     * addRule(verb, 0) removes a rule, so each call swaps the two rules instead of piling them up.
     * The casts require RelativeLayout parents for the container and the more button, and a
     * FrameLayout parent for the tip.
     */
    private void adjustLayoutMargins(String tradeCountTxt, SyveVanViewHolder2 holder) {
        RelativeLayout.LayoutParams itemsLayoutParams = (RelativeLayout.LayoutParams) holder.itemsContainer.getLayoutParams();
        RelativeLayout.LayoutParams moreLayoutParams = (RelativeLayout.LayoutParams) holder.moreButton.getLayoutParams();
        if (TextUtils.isEmpty(tradeCountTxt)) {
            itemsLayoutParams.topMargin = ScreenUtils.dp2px(holder.itemsContainer.getContext(), -11);

            moreLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            moreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // The tip's top margin is set to 0 only on this path; the other branch leaves it
            // unchanged.
            if (holder.tipText.getVisibility() == View.VISIBLE) {
                FrameLayout.LayoutParams tipLayoutParams = (FrameLayout.LayoutParams) holder.tipText.getLayoutParams();
                tipLayoutParams.topMargin = 0;
            }
        } else {
            itemsLayoutParams.topMargin = ScreenUtils.dp2px(holder.itemsContainer.getContext(), 9);
            moreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            moreLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
    }

    /**
     * Logs "collect_shop_new" with six fields. adTag is "1" or "0" as computed in openUri.
     */
    private void trackNewShopClick(String tabName, String shopId, String adsk, String adTag, int positionIndex, int type) {
        HashMap<String, Object> paramsMap = new HashMap<>(1);
        paramsMap.put("tabName", tabName);
        paramsMap.put("shopId", shopId);
        paramsMap.put("adsk", adsk);
        paramsMap.put("adTag", adTag);
        paramsMap.put("positionIndex", positionIndex);
        paramsMap.put("type", type);
        WDUT.trackClickEvent("collect_shop_new", paramsMap);
    }

    private void openUri(Context context, String targetUri, RecentShop shop, int position, int targetType) {
        // The shop counts as an ad when its tag is non-empty.
        String isAd = !TextUtils.isEmpty(shop.tag) ? "1" : "0";
        trackNewShopClick(ItemCategory.getTabName(tab), shop.baseShop.shopId, shop.baseShop.adsk, isAd, position, targetType);
        Nav.from(context).toUri(targetUri);
    }

    /**
     * The shop area always gets a listener. Of the two buttons, only the visible one is rewired;
     * the hidden one keeps any earlier listener but cannot be tapped while it is GONE.
     */
    private void bindClicks(View moreButton, View collectButton, ViewGroup shopArea, final RecentShop shop, final int position) {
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
                    if (callback != null) {
                        callback.onCollectClick(view, shop);
                    }
                }
            });
        } else if (moreButton.getVisibility() == View.VISIBLE) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchCallback(view, shop);
                }
            });
        }
    }

    /**
     * Clears all three slots, hides them, and removes their rounding.
     */
    private void resetItemImages(SyveVanViewHolder2 holder) {
        for (int i = 0; i < maxItems; i++) {
            holder.itemImages[i].clear();
            holder.itemImages[i].setVisibility(View.GONE);
            holder.itemImages[i].setCornersRadius(0);
        }
    }

    /**
     * Shows the first min(size, 3) items and clears the rest. For example, with 5 items slots 0 to
     * 2 load, and with 2 items slot 2 is cleared. The radius is 3dp converted to pixels.
     */
    private void bindItemImages(RecentShop shop, final SyveVanViewHolder2 holder, final int position, final View.OnClickListener listener) {
        final int imageLeft;
        final int imageRight;
        final int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3);
        if (shop.itemList != null && shop.itemList.size() > 0) {
            int imageCount;
            if (shop.itemList.size() > maxItems) {
                imageCount = maxItems;
            } else {
                imageCount = shop.itemList.size();
            }
            for (int i = 0; i < imageCount; i++) {
                RecentShop.ItemInfo itemInfo = shop.itemList.get(i);
                holder.itemImages[i].setVisibility(View.VISIBLE);
                holder.itemImages[i].load(itemInfo.itemMainPic);
                holder.itemImages[i].setOnClickListener(listener);
                holder.itemImages[i].setCornersRadius(0);
            }
            for (int i = imageCount; i < maxItems; i++) {
                holder.itemImages[i].clear();
                holder.itemImages[i].setVisibility(View.GONE);
                holder.itemImages[i].setCornersRadius(0);
            }
            // Round only the outer corners of the visible image strip
            if (imageCount == 1) {
                holder.itemImages[0].setCornersRadius(radius);
            } else if (imageCount > 1 && imageCount < 4) {
                imageLeft = 0;
                imageRight = imageCount - 1;
                holder.itemImages[imageLeft].setCornersRadius(radius, 0, 0, radius);
                holder.itemImages[imageRight].setCornersRadius(0, radius, radius, 0);
            }
        }
    }

    /**
     * Opens shop detail with shop_id and adsk, then logs "collect_shop_shop". tabName is fixed to
     * 1 whatever the holder's tab is.
     */
    private void openShopDetail(final RecentShop shop, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", shop.baseShop.shopId);
        params.put("adsk", shop.baseShop.adsk);
        WDBRoute.shopDetail(Globals.getApplication(), params);

        HashMap<String, Object> paramsMap = new HashMap<>(6);
        paramsMap.put("shopId", shop.baseShop.shopId);
        paramsMap.put("spoor", shop.baseShop.spoor);
        paramsMap.put("adsk", shop.baseShop.adsk);
        paramsMap.put("tabName", 1);
        paramsMap.put("positionIndex", position);
        WDUT.trackClickEvent("collect_shop_shop", paramsMap);
    }

    /**
     * An empty adsk falls back to the wrapper's value before navigating. Type 0 logs
     * "collect_shop_item" with a new-or-normal flag and an ad flag; any other type commits
     * "collect_shop_sug_item" with four string fields.
     */
    private void trackItemClick(String itemId, WeiSyveVanItemBean wrapperItem, boolean isNew, int position, String adsk) {
        if (TextUtils.isEmpty(adsk)) {
            adsk = wrapperItem.adsk;
        }
        Map<String, String> params = new HashMap<>();
        params.put("product_id", itemId);
        params.put("adsk", adsk);
        WDBRoute.goodsDetail(Globals.getApplication(), params);

        if (wrapperItem.type == 0) {
            HashMap<String, Object> paramsMap = new HashMap<>(7);
            paramsMap.put("itemId", itemId);
            paramsMap.put("shopId", wrapperItem.shopId);
            paramsMap.put("type", isNew ? "new" : "normal");
            paramsMap.put("spoor", wrapperItem.spoor);
            paramsMap.put("adsk", adsk);
            paramsMap.put("positionIndex", position);
            paramsMap.put("adContent", wrapperItem.isAdShop ? 1 : 0);
            WDUT.trackClickEvent("collect_shop_item", paramsMap);
        } else {
            HashMap<String, String> paramsMap = new HashMap<>(3);
            paramsMap.put("shopId", wrapperItem.shopId);
            paramsMap.put("spoor", wrapperItem.spoor);
            paramsMap.put("itemId", itemId);
            paramsMap.put("adsk", adsk);
            WDUT.commitClickEvent("collect_shop_sug_item", paramsMap);
        }
    }

    /**
     * Forwards the more-button tap to the listener; a null callback does nothing.
     */
    private void dispatchCallback(View view, RecentShop shop) {
        if (callback != null) {
            callback.onMoreClick(view, shop);
        }
    }

}
