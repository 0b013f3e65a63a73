/*
 * Fills one shop card in a recycler list from a WeiSyveVanItemBean and routes its taps to shop,
 * product or shop-update pages while sending click tracking. The isSuggest flag, fixed at
 * construction, combines with the bean's type to decide which controls appear and which event
 * names are sent. For shop and product taps, type 0 goes through trackClickEvent with object
 * values and other types through commitClickEvent with string values. bind sets the header, sales
 * text, badges and buttons, then bindHotItems lays out the update counter and up to four products.
 * The overflow button only hands its tap to the ItemClickListener given at construction.
 */
package melrelor.collect;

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

public class SyveVanViewHolder extends BaseViewHolder {
    /**
     * Layout ids of the four product slots in slot order; the last index is the slot hidden while
     * the shop shows an update count.
     */
    private static final int[] HOT_ITEM_IDS = new int[]{
            R.id.wdb_commodity_one,
            R.id.wdb_commodity_two,
            R.id.wdb_commodity_three,
            R.id.wdb_commodity_four,
    };
    private static final int ITEM_COUNT = 4;
    public UpdateDiscountItem[]      hotItemViews = new UpdateDiscountItem[ITEM_COUNT];
    public WdImageView               shopLogo;
    public TextView                  shieldText;
    public TextView                  shopName;
    public DynamicMessageCollectBtn  followButton;
    public ViewGroup                 shopArea;
    public ImageView                 moreButton;
    public WeiShopUpdateDiscountView discountView;
    public TextView                  salesText;
    public TextView                  buyCountText;
    public TextView                  recommendText;
    public View                      newLayout;
    public View                      newNotice;
    public View                      itemsArea;
    public ImageView                 specialIcon;
    public TextView                  newNumText;
    /**
     * Fixed per holder; selects between two sets of button visibility rules and event names.
     */
    private boolean   isSuggest;
    private PopupWindow popup;
    /**
     * May be null, in which case overflow-button taps are dropped.
     */
    private ItemClickListener listener;

    public SyveVanViewHolder(LayoutInflater inflater, ViewGroup parent, boolean isSuggest, ItemClickListener listener) {
        // Inflated against the parent without attaching, as a RecyclerView item view must be, so
        // layout params come from the parent.
        super(inflater.inflate(R.layout.wdb_my_shop_collect_item_layout, parent, false));

        shopLogo = itemView.findViewById(R.id.wdb_shop_logo);
        shieldText = itemView.findViewById(R.id.feed_shield_view);
        shopName = itemView.findViewById(R.id.wdb_shop_name);
        shopArea = itemView.findViewById(R.id.rl_shop_area);
        moreButton = itemView.findViewById(R.id.wdb_img_more);
        followButton = itemView.findViewById(R.id.wdb_dynamic_message_shop_collect);
        discountView = itemView.findViewById(R.id.wdb_shop_commodity_pic_area);
        salesText = itemView.findViewById(R.id.text_sales);
        buyCountText = itemView.findViewById(R.id.text_buy_count);
        recommendText = itemView.findViewById(R.id.text_rec);
        // Each slot gets the view whose id sits at the same index; both arrays are four long.
        if (hotItemViews != null) {
            for (int i = 0; i < hotItemViews.length && i < HOT_ITEM_IDS.length; i++) {
                hotItemViews[i] = itemView.findViewById(HOT_ITEM_IDS[i]);
            }
        }
        newLayout = itemView.findViewById(R.id.shop_new_layout);
        newNumText = itemView.findViewById(R.id.shop_new_num);
        newNotice = itemView.findViewById(R.id.new_shop_notice);
        itemsArea = itemView.findViewById(R.id.rl_items);
        specialIcon = itemView.findViewById(R.id.img_special);
        this.isSuggest = isSuggest;
        this.listener = listener;
    }

    /**
     * Every optional part is set in both branches, so the holder can be rebound to another shop
     * without leftovers from the previous one.
     */
    public void bind(final WeiSyveVanItemBean item, final int position) {
        shopLogo.load(item.shopLogo);
        shopName.setText(item.shopName);
        if (item.feedShield) {
            shieldText.setVisibility(View.VISIBLE);
        } else {
            shieldText.setVisibility(View.GONE);
        }
        salesText.setText(formatSales(item.salesAll));
        // An adIcon of 1 puts the ad drawable to the right of the sales text; any other value
        // clears all compound drawables.
        if (item.adIcon == 1) {
            salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wdb_my_ad, 0);
        } else {
            salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        specialIcon.setVisibility(item.specialCollect ? View.VISIBLE : View.GONE);

        if (isSuggest) {
            moreButton.setImageResource(R.drawable.wdb_my_menu_more_vertical);
        } else {
            moreButton.setImageResource(R.drawable.wdb_my_menu_more);
        }

        // The purchase count appears only on suggested cards of type 0 with a positive buyNum.
        if (isSuggest && item.buyNum > 0 && item.type == 0) {
            buyCountText.setText(buyCountText.getContext().getString(R.string.wdb_my_buy_count, item.buyNum));
            buyCountText.setVisibility(View.VISIBLE);
        } else {
            buyCountText.setVisibility(View.GONE);
        }

        if (item.hasNew) {
            newNotice.setVisibility(View.VISIBLE);
        } else {
            newNotice.setVisibility(View.GONE);
        }

        bindShopActions(moreButton, shopArea, followButton, item, position);

        // The recommendation reason shows only for type 1 with a non-empty reason, whatever
        // isSuggest is.
        if (item.type == 1 && !TextUtils.isEmpty(item.recommendReason)) {
            recommendText.setVisibility(View.VISIBLE);
            recommendText.setText(item.recommendReason);
        } else {
            recommendText.setVisibility(View.GONE);
        }

        bindHotItems(item, this, position);
    }

    /**
     * Zero or negative sales give an empty string. Above 9999 the count is shown in units of ten
     * thousand with one decimal: 12345 becomes 1.2345, formatted as "1.2" because DecimalFormat
     * rounds half-even, and 10000 gives "1.0". By the last line sales lies between 1 and 9999, so
     * the plain number follows the label.
     */
    private String formatSales(long sales) {
        if (sales <= 0) {
            return "";
        }
        if (sales > 9999) {
            return "销量 " + new DecimalFormat(".0").format(sales / 10000.0f) + "万";
        }
        return "销量 " + (sales <= 0 ? "0" : sales);
    }

    private void bindShopActions(View moreButton, ViewGroup shopArea, DynamicMessageCollectBtn followButton, final WeiSyveVanItemBean item, final int position) {
        shopArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopDetail(item, position);
            }
        });
        // The overflow button shows only on suggested cards of type 0. Follow shows on every
        // non-suggested card and on suggested cards of type 1, so a suggested card of any other
        // type shows neither.
        moreButton.setVisibility(!isSuggest || item.type != 0 ? View.GONE : View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(v, item);
            }
        });

        followButton.setVisibility(!isSuggest || item.type == 1 ? View.VISIBLE : View.GONE);
        // Only a follow sends an event; an unfollow just updates hasFavorite. Type 0 sends
        // collect_shop_follow, with spoor added only on non-suggested cards; other types send the
        // suggested or non-suggested follow event with spoor.
        followButton.bindCollectInfo(new DynamicMessageCollectBtn.CollectStateListener() {
            @Override
            public void onCollectChanged(boolean isCollect) {
                item.hasFavorite = isCollect;
                if (isCollect) {
                    if (item.type == 0) {
                        HashMap<String, String> params = new HashMap<>(1);
                        params.put("shopId", item.shopId);
                        if (!isSuggest) {
                            params.put("spoor", item.spoor);
                        }
                        WDUT.commitClickEvent("collect_shop_follow", params);
                    } else {
                        HashMap<String, String> params = new HashMap<>(2);
                        params.put("shopId", item.shopId);
                        params.put("spoor", item.spoor);
                        WDUT.commitClickEvent(isSuggest ? "collect_shop_sug_follow" : "likeshop_follow", params);
                    }
                }
            }
        }, item.hasFavorite, new DynamicMessageCollectBtn.SyveVanInfo(item.shopId));
    }

    /**
     * Shows the update counter when shopUpdateCount is positive, then up to four products, or
     * three while the counter is shown.
     */
    private void bindHotItems(final WeiSyveVanItemBean item, final SyveVanViewHolder holder, final int position) {
        if (item.shopUpdateCount > 0) {
            holder.newLayout.setVisibility(View.VISIBLE);
            holder.newNumText.setText(String.valueOf(item.shopUpdateCount));
            // A tap on the counter does nothing for an empty shop id. Otherwise it tracks
            // collect_shop_new with tabName fixed at 1 and the ad flag, then calls
            // WDBRoute.feedDisDetail with shop_id and adsk.
            holder.newLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.shopId)) {
                        HashMap<String, Object> param = new HashMap<>(1);
                        param.put("shopId", item.shopId);
                        param.put("tabName", 1);
                        param.put("adsk", item.adsk);
                        param.put("positionIndex", position);
                        param.put("adContent", (item.isAdShop ? 1 : 0));

                        WDUT.trackClickEvent("collect_shop_new", param);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("shop_id", item.shopId);
                        params.put("adsk", item.adsk);
                        WDBRoute.feedDisDetail(Globals.getApplication(), params);
                    }
                }
            });
        } else {
            holder.newLayout.setVisibility(View.GONE);
        }

        // The counter is handled before this early return, so it is still set up when the shop has
        // no products.
        if (item.hotSaleItems == null || item.hotSaleItems.isEmpty()) {
            for (int i = 0; i < holder.hotItemViews.length; i++) {
                if (holder.hotItemViews[i].getVisibility() != View.INVISIBLE) {
                    holder.hotItemViews[i].setVisibility(View.INVISIBLE);
                }
            }
            if (holder.itemsArea.getVisibility() != View.GONE) {
                holder.itemsArea.setVisibility(View.GONE);
            }
            return;
        }

        if (holder.itemsArea.getVisibility() != View.VISIBLE) {
            holder.itemsArea.setVisibility(View.VISIBLE);
        }
        // Gap 3 on this card; the collect-item layout is expanded only while the update counter is
        // shown.
        holder.discountView.setGap(3);
        holder.discountView.setSize(4);
        WeiShopUpdateDiscountView.LayoutStrategy adapter = holder.discountView.applyPolicy(WeiShopUpdateDiscountView.Policy.SHOP_COLLECT_ITEM, false);
        if (adapter instanceof WeiShopUpdateDiscountView.CollectItemLayout) {
            WeiShopUpdateDiscountView.CollectItemLayout layout = (WeiShopUpdateDiscountView.CollectItemLayout) adapter;
            layout.setExpanded(item.shopUpdateCount > 0);
        }

        // With updates, the last slot is hidden before the product count is checked.
        // shopUpdateCount 2 with five products shows products 0 to 2 and hides slot 3. No updates
        // with two products leaves slots 2 and 3 GONE. Nulls are removed from the bean's list
        // first.
        final List<SyveVanProduct> items = removeNulls(item.hotSaleItems);
        for (int i = 0; i < ITEM_COUNT; ++i) {
            if (item.shopUpdateCount > 0 && i == HOT_ITEM_IDS.length - 1) {
                holder.hotItemViews[i].setVisibility(View.GONE);
            } else if (i < items.size()) {
                holder.hotItemViews[i].bindProduct(items.get(i), i);
                holder.hotItemViews[i].setVisibility(View.VISIBLE);
                final String itemId = items.get(i).itemId;
                // Captured so the product tap can report type new or normal.
                final boolean isNew = items.get(i).isNewItem;
                final String adsk = items.get(i).adsk;
                holder.hotItemViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGoodsDetail(itemId, item, isNew, position, adsk);
                    }
                });
            } else {
                holder.hotItemViews[i].setVisibility(View.GONE);
            }
        }

    }

    /**
     * Navigates first, then tracks. Type 0 uses trackClickEvent with tabName 1, position and the
     * ad flag. Other types use commitClickEvent under an event name chosen by isSuggest.
     */
    private void openShopDetail(WeiSyveVanItemBean shop, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", shop.shopId);
        params.put("adsk", shop.adsk);
        WDBRoute.shopDetail(Globals.getApplication(), params);

        if (shop.type == 0) {
            HashMap<String, Object> eventParams = new HashMap<>(6);
            eventParams.put("shopId", shop.shopId);
            eventParams.put("spoor", shop.spoor);
            eventParams.put("adsk", shop.adsk);
            eventParams.put("adContent", (shop.isAdShop ? 1 : 0));
            eventParams.put("tabName", 1);
            eventParams.put("positionIndex", position);

            WDUT.trackClickEvent("collect_shop_shop", eventParams);
        } else {
            HashMap<String, String> eventParams = new HashMap<>(2);
            eventParams.put("shopId", shop.shopId);
            eventParams.put("spoor", shop.spoor);
            eventParams.put("adsk", shop.adsk);
            WDUT.commitClickEvent(isSuggest ? "collect_shop_sug_shop" : "likeshop_shop", eventParams);
        }
    }

    /**
     * Removes nulls from the bean's own list in place and returns that list; null or empty input
     * yields the immutable shared empty list.
     */
    private List<SyveVanProduct> removeNulls(ArrayList<SyveVanProduct> hotSaleItems) {
        if (hotSaleItems == null || hotSaleItems.isEmpty()) {
            return Collections.emptyList();
        }
        hotSaleItems.removeAll(Collections.<SyveVanProduct>singleton(null));
        return hotSaleItems;
    }

    /**
     * An empty product adsk falls back to the shop's, and the resolved adsk goes into both the
     * route and the event. Type 0 reports new or normal, position and the ad flag; other types
     * report only the ids and adsk.
     */
    private void openGoodsDetail(String itemId, WeiSyveVanItemBean shop, boolean isNew, int position, String adsk) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(adsk)) {
            adsk = shop.adsk;
        }
        params.put("product_id", itemId);
        params.put("adsk", adsk);
        WDBRoute.goodsDetail(Globals.getApplication(), params);
        if (shop.type == 0) {
            HashMap<String, Object> eventParams = new HashMap<>(7);
            eventParams.put("itemId", itemId);
            eventParams.put("shopId", shop.shopId);
            eventParams.put("type", isNew ? "new" : "normal");
            eventParams.put("spoor", shop.spoor);
            eventParams.put("adsk", adsk);
            eventParams.put("positionIndex", position);
            eventParams.put("adContent", (shop.isAdShop ? 1 : 0));
            WDUT.trackClickEvent("collect_shop_item", eventParams);
        } else {
            HashMap<String, String> eventParams = new HashMap<>(3);
            eventParams.put("shopId", shop.shopId);
            eventParams.put("spoor", shop.spoor);
            eventParams.put("itemId", itemId);
            eventParams.put("adsk", adsk);
            WDUT.commitClickEvent(isSuggest ? "collect_shop_sug_item" : "likeshop_item", eventParams);
        }
    }

    private void dispatchItemClick(View view, WeiSyveVanItemBean item) {
        if (listener != null) {
            listener.onItemClick(view, item);
        }
    }

    /**
     * Callback for the overflow button; it receives the tapped button and the bean bound when bind
     * last ran.
     */
    public interface ItemClickListener {
        void onItemClick(View view, WeiSyveVanItemBean item);
    }
}
