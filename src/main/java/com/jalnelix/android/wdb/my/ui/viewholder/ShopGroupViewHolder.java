/*
 * Fills one row of a collected-shops list with a shop's logo, name, sales, badges, a follow button
 * and up to four hot-sale product tiles, and wires each of them to navigation and click analytics.
 * The constructor looks up every child view once, and bind is then called for each row shown,
 * which hands the clicks to bindActions and the tiles to bindShopUpdate. The isSuggestion flag set
 * at construction and the bean's type field together decide which views appear and which event
 * names are logged. The vertical-menu clicks go to an ItemClickListener supplied by the owner.
 */
package com.jalnelix.android.wdb.my.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.collectshop.SyveVanProduct;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.jalnelix.android.wdb.my.ui.view.DynamicMessageCollectBtn;
import com.jalnelix.android.wdb.my.ui.view.UpdateDiscountItem;
import com.jalnelix.android.wdb.my.ui.widget.WeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binding is split between the caller-facing bind and private helpers; all views are cached in
 * public fields so helpers can reach them through a holder reference.
 */
public class ShopGroupViewHolder extends BaseViewHolder {

    public ImageView moreButton;
    public DynamicMessageCollectBtn collectBtn;
    public WdImageView shopLogo;
    public TextView shopName;
    public TextView feedShieldText;
    public TextView salesText;
    public TextView buyCountText;
    public View newNotice;
    public ViewGroup shopArea;
    public WeiShopUpdateDiscountView discountArea;
    public TextView recText;

    private PopupWindow popupWindow;
    public ImageView specialIcon;

    public View newLayout;
    public TextView newNumText;
    public View itemsLayout;
    /**
     * MAX_ITEMS is a compile-time constant, so this array already has length 4 even though the
     * constant is declared below it.
     */
    public UpdateDiscountItem[] hotItems = new UpdateDiscountItem[MAX_ITEMS];

    private static final int MAX_ITEMS = 4;
    /**
     * Slot i of hotItems is looked up from entry i here, so this table's order fixes the on-screen
     * order of the product tiles.
     */
    private static final int[] COMMODITY_IDS = new int[]{
            R.id.wdb_commodity_one,
            R.id.wdb_commodity_two,
            R.id.wdb_commodity_three,
            R.id.wdb_commodity_four
    };

    /**
     * Fixed for the holder's lifetime; it selects the menu icon, which buttons show, and which
     * analytics event names and fields are sent.
     */
    private boolean isSuggestion;
    /**
     * May be null, in which case menu clicks are dropped by dispatchClick.
     */
    private ItemClickListener itemClickListener;

    public ShopGroupViewHolder(LayoutInflater layoutInflater, ViewGroup parent, boolean suggestion, ItemClickListener listener) {
        super(layoutInflater.inflate(R.layout.wdb_my_shop_collect_item_layout, parent, false));

        shopLogo = (WdImageView) itemView.findViewById(R.id.wdb_shop_logo);
        feedShieldText = (TextView) itemView.findViewById(R.id.feed_shield_view);
        shopName = (TextView) itemView.findViewById(R.id.wdb_shop_name);
        shopArea = (ViewGroup) itemView.findViewById(R.id.rl_shop_area);
        moreButton = (ImageView) itemView.findViewById(R.id.wdb_img_more);
        collectBtn = (DynamicMessageCollectBtn) itemView.findViewById(R.id.wdb_dynamic_message_shop_collect);
        discountArea = (WeiShopUpdateDiscountView) itemView.findViewById(R.id.wdb_shop_commodity_pic_area);
        salesText = (TextView) itemView.findViewById(R.id.text_sales);
        buyCountText = (TextView) itemView.findViewById(R.id.text_buy_count);
        recText = (TextView) itemView.findViewById(R.id.text_rec);

        // Pairs each tile slot with the id at the same index, stopping early if the id table were
        // shorter than the array.
        if (hotItems != null) {
            for (int i = 0; i < hotItems.length; i++) {
                if (i < COMMODITY_IDS.length) {
                    hotItems[i] = (UpdateDiscountItem) itemView.findViewById(COMMODITY_IDS[i]);
                } else {
                    break;
                }
            }
        }
        newLayout = itemView.findViewById(R.id.shop_new_layout);
        newNumText = (TextView) itemView.findViewById(R.id.shop_new_num);

        newNotice = itemView.findViewById(R.id.new_shop_notice);
        itemsLayout = itemView.findViewById(R.id.rl_items);
        specialIcon = (ImageView) itemView.findViewById(R.id.img_special);
        isSuggestion = suggestion;
        itemClickListener = listener;
    }


    /**
     * Every view state is set in both directions (shown and hidden) because a reused holder still
     * carries the previous shop's state.
     */
    public void bind(final WeiSyveVanItemBean bean, final int position) {
        shopLogo.load(bean.shopLogo);
        shopName.setText(bean.shopName);

        if (bean.feedShield) {
            feedShieldText.setVisibility(View.VISIBLE);
        } else {
            feedShieldText.setVisibility(View.GONE);
        }
        // formatSales returns an empty string for zero or negative sales, so the text view is
        // blanked rather than hidden.
        salesText.setText(formatSales(bean.salesAll));
        if (bean.adIcon == 1) {
            salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wdb_my_ad, 0);
        } else {
            salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        specialIcon.setVisibility(bean.specialCollect ? View.VISIBLE : View.GONE);
        if (isSuggestion) {
            moreButton.setImageResource(R.drawable.wdb_my_menu_more_vertical);
        } else {
            moreButton.setImageResource(R.drawable.wdb_my_menu_more);
        }
        // The purchase count appears only in suggestion mode, for type 0 shops with at least one
        // purchase.
        if (isSuggestion && bean.buyNum > 0 && bean.type == 0) {
            buyCountText.setText(buyCountText.getContext().getString(R.string.wdb_my_buy_count, bean.buyNum));
            buyCountText.setVisibility(View.VISIBLE);
        } else {
            buyCountText.setVisibility(View.GONE);
        }
        if (bean.hasNew) {
            newNotice.setVisibility(View.VISIBLE);
        } else {
            newNotice.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so their closures capture this bean and position
        // instead of an earlier row's.
        bindActions(moreButton, shopArea, collectBtn, bean, position);

        // The recommendation reason is shown only for type 1 shops that carry a non-empty reason.
        if (bean.type == 1 && !TextUtils.isEmpty(bean.recommendReason)) {
            recText.setVisibility(View.VISIBLE);
            recText.setText(bean.recommendReason);
        } else {
            recText.setVisibility(View.GONE);
        }
        bindShopUpdate(bean, this, position);
    }


    /**
     * Below 10000 the raw number follows the prefix; from 10000 up it is divided by 10000 and
     * shown with one decimal and a suffix, e.g. 12345 gives 1.2345, formatted as "1.2".
     */
    private String formatSales(long sales) {
        if (sales <= 0) {
            return "";
        }
        if (sales <= 9999) {
            return "销量 " + (sales <= 0 ? "0" : sales);
        }
        DecimalFormat decimalFormat = new DecimalFormat(".0");
        return "销量 " + decimalFormat.format(sales/10000f) + "万";
    }

    /**
     * textArea opens the shop page, moreButton forwards to the external listener, and collectBtn
     * toggles the favorite state.
     */
    private void bindActions(final View moreButton, final ViewGroup textArea, final DynamicMessageCollectBtn collectBtn, final WeiSyveVanItemBean bean, final int position) {
        textArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShop(bean, position);
            }
        });

        // The menu button is visible only when both isSuggestion holds and the shop is type 0.
        moreButton.setVisibility(isSuggestion && bean.type == 0 ? View.VISIBLE : View.GONE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(v, bean);
            }
        });

        // The follow button is hidden only in suggestion mode for shops whose type is not 1; in
        // every other case it is shown.
        collectBtn.setVisibility(isSuggestion && bean.type != 1 ? View.GONE : View.VISIBLE);
        // The bean's stored favorite flag is passed in as the starting state, and the callback
        // writes changes back so a later rebind shows the current state.
        collectBtn.bindFavorite(new DynamicMessageCollectBtn.FavoriteChangeListener() {
                @Override
                public void onFavoriteChanged(boolean hasFavorite) {
                    bean.hasFavorite = hasFavorite;
                    // Only a change to favorited is logged; unfollowing sends no event.
                    if (hasFavorite) {
                        if (bean.type == 0) {
                            HashMap<String, String> extraData = new HashMap<>(1);
                            extraData.put("shopId", bean.shopId);
                            // For type 0 shops the spoor field is added only outside suggestion
                            // mode.
                            if (!isSuggestion) {
                                extraData.put("spoor", bean.spoor);
                            }
                            WDUT.commitClickEvent("collect_shop_follow", extraData);
                        } else {
                            HashMap<String, String> extraData = new HashMap<>(2);
                            extraData.put("shopId", bean.shopId);
                            extraData.put("spoor", bean.spoor);
                            WDUT.commitClickEvent(isSuggestion ? "collect_shop_sug_follow" : "likeshop_follow", extraData);
                        }
                    }
                }
            }, bean.hasFavorite, new DynamicMessageCollectBtn.ShopFavoriteKey(bean.shopId));

    }

    /**
     * Called from bind with this holder; it shows the update count badge and fills the product
     * tiles.
     */
    private void bindShopUpdate(final WeiSyveVanItemBean bean, ShopGroupViewHolder holder, final int position){
        if (bean.shopUpdateCount > 0) {
            holder.newLayout.setVisibility(View.VISIBLE);
            holder.newNumText.setText(String.valueOf(bean.shopUpdateCount));

            holder.newLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty shop id makes the badge click do nothing: no event and no
                    // navigation.
                    if (!TextUtils.isEmpty(bean.shopId)) {

                        HashMap<String,Object> extraMap = new HashMap<>(1);
                        extraMap.put("shopId", bean.shopId);
                        extraMap.put("tabName" , 1 );
                        extraMap.put("adsk", bean.adsk);
                        extraMap.put("positionIndex", position);
                        extraMap.put("adContent", (bean.isAdShop ? 1 : 0));
                        WDUT.trackClickEvent("collect_shop_new", extraMap);

                        Map<String , String> paramMap = new HashMap<>();
                        paramMap.put("shop_id" , bean.shopId);
                        paramMap.put("adsk" , bean.adsk);
                        WDBRoute.feedDisDetail(Globals.getApplication(), paramMap);
                    }
                }
            });
        } else {
            holder.newLayout.setVisibility(View.GONE);
        }

        // 热销商品
        if (bean.hotSaleItems != null && !bean.hotSaleItems.isEmpty()) {
            if (holder.itemsLayout.getVisibility() != View.VISIBLE) {
                holder.itemsLayout.setVisibility(View.VISIBLE);
            }
            // Gap, size and policy are applied on every bind before the tiles are filled.
            holder.discountArea.setGap(3);
            holder.discountArea.setSize(4);
            WeiShopUpdateDiscountView.DiscountItemHolder itemHolder = holder.discountArea.applyPolicy(WeiShopUpdateDiscountView.Policy.SHOP_COLLECT_ITEM, false);
            // The update flag is passed only when the view returns a collect-style item holder;
            // other holder types are left as they are.
            if (itemHolder instanceof WeiShopUpdateDiscountView.CollectDiscountHolder) {
                ((WeiShopUpdateDiscountView.CollectDiscountHolder) itemHolder).setHasUpdate(bean.shopUpdateCount > 0);
            }

            // This strips nulls from the bean's own list in place, so the indices used below count
            // only real products.
            List<SyveVanProduct> products = removeNullProducts(bean.hotSaleItems);
            for (int i = 0; i < MAX_ITEMS; i++) {
                // With a pending update count the last slot is always hidden, so at most three
                // products show; e.g. five products and a count of 2 fill slots 0 to 2 and hide
                // slot 3.
                if (bean.shopUpdateCount > 0) {
                    if (i == COMMODITY_IDS.length - 1) {
                        holder.hotItems[i].setVisibility(View.GONE);
                        continue;
                    }
                }
                // With no update count, slots past the product count are hidden, e.g. two products
                // show slots 0 and 1 and hide 2 and 3.
                if (i < products.size()) {
                    holder.hotItems[i].bind(products.get(i), i);
                    holder.hotItems[i].setVisibility(View.VISIBLE);
                    // The values are copied into finals so each tile's click handler keeps its own
                    // product, not whatever is at index i later.
                    final String itemId = products.get(i).itemId;
                    final boolean isNew = products.get(i).isNewItem;
                    final String adsk = products.get(i).adsk;
                    holder.hotItems[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGoodsDetail(itemId, bean, isNew, position,adsk);
                        }
                    });
                } else {
                    holder.hotItems[i].setVisibility(View.GONE);
                }
            }
        } else {
            // Without hot items the tiles become INVISIBLE and the whole row container is then
            // removed with GONE.
            for (int i = 0;i < holder.hotItems.length;i++) {
                if (holder.hotItems[i].getVisibility() != View.INVISIBLE) {
                    holder.hotItems[i].setVisibility(View.INVISIBLE);
                }
            }
            if (holder.itemsLayout.getVisibility() != View.GONE) {
                holder.itemsLayout.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Navigation happens first; analytics follow, with type 0 shops tracked with position and ad
     * fields and other types committed with a shorter string map.
     */
    private void openShop(WeiSyveVanItemBean bean, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", bean.shopId);
        params.put("adsk", bean.adsk);
        WDBRoute.shopDetail(Globals.getApplication(), params);
        if (bean.type == 0) {
            HashMap<String, Object> extraData = new HashMap<>(6);
            extraData.put("shopId", bean.shopId);
            extraData.put("spoor", bean.spoor);
            extraData.put("adsk", bean.adsk);
            extraData.put("adContent", (bean.isAdShop ? 1 : 0));
            extraData.put("tabName", 1);
            extraData.put("positionIndex", position);
            WDUT.trackClickEvent("collect_shop_shop",extraData);
        } else {
            HashMap<String, String> extraData = new HashMap<>(2);
            extraData.put("shopId", bean.shopId);
            extraData.put("spoor", bean.spoor);
            extraData.put("adsk", bean.adsk);
            WDUT.commitClickEvent(isSuggestion ? "collect_shop_sug_shop" : "likeshop_shop", extraData);
        }
    }

    /**
     * Returns an immutable empty list for null or empty input; otherwise the same list, with every
     * null entry removed.
     */
    private List<SyveVanProduct> removeNullProducts(ArrayList<SyveVanProduct> products) {
        if (products == null || products.isEmpty()) {
            return Collections.emptyList();
        }
        products.removeAll(Collections.singleton(null));
        return products;
    }

    /**
     * Navigates to the product page with the resolved adsk, then logs the click under an event
     * name chosen by shop type and isSuggestion.
     */
    private void openGoodsDetail(String itemId, WeiSyveVanItemBean bean, boolean isNew, int position,String adsk) {

        // 如果热销商品里adsk为空，走店铺的adsk
        String adskValue = TextUtils.isEmpty(adsk)?bean.adsk:adsk;

        Map<String, String> params = new HashMap<>();
        params.put("product_id",itemId);
        params.put("adsk", adskValue);

        WDBRoute.goodsDetail(Globals.getApplication(), params);
        if (bean.type == 0) {
            HashMap<String, Object> extraData = new HashMap<>(7);
            extraData.put("itemId", itemId);
            extraData.put("shopId" , bean.shopId );
            // The product's new flag is reported as the string "new" or "normal".
            extraData.put("type" , isNew ? "new" : "normal" );
            extraData.put("spoor", bean.spoor);
            extraData.put("adsk", adskValue);
            extraData.put("positionIndex", position);
            extraData.put("adContent", (bean.isAdShop ? 1 : 0));
            WDUT.trackClickEvent("collect_shop_item", extraData);
        } else {
            HashMap<String, String> extraData = new HashMap<>(3);
            extraData.put("shopId", bean.shopId);
            extraData.put("spoor", bean.spoor);
            extraData.put("itemId", itemId);
            extraData.put("adsk", adskValue);
            WDUT.commitClickEvent(isSuggestion ? "collect_shop_sug_item" : "likeshop_item", extraData);
        }

    }

    /**
     * Passes the clicked view along so the receiver can anchor UI to it.
     */
    private void dispatchClick(View view, WeiSyveVanItemBean bean) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, bean);
        }
    }


    /**
     * Implemented by the holder's owner to handle the menu button for a given shop bean.
     */
    public interface ItemClickListener {
        void onItemClick(View view, WeiSyveVanItemBean bean);
    }




}
