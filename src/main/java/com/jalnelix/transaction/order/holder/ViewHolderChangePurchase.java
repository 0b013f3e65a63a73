/*
 * Renders one swap-purchase section of the confirm-order list. bind shows the buy limit and builds
 * one row per promotion item, at most ten, from the model's own item list, so taps write selection
 * changes straight into that model. Tapping a row's selector toggles the item within the limit.
 * For an unselected item with SKUs, the tap instead asks the callback to open a SKU page whose
 * address comes from config. The chosen SKU returns as a refreshConfirmOrder message, which
 * updates the item, marks it selected, moves it to the front and rebuilds the rows; the owner may
 * set the listener and callback, and both may stay null.
 */
package com.jalnelix.transaction.order.holder;

import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.PriceFormatter;
import com.jalnelix.transaction.vap.buy.model.PromotionCommodityItem;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewHolderChangePurchase extends RecyclerView.ViewHolder {
    /**
     * Rows past this count are never inflated; 14 items show only the first 10, but countSelected
     * still counts all 14.
     */
    private static final int MAX_DISPLAY_COUNT = 10;
    public TextView numTv;
    public LinearLayout selectableLayout;

    /**
     * After bind this is the same list object as changePurchase.changePurchaseItemList, so changes
     * to selection flags and to order land in the model.
     */
    ArrayList<PromotionCommodityItem> items;

    public SelectionChangedListener selectionListener;
    public ChangePurchaseCallback callback;
    /**
     * Kept from the last bind so refreshConfirmOrder can rebuild the rows without the adapter.
     */
    String shopId;
    ShopInfo.ChangePurchase changePurchase;

    public ViewHolderChangePurchase(View itemView) {
        super(itemView);
        try {
            numTv = itemView.findViewById(R.id.num_tv);
            selectableLayout = itemView.findViewById(R.id.change_selectable_ll);
        }finally {
            // Registration sits in finally, so the holder subscribes to refreshConfirmOrder even
            // if a view lookup throws.
            WDMessager.getInstance().register(this);
        }
    }

    public void bind(final ShopInfo.ChangePurchase changePurchase, final String shopId) {
        this.changePurchase = changePurchase;
        this.shopId = shopId;
        numTv.setText("最多" + changePurchase.limitBuyCount + "件");

        final int limit = changePurchase.limitBuyCount;
        items = changePurchase.changePurchaseItemList;
        // Old rows are removed first because a recycled holder may still hold rows from an earlier
        // bind.
        selectableLayout.removeAllViews();

        final int size =  items.size();
        for (int i = 0; i < size && i < MAX_DISPLAY_COUNT; i++) {
            selectableLayout.addView(createItemView(items, i, selectableLayout, limit, shopId));

        }

        ((ViewGroup)selectableLayout.getParent()).scrollTo(0,0);


    }

    /**
     * Inflates the row for items[pos] without attaching it, since the caller adds it. It then
     * fills the image, name, SKU and prices, and wires the selector and the SKU row to the shared
     * items list and limit.
     */
    private View createItemView(final List<PromotionCommodityItem> items, final int pos, final LinearLayout selectableLayout, final int limit, final String shopId) {
        final PromotionCommodityItem item = items.get(pos);

        View view = LayoutInflater.from(selectableLayout.getContext()).inflate(R.layout.lib_transaction_order_change_item_layout, selectableLayout, false);

        WDImageView commodityPicImg = view.findViewById(R.id.commodity_pic_img);


        final TextView invalidReasonTv = view.findViewById(R.id.invalid_reason_tv);
        TextView nameTv = view.findViewById(R.id.name_tv);
        LinearLayout skuLayout = view.findViewById(R.id.sku_content_ll);
        TextView skuContentTv = view.findViewById(R.id.sku_content_tv);
        TextView priceTv = view.findViewById(R.id.price_tv);
        TextView oriPriceTv = view.findViewById(R.id.ori_price_tv);
        // setFlags replaces every paint flag, so ANTI_ALIAS_FLAG has to be set again next to the
        // strike-through.
        oriPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        final ImageView selectorIcon = view.findViewById(R.id.selector_icon_img);


        ((View)selectorIcon.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Runs after the parent's layout pass, when getHitRect returns real bounds; before
                // layout the rect would be empty.
                Rect delegateArea = new Rect();
                selectorIcon.setEnabled(true);

                selectorIcon.getHitRect(delegateArea);
                // Widens the tap area by 250 px on each side, so a 48x48 hit rect becomes 548x548,
                // and routes touches inside it to the selector through its grandparent.
                delegateArea.top -= 250;
                delegateArea.bottom += 250;
                delegateArea.left -= 250;
                delegateArea.right += 250;

                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, selectorIcon);
                ((View)selectorIcon.getParent().getParent()).setTouchDelegate(touchDelegate);
            }
        });

        commodityPicImg.load(item.itemHeadImg);

        // isValid 0 marks an item that cannot be picked: its reason shows, the selector gets the
        // forbid icon, and taps on the selector are ignored.
        if(item.isValid == 0) {
            invalidReasonTv.setVisibility(View.VISIBLE);
            invalidReasonTv.setText(item.invalidDesc);
        } else {
            invalidReasonTv.setVisibility(View.GONE);
        }

        // A null or empty name shows as blank; any other name is trimmed and has its newlines
        // removed.
        nameTv.setText(TextUtils.isEmpty(item.itemName) ? "" : (item.itemName.trim().replace("\n","")));

        // The SKU row shows only for items that have SKUs and a title. INVISIBLE, not GONE, keeps
        // the row's space in the layout.
        if(item.hasSku == 1 && !TextUtils.isEmpty(item.itemSkuTitle)) {
            skuLayout.setVisibility(View.VISIBLE);
            skuContentTv.setText(TextUtils.isEmpty(item.itemSkuTitle) ? "" : (item.itemSkuTitle.trim().replace("\n", "")));
        } else {
            skuLayout.setVisibility(View.INVISIBLE);
        }
        priceTv.setText("¥" + PriceFormatter.formatPrice(item.price));
        oriPriceTv.setText("¥" + PriceFormatter.formatPrice(item.oriPrice));

        if(item.isValid == 0) {
            selectorIcon.setImageResource(R.drawable.lib_transaction_order_change_forbid_icon);
        } else {
            if(item.isSelect == 1) {
                selectorIcon.setImageResource(R.drawable.lib_transaction_order_change_selected);
            } else {
                selectorIcon.setImageResource(R.drawable.lib_transaction_order_change_un_selected);
            }
        }

        selectorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (item.isValid == 0) {
                    return;
                }

                // Counts valid selected items across the whole list, not just the rows shown. With
                // limit 2 and two items picked, tapping a third unselected item shows the toast
                // and stops, while tapping a picked one still deselects it.
                int selectCounts = countSelected(items);

                if(selectCounts >= limit && item.isSelect != 1 ){
                    ToastManager.appDefaultToast(v.getContext(), "换购数量已达活动上限");
                    return;
                }

                // An unselected item with SKUs is not selected here; the SKU page opens, and the
                // selection arrives later through refreshConfirmOrder.
                if (item.hasSku == 1 && item.isSelect == 0) {
                    openSkuPage(v, item, shopId);
                } else {
                    if(item.isSelect == 1) {
                        item.isSelect = 0;
                        selectorIcon.setImageResource(R.drawable.lib_transaction_order_change_un_selected);
                    } else {
                        item.isSelect = 1;
                        selectorIcon.setImageResource(R.drawable.lib_transaction_order_change_selected);

                        // Moves the newly picked item to index 0 of the shared list; the rows on
                        // screen keep their order until the next bind.
                        Collections.swap(items, 0, items.indexOf(item));
                    }

                    // Fires only on a direct toggle, not when the SKU page is opened.
                    if(selectionListener != null) {
                        selectionListener.onSelectionChanged();
                    }
                }
            }
        });

        skuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SKU row lets a picked item reopen its SKU page to change the choice, while
                // an unpicked item faces the same limit check as the selector.
                int selectCounts = countSelected(items);

                if(selectCounts >= limit && item.isSelect != 1 ){
                    ToastManager.appDefaultToast(v.getContext(), "换购数量已达活动上限");
                    return;
                }

                openSkuPage(v, item, shopId);
            }
        });

        return view;
    }

    /**
     * Builds the SKU page address from the configured ChangePurchaseH5Url, or from the built-in
     * default when none is set, and adds the activity, shop and item ids. The holder only hands
     * this URL on, so without a callback the tap does nothing.
     */
    private void openSkuPage(View v, PromotionCommodityItem item, String shopId) {
        String url = ConfigAgent.getConfigParams("ChangePurchaseH5Url");

        if(TextUtils.isEmpty(url)) {
            url = "https://h5.shop.example/m/mkt-h5-markup/sku.html";
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("detailId", item.activityId);
        builder.appendQueryParameter("shopId", shopId);
        builder.appendQueryParameter("itemId", item.itemId);
        builder.appendQueryParameter("skuPage", "1");
        builder.appendQueryParameter("detailShopId", item.detailShopId);

        url = builder.toString();

        if(callback != null) {
            callback.onSkuPageRequested(item.itemId,url);
        }
    }

    /**
     * Only items that are both selected and valid count toward the limit, so a selected invalid
     * item never blocks new picks.
     */
    private int countSelected(List<PromotionCommodityItem> items) {
        int selectCounts = 0;
        for(int i = 0; i< items.size(); i++) {
            if(items.get(i).isSelect == 1 && items.get(i).isValid == 1) {
                selectCounts++;
            }
        }

        return selectCounts;
    }

    public void setSelectionListener(SelectionChangedListener listener) {
        selectionListener = listener;
    }

    public void setCallback(ChangePurchaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Handles only type "3" messages with a non-empty itemId, and relies on bind having set items
     * first.
     */
    @WDSubscribe(
            route = "refreshConfirmOrder"
    )
    public void refreshConfirmOrder(WDMessage message) {
        String type = (String)message.getExtra("type");

        if (type == null || !type.equals("3")) {
            return;
        }

        String itemId = (String)message.getExtra("itemId");

        if (TextUtils.isEmpty(itemId)) {
            return;
        }

        // Each item whose itemId matches takes the SKU id, prices and title from the message and
        // is marked selected; position keeps the index of the last match. If nothing matches,
        // position stays 0 and the swap does nothing, but the rows are still rebuilt and onChanged
        // still fires.
        int position = 0;
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).itemId.equals(itemId)) {

                items.get(i).itemSkuId = (String)message.getExtra("skuId");
                items.get(i).price = (String)message.getExtra("itemPrice");
                items.get(i).oriPrice = (String)message.getExtra("itemOriPrice");
                items.get(i).itemSkuTitle = (String)message.getExtra("skuName");
                items.get(i).isSelect = 1;
                position = i;
            }
        }

        // Puts the updated item first; a match at index 3 swaps with index 0, and bind then
        // redraws the rows in the new order.
        Collections.swap(items, 0, position);

        bind(changePurchase, shopId);

        if(callback != null) {
            callback.onChanged();
        }
    }

    /**
     * Tells the owner that a direct tap changed an item's isSelect flag.
     */
    public interface SelectionChangedListener {
        void onSelectionChanged();
    }

    /**
     * onSkuPageRequested receives the item id and the full SKU page URL; onChanged follows a SKU
     * choice applied from a message.
     */
    public interface ChangePurchaseCallback {
        void onSkuPageRequested(String itemId, String url);
        void onChanged();
    }

}
