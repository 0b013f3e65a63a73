/*
 * Shows a shop's change-purchase offer as a row of selectable goods, lets the user pick up to a
 * limit, and keeps the shared item list in step with those picks. bind stores the offer and shop
 * id and rebuilds up to ten item views. Taps toggle each item's isSelect in place or, for items
 * with variants, hand a SKU-page URL to changeListener. The holder registers with WDMessager when
 * built, and refreshConfirmOrder later writes the chosen variant into the same list and rebinds,
 * so bind must have set items, changePurchase and shopId before such a message arrives.
 */
package melrelor.deliveryholder;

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
import com.jalnelix.transaction.util.PriceUtil2;
import com.jalnelix.transaction.vap.buy.model.PromotionCommodityItem;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangePurchaseHolder extends RecyclerView.ViewHolder {
    /**
     * Caps how many rows are rendered; items past the tenth are not shown but are still counted by
     * countSelected.
     */
    private final static int MAX_ITEMS = 10;
    /**
     * Same list object as changePurchase.changePurchaseItemList, so selection flags and swaps made
     * here change the offer data itself.
     */
    ArrayList<PromotionCommodityItem> items;

    public TextView numText;
    public LinearLayout selectableLayout;
    ShopInfo.ChangePurchase changePurchase;
    String shopId;

    public ChangeCallback changeCallback;
    public ChangeListener changeListener;

    public ChangePurchaseHolder(View itemView) {
        super(itemView);

        try {
            numText = itemView.findViewById(R.id.num_tv);
            selectableLayout = itemView.findViewById(R.id.change_selectable_ll);
        } finally {
            // Registration sits in finally so the subscriber is registered even if a view lookup
            // throws.
            WDMessager.getInstance().register(this);
        }

    }

    public void bind(ShopInfo.ChangePurchase changePurchase, String shopId) {
        this.changePurchase = changePurchase;
        this.shopId = shopId;

        ViewGroup outerView = (ViewGroup) selectableLayout.getParent();

        // The number shown is the offer's own limit, the same value later checked against
        // countSelected.
        numText.setText("最多" + changePurchase.limitBuyCount + "件");
        items = changePurchase.changePurchaseItemList;
        // Old rows are removed first because bind runs again on every refresh.
        selectableLayout.removeAllViews();
        for (int i = 0; i < items.size() && i < MAX_ITEMS; i++) {
            selectableLayout.addView(createItemView(items, i, selectableLayout, changePurchase.limitBuyCount, shopId));
        }

        // Resets the parent's scroll to the start, where index 0 (the slot selected items are
        // swapped into) is drawn.
        outerView.scrollTo(0, 0);
    }

    private View createItemView(List<PromotionCommodityItem> items, int index, LinearLayout parentLayout, int limitCount, String shopId) {
        PromotionCommodityItem item = items.get(index);
        View itemView = LayoutInflater.from(parentLayout.getContext()).inflate(R.layout.lib_transaction_order_change_item_layout, parentLayout, false);
        WDImageView headerImgView = itemView.findViewById(R.id.commodity_pic_img);
        TextView invalidReasonTextView = itemView.findViewById(R.id.invalid_reason_tv);
        TextView commodityNameTextView = itemView.findViewById(R.id.name_tv);
        LinearLayout skuContentLayout = itemView.findViewById(R.id.sku_content_ll);
        TextView skuContentTextView = itemView.findViewById(R.id.sku_content_tv);
        TextView priceTextView = itemView.findViewById(R.id.price_tv);
        TextView oriPriceTextView = itemView.findViewById(R.id.ori_price_tv);
        oriPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        final ImageView selectIconImg = itemView.findViewById(R.id.selector_icon_img);
        View parentView = (View) selectIconImg.getParent();
        // Posted so the hit rect is read after layout, when it has real bounds. The rect is grown
        // by 250 pixels on every side and installed on the icon's grandparent, which forwards
        // touches in that area to the icon.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                // enlarge the touch area of the select icon
                Rect rect = new Rect();
                selectIconImg.setEnabled(true);
                selectIconImg.getHitRect(rect);
                rect.top -= 250;
                rect.bottom += 250;
                rect.left -= 250;
                rect.right += 250;
                TouchDelegate touchDelegate = new TouchDelegate(rect, selectIconImg);
                View outer = (View) selectIconImg.getParent().getParent();
                outer.setTouchDelegate(touchDelegate);
            }
        });

        headerImgView.load(item.itemHeadImg);

        // isValid == 0 marks an item that cannot be chosen: its reason is shown, and further down
        // the forbid icon replaces the selector.
        if (item.isValid == 0) { // 非法
            invalidReasonTextView.setVisibility(View.VISIBLE);
            invalidReasonTextView.setText(item.invalidDesc);
        } else {
            invalidReasonTextView.setVisibility(View.GONE);
        }

        // Line breaks are stripped from the name and SKU title; a null or empty name shows as
        // blank.
        commodityNameTextView.setText(TextUtils.isEmpty(item.itemName) ? "" : item.itemName.trim().replace("\n", ""));
        if (item.hasSku == 1 && !TextUtils.isEmpty(item.itemSkuTitle)) {
            skuContentLayout.setVisibility(View.VISIBLE);
            skuContentTextView.setText(TextUtils.isEmpty(item.itemSkuTitle) ? "" : item.itemSkuTitle.trim().replace("\n", ""));
        } else {
            // INVISIBLE rather than GONE keeps the row height the same whether or not there is a
            // SKU line.
            skuContentLayout.setVisibility(View.INVISIBLE);
        }
        priceTextView.setText("¥" + PriceUtil2.formatPriceString(item.price));
        oriPriceTextView.setText("¥" + PriceUtil2.formatPriceString(item.oriPrice));

        if (item.isValid == 0) {
            selectIconImg.setImageResource(R.drawable.lib_transaction_order_change_forbid_icon);
        } else {
            if (item.isSelect == 1) {
                selectIconImg.setImageResource(R.drawable.lib_transaction_order_change_selected);
            } else {
                selectIconImg.setImageResource(R.drawable.lib_transaction_order_change_un_selected);
            }
        }

        selectIconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isValid == 0) {
                    return;
                }
                // Only valid, selected items count, and deselecting is never blocked. Example:
                // with limitBuyCount 2 and two items selected, tapping a third shows the limit
                // toast, while tapping one of the two clears it.
                if (countSelected(items) >= limitCount && item.isSelect != 1) {
                    ToastManager.appDefaultToast(v.getContext(), "换购数量已达活动上限");
                    return;
                }

                // An unselected item with variants is not toggled here; it opens the SKU page, and
                // its selection arrives later through refreshConfirmOrder.
                if (item.hasSku == 1 && item.isSelect == 0) {
                    openH5Page(v, item, shopId);
                } else {
                    if (item.isSelect == 1) {
                        item.isSelect = 0;
                        selectIconImg.setImageResource(R.drawable.lib_transaction_order_change_un_selected);
                    } else {
                        item.isSelect = 1;
                        selectIconImg.setImageResource(R.drawable.lib_transaction_order_change_selected);

                        // Moves the newly selected item to index 0 of the list; rows on screen
                        // keep their order until the next bind.
                        Collections.swap(items, 0, items.indexOf(item));
                    }
                    // Fires only for an actual toggle, not for the SKU-page path.
                    if (changeCallback != null) {
                        changeCallback.onChanged();
                    }
                }

            }
        });

        skuContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the SKU line opens the SKU page even for an item that is already
                // selected, so its variant can be changed; the same limit rule applies first.
                if (countSelected(items) >= limitCount && item.isSelect != 1) {
                    ToastManager.appDefaultToast(v.getContext(), "换购数量已达活动上限");
                    return;
                }
                openH5Page(v, item, shopId);
            }
        });
        return itemView;
    }

    private void openH5Page(View v, PromotionCommodityItem item, String shopId) {
        // A configured URL wins; if the config value is empty, the built-in default page is used.
        String changePurchaseH5Url = ConfigAgent.getConfigParams("ChangePurchaseH5Url");
        Uri baseUri = Uri.parse(TextUtils.isEmpty(changePurchaseH5Url) ? "https://h5.shop.example/m/mkt-h5-markup/sku.html" : changePurchaseH5Url);
        Uri.Builder uriBuilder = baseUri.buildUpon();
        uriBuilder.appendQueryParameter("detailId", item.activityId);
        uriBuilder.appendQueryParameter("shopId", shopId);
        uriBuilder.appendQueryParameter("itemId", item.itemId);
        uriBuilder.appendQueryParameter("skuPage", "1");
        uriBuilder.appendQueryParameter("detailShopId", item.detailShopId);
        // The holder never opens the page itself; without a ChangeListener the tap has no effect.
        if (changeListener != null) {
            changeListener.onItemClicked(item.itemId, uriBuilder.toString());
        }
    }

    /**
     * Counts across the whole list, not just the ten rendered rows.
     */
    private int countSelected(List<PromotionCommodityItem> items) {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelect == 1 && items.get(i).isValid == 1) {
                count++;
            }
        }

        return count;
    }

    public void setChangeCallback(ChangeCallback callback) {
        changeCallback = callback;
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    public interface ChangeCallback {
        void onChanged();
    }

    public interface ChangeListener {
        void onItemClicked(String itemId, String url);

        void onItemsChanged();
    }

    @WDSubscribe(route = "refreshConfirmOrder")
    public void refreshConfirmOrder(WDMessage message) {

        String type = (String) message.getExtra("type");
        // Only type "3" messages are handled; all others are ignored.
        if (type != null && type.equals("3")) {

            String itemId = (String) message.getExtra("itemId");
            if (TextUtils.isEmpty(itemId)) {
                return;
            }

            // If several entries share the id, anchorTop ends on the last one. If none match, it
            // stays 0 and the swap does nothing, but the list is still rebound.
            int anchorTop = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).itemId.equals(itemId)) {

                    anchorTop = i;
                    // Variant, prices and title are taken straight from the message extras, any of
                    // which may be null.
                    items.get(i).itemSkuId = (String) message.getExtra("skuId");
                    items.get(i).price = (String) message.getExtra("itemPrice");
                    items.get(i).oriPrice = (String) message.getExtra("itemOriPrice");
                    items.get(i).itemSkuTitle = (String) message.getExtra("skuName");
                    items.get(i).isSelect = 1;

                }
            }
            // 重排序
            Collections.swap(items, 0, anchorTop);

            // Rebinding redraws every row from the updated list, with the chosen item first.
            bind(changePurchase, shopId);

            if (changeListener != null) {
                changeListener.onItemsChanged();
            }
        }
    }
}
