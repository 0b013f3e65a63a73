/*
 * Renders a shopping cart as one stacked list built from several section adapters: one block per
 * shop (a header, promotion rows and cart items), a promotion tip bar, a block of invalid items
 * with a clear footer, a recommendation grid and single-row footers. The adapters change the
 * shared cart models in place: selection flags, counts, SKU merges, edit mode, and item and
 * promotion lists. They then redraw their own rows and report to a CartListener so the host can
 * react. Deletions go through CartService, and local lists change only inside the success
 * callback. The static helpers at the end are used by the adapters: shop selectability, promotion
 * lookups, count clamping, and rebuilding a shop's promotion rows from a delete response.
 */
package com.jalnelix.transaction.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.fenvolin.lib.utils.CollectionUtils;
import com.jalnelix.android.lib.popmenu.PopMenuUtils;
import com.jalnelix.transaction.ItemNavigator;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.SwipeDelegateAdapter;
import com.jalnelix.transaction.util.PriceUtils;
import com.jalnelix.transaction.util.TransactionUtils;
import com.jalnelix.transaction.util.navigation.PageRouter;
import com.jalnelix.transaction.util.ui.TransactionPriceTextView;
import com.jalnelix.transaction.vap.cart.CartService;
import com.jalnelix.transaction.vap.cart.model.DeleteCartProxyReqDTO2;
import com.jalnelix.transaction.vap.cart.model.EditCartRespDTO;
import com.jalnelix.transaction.vap.cart.model.ItemCartModel2;
import com.jalnelix.transaction.vap.cart.model.ItemPromotionModel;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyRespDTO2;
import com.jalnelix.transaction.vap.cart.model.ShopItemModel2;
import com.jalnelix.transaction.vap.cart.model.ShopPromotionModel2;
import com.jalnelix.transaction.vap.cart.model.ShopsOnlyVmpModel;
import com.jalnelix.transaction.vap.pluto.model.RecommendItemModel;
import com.jalnelix.transaction.widget.ShoppingCartTipView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the cart adapters, their view holders, the view-type and edit-mode constants, and the
 * helpers they share; the outer class itself keeps no state.
 */
public class ShoppingCartAdapter2 {

    /**
     * 各个item的类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CART_SHOP_HEADER, CART_SHOP_ITEM, CART_EXPIRES_ITEM,
            CART_RECOMMEND_ITEM, CART_RECOMMEND_HEADER,
            CART_EXPIRES_FOOTER, CART_LIST_FOOTER, CART_PROMOTION_LIST_HEADER, CART_SHOP_PROMOTION})
    public @interface ViewType {
    }

    /**
     * 编辑状态
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {SHOW, EDIT, LOCK_EDIT})
    public @interface EditMode {
    }

    /**
     * Row types returned by the adapters' getItemViewType; each value is matched in an
     * onCreateViewHolder switch, so a new type needs a case there before its rows can be created.
     */
    public static final int CART_SHOP_HEADER = 100;
    public static final int CART_SHOP_ITEM = 101;
    public static final int CART_EXPIRES_ITEM = 102;
    public static final int CART_EXPIRES_FOOTER = 103;
    public static final int CART_RECOMMEND_HEADER = 104;
    public static final int CART_RECOMMEND_ITEM = 105;
    public static final int CART_LIST_FOOTER = 106;
    public static final int CART_SHOP_PROMOTION = 107;
    public static final int CART_PROMOTION_LIST_HEADER = 108;

    /**
     * Values stored in ShopItemModel2.editMode; the shop header's edit text toggles SHOW and EDIT,
     * while LOCK_EDIT (2) hides the coupon entry and blanks the edit text.
     */
    public static final int SHOW = 0;
    public static final int EDIT = 1;
    public static final int LOCK_EDIT = 2;

    /**
     * A one-row section whose row always reports the view type given to the constructor; only
     * CART_RECOMMEND_HEADER and CART_LIST_FOOTER have a layout case in createFooterViewHolder.
     */
    public static class FooterAdapter extends DelegateAdapter.Adapter<SimpleViewHolder> {

        public @ViewType
        int viewType;

        public FooterAdapter(@ViewType int viewType) {
            this.viewType = viewType;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new com.alibaba.android.vlayout.a.m();
        }

        /**
         * Does nothing here; onBindViewHolder routes every bind through it, so overriding this
         * method is the way to fill the row.
         */
        public void bindFooterViewHolder(SimpleViewHolder holder, int position) {

        }

        @Override
        public  void onBindViewHolder(SimpleViewHolder holder, int position) {
            bindFooterViewHolder(holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public int getItemCount() {
            // Always one row, independent of any data.
            return 1;
        }

        /**
         * Picks the layout by view type; onCreateViewHolder hands its second argument straight
         * through, and RecyclerView supplies that argument as the view type even though it is
         * named position there.
         */
        public SimpleViewHolder createFooterViewHolder(ViewGroup parent, int viewType){
            SimpleViewHolder holder = null;
            View v = null;
            switch (viewType){
                case CART_RECOMMEND_HEADER:
                    v = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.lib_transaction_cart_recommend_header, parent, false);
                    holder = new SimpleViewHolder(v);
                    break;
                case CART_LIST_FOOTER:
                    v = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.lib_transaction_list_footer, parent, false);
                    holder = new SimpleViewHolder(v);
                    break;
            }
            return holder;
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createFooterViewHolder(parent, position);
        }
    }

    /**
     * Callbacks the adapters fire after changing the shared cart models; every caller in this
     * class checks the listener for null first, so a missing listener only drops the
     * notifications.
     */
    public interface CartListener {
        void cardCountChanged();

        void cartPayChanged(List<ShopItemModel2> shops);

        /**
         * count is the new quantity when the stepper changes, but the pre-merge quantity after a
         * SKU change; pos is the row position captured when the item was bound.
         */
        void cartSkuChanged(ShopItemAdapter adapter, ItemCartModel2 item, ShopItemModel2 shop, int pos, int count);

        void cardDelete(ItemCartModel2 item);

        /**
         * Sent instead of removing a row when the shop's last item is deleted, so the host takes
         * the whole shop section out.
         */
        void removeShop(ShopItemAdapter adapter);

        void gotoAddOnItem(ShopItemModel2 shop, ShopPromotionModel2 promotion);

        /**
         * Receives a null model with isShow true when the tip bar's close button is tapped.
         */
        void scrollTo(ItemPromotionModel model, boolean isShow, PromotionAdapter adapter);
    }

    /**
     * Holds the clear button of the invalid-items footer; the clear dialog disables and re-enables
     * it around the clear request.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public Button clearButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            clearButton = (Button) itemView.findViewById(R.id.item_footer_clear);
        }
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header row of a shop block; shop selection is wired to selectArea's click listener, while
     * the checkbox only shows and stores the state.
     */
    public static class ShopHeaderViewHolder extends RecyclerView.ViewHolder {

        public AppCompatCheckBox selectBox;
        public TextView titleText;
        public TextView couponText;
        public TextView editText;
        public View couponDivider;
        public View selectArea;

        public ShopHeaderViewHolder(View itemView) {
            super(itemView);
            selectBox = (AppCompatCheckBox) itemView.findViewById(R.id.shop_select);
            titleText = (TextView) itemView.findViewById(R.id.dialog_title);
            couponText = (TextView) itemView.findViewById(R.id.shop_get_coupon);
            couponDivider = itemView.findViewById(R.id.coupon_divider_line);
            editText = (TextView) itemView.findViewById(R.id.shop_edit);
            selectArea = itemView.findViewById(R.id.shop_select_area);
        }
    }

    /**
     * dividerLine is hidden on the last row of a shop block by bindItemViewHolder.
     */
    public static class ShoppingItemViewHolder extends RecyclerView.ViewHolder {
        public ShoppingItemView shoppingItemView;
        private View dividerLine;

        public ShoppingItemViewHolder(View itemView) {
            super(itemView);
            shoppingItemView = (ShoppingItemView) itemView.findViewById(R.id.cart_item);
            dividerLine = itemView.findViewById(R.id.item_divider_line);
        }
    }

    /**
     * The inflated root must be a SwipeLayout, because setupSwipe casts itemView to it;
     * swipeManager is the adapter's shared manager, so all rows see each other's open state.
     */
    public static class ExpireItemViewHolder extends RecyclerView.ViewHolder {
        public ExpireGoodsItemView expireItemView;
        public Button deleteButton;
        public SwipeItemRecyclerMangerImpl swipeManager;
        public View dividerLine;

        public ExpireItemViewHolder(View itemView, SwipeItemRecyclerMangerImpl swipeManager) {
            super(itemView);
            expireItemView = (ExpireGoodsItemView) itemView.findViewById(R.id.expire_item);
            this.swipeManager = swipeManager;
            deleteButton = ((Button) itemView.findViewById(R.id.wdb_btn_delete));
            dividerLine = itemView.findViewById(R.id.expire_item_divider_line);
            setupSwipe(itemView);
        }

        /**
         * PullOut slides the delete button in beside the surface, and click-to-close lets a tap
         * shut an open row.
         */
        private void setupSwipe(View itemView) {
            SwipeLayout swipeLayout = (SwipeLayout) itemView;
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.setClickToClose(true);
            //add swipe listener
            SwipeLayout.SwipeListener swipeListener = new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Opening one row closes every other row through the shared manager, so only
                    // one delete button is exposed at a time.
                    swipeManager.closeAllExcept(layout);
                }
            };
            swipeLayout.addSwipeListener(swipeListener);
        }

    }

    /**
     * Two original-price views exist: originalPriceText is struck through for normal items, while
     * originPriceText shows the original price of point-priced items next to pointDeductText.
     */
    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        public WdImageView image;
        public TextView titleText;
        public TransactionPriceTextView priceView;
        public TextView originalPriceText;
        public TextView salesText;
        public LinearLayout recommendLayout;
        public View adTag;

        public TextView originPriceText;
        public TextView pointDeductText;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            recommendLayout = (LinearLayout) itemView.findViewById(R.id.recommend_item);
            image = (WdImageView) itemView.findViewById(R.id.item_img);
            salesText = (TextView) itemView.findViewById(R.id.item_sales_txt);
            titleText = (TextView) itemView.findViewById(R.id.item_des_txt);
            priceView = (TransactionPriceTextView) itemView.findViewById(R.id.price_final);
            originalPriceText = (TextView) itemView.findViewById(R.id.original_prize);
            adTag = itemView.findViewById(R.id.transaction_ad_tag);

            originPriceText = (TextView) itemView.findViewById(R.id.tv_origin_price);
            pointDeductText = (TextView) itemView.findViewById(R.id.tv_point_str);
        }
    }

    /**
     * The row view is the tip view itself, so no lookup is needed.
     */
    public static class TipViewHolder extends RecyclerView.ViewHolder {
        public ShoppingCartTipView tipView;

        public TipViewHolder(View itemView) {
            super(itemView);
            tipView = (ShoppingCartTipView) itemView;
        }
    }

    public static class PromotionViewHolder extends RecyclerView.ViewHolder {
        public TextView actNameText;
        public TextView actDescText;
        public TextView gotoButton;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            actNameText = (TextView) itemView.findViewById(R.id.txt_acname);
            actDescText = (TextView) itemView.findViewById(R.id.txt_acdesc);
            gotoButton = (TextView) itemView.findViewById(R.id.goto_addon);
        }
    }

    /**
     * One shop's section. items is a flat list with the shop model first (header), then the shop
     * promotions, then the cart items. getItemViewType decides each row's type by the element's
     * class, so the order of items is the row order, and the header is expected at index 0 by the
     * notifyItemChanged(0) calls.
     */
    public static class ShopItemAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
        public ShopItemModel2 shopModel;
        public ArrayList<Object> items = new ArrayList<>();
        public QueryCartProxyRespDTO2 queryResp;
        protected DelegateAdapter delegateAdapter;
        protected CartListener listener;
        /**
         * Taken once when the adapter is built and passed to every item view through
         * setSuccessTime.
         */
        protected long createTime = System.currentTimeMillis();
        private RecyclerView recyclerView;
        /**
         * Keys are item ids and values are SKU ids; an empty SKU id matches any SKU of that item
         * during preselection.
         */
        private Map<String, String> preselected = new HashMap<>();

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new com.alibaba.android.vlayout.a.i();
        }

        /**
         * Builds the rows at once, so shopModel must already be non-null with its acts and items
         * lists in place.
         */
        public ShopItemAdapter(DelegateAdapter delegateAdapter, ShopItemModel2 shopModel, QueryCartProxyRespDTO2 queryResp, CartListener listener) {
            this.delegateAdapter = delegateAdapter;
            this.shopModel = shopModel;
            this.queryResp = queryResp;
            this.listener = listener;
            buildItems();
        }

        /**
         * Rebuilds the rows from the model in header, promotions, items order; null or empty acts
         * or items lists simply add no rows.
         */
        private void buildItems() {
            items.clear();
            items.add(shopModel);
            if (!CollectionUtils.isEmpty(shopModel.acts)) {
                items.addAll(shopModel.acts);
            }
            if (!CollectionUtils.isEmpty(shopModel.items)) {
                items.addAll(shopModel.items);
            }
        }

        /**
         * Read only when a row is bound, so rows already on screen keep the old value until they
         * are rebound.
         */
        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        private boolean selectable = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View v = null;
            switch (viewType) {
                case CART_SHOP_HEADER:
                    v = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.lib_transaction_cart_shop_header, parent, false);
                    holder = new ShopHeaderViewHolder(v);
                    break;
                case CART_SHOP_ITEM:
                    v = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.lib_transaction_cart_shop_item, parent, false);
                    holder = new ShoppingItemViewHolder(v);
                    break;

                case CART_SHOP_PROMOTION:
                    v = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.lib_transaction_cart_shop_promotion, parent, false);
                    holder = new PromotionViewHolder(v);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type comes from the element class in items, so the casts below match what
            // buildItems or refreshShopActs put at this position.
            int type = getItemViewType(position);
            switch (type) {
                case CART_SHOP_HEADER:
                    bindShopHeader((ShopHeaderViewHolder) holder, position);
                    break;
                case CART_SHOP_ITEM:
                    bindItemViewHolder((ShoppingItemViewHolder) holder, (ItemCartModel2) items.get(position), position, selectable);
                    break;
                case CART_SHOP_PROMOTION:
                    bindPromotionViewHolder((PromotionViewHolder) holder, (ShopPromotionModel2) items.get(position));
                    break;
            }
        }

        @Override
        protected void onBindViewHolderWithOffset(RecyclerView.ViewHolder holder, int position, int offsetTotal) {
            // Ignores offsetTotal and binds exactly as onBindViewHolder does.
            int type = getItemViewType(position);
            switch (type) {
                case CART_SHOP_HEADER:
                    bindShopHeader((ShopHeaderViewHolder) holder, position);
                    break;
                case CART_SHOP_ITEM:
                    bindItemViewHolder((ShoppingItemViewHolder) holder, (ItemCartModel2) items.get(position), position, selectable);
                    break;
                case CART_SHOP_PROMOTION:
                    bindPromotionViewHolder((PromotionViewHolder) holder, (ShopPromotionModel2) items.get(position));
                    break;
            }
        }

        /**
         * Null or empty input leaves the previous map untouched; any other map replaces the whole
         * contents.
         */
        public void setPreselected(Map<String, String> preselected) {
            if (preselected == null || preselected.isEmpty()) {
                return;
            }
            this.preselected.clear();
            this.preselected.putAll(preselected);

        }


        /**
         * Sets up the item view and new listeners on every bind; the listeners capture item and
         * position as bound, so a later list change can leave position pointing at a different
         * row.
         */
        private void bindItemViewHolder(final ShoppingItemViewHolder holder, final ItemCartModel2 item, final int position, boolean selectable) {
            holder.shoppingItemView.setSuccessTime(createTime);
            holder.shoppingItemView.setItemModel(item, selectable);
            holder.shoppingItemView.setShowMode(shopModel.editMode);
            // Compares against items, which includes the header and promotion rows; with a header,
            // one promotion and two items the size is 4, so only position 3 hides its divider.
            holder.dividerLine.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
            holder.shoppingItemView.setItemSelListener(new ShoppingItemView.OnItemSelectListener() {
                @Override
                public void onItemSelected() {
                    // The shop becomes selected only once every item in shopModel.items is
                    // selected; with three items of which two are selected, the flag stays false
                    // and the header is not redrawn.
                    if (!shopModel.isShopSel) {
                        boolean shopsel = true;
                        for (ItemCartModel2 itemSel : shopModel.items) {
                            if (!itemSel.isItemSel) {
                                shopsel = false;
                                break;
                            }
                        }
                        if (shopsel) {
                            shopModel.isShopSel = true;
                            notifyItemChanged(0);
                        }
                    }
                    // Reported on every selection, whether or not the shop flag changed, so the
                    // host's count and pay totals follow each tap.
                    notifyCartChanged();

                    // Tracking is sent only for selection; unselecting an item sends no event.
                    HashMap<String, String> map = new HashMap<>(2);
                    map.put("shopId", shopModel.shopId);
                    map.put("itemId", item.itemId);
                    TransactionUtils.trackEvent("cart_check_item", map);
                }

                @Override
                public void onItemUnselected() {
                    // The shop is unselected as soon as any item is unselected, matching the rule
                    // used when selecting.
                    if (shopModel.isShopSel) {
                        boolean shopunsel = false;
                        for (ItemCartModel2 itemSel : shopModel.items) {
                            if (!itemSel.isItemSel) {
                                shopunsel = true;
                                break;
                            }
                        }
                        if (shopunsel) {
                            shopModel.isShopSel = false;
                            notifyItemChanged(0);
                        }
                    }
                    notifyCartChanged();
                }

            });
            holder.shoppingItemView.setNumChangeListener(new ShoppingItemView.OnCountChangeListener() {
                @Override
                public void onCountChanged(int count) {
                    // Keeps the previous quantity in lastSkuCount before storing the new one; the
                    // listener receives the new count.
                    item.lastSkuCount = item.count;
                    item.count = count;
                    if (listener != null) {
                        listener.cartSkuChanged(ShopItemAdapter.this, item, shopModel, position, count);
                    }

                }

                @Override
                public void onSkuChanged() {
                    // After a SKU change the item may equal another row; first and last differ
                    // only when two entries compare equal under ItemCartModel2.equals.
                    final int first = items.indexOf(item);
                    final int last = items.lastIndexOf(item);
                    // Captured before any merge, so the listener gets the pre-merge count; for
                    // example 2 here even if the merged total becomes 5.
                    int lastSkuCount = item.count;
                    // 与店内已有的相同商品重复时，合并数量并移除重复的一项
                    if (first != last) {
                        ItemCartModel2 itemLast = (ItemCartModel2) items.get(last);
                        ItemCartModel2 itemFirst = (ItemCartModel2) items.get(first);
                        int removed;
                        // The string match decides which of the two equal entries is this object:
                        // if it is the later one, it absorbs the earlier row's count and the
                        // earlier row is removed. For example, with matches at rows 3 and 5 and
                        // item at 5, the count adds row 3's count, row 3 is removed and the item,
                        // now at 4, is redrawn.
                        if (item.toString().equals(itemLast.toString())) {
                            item.count += itemFirst.count;
                            items.remove(first);
                            removed = first;
                        } else {
                            item.count += itemLast.count;
                            items.remove(last);
                            removed = last;
                        }
                        // The merged total is capped by stock, purchase limit and 9999 before the
                        // row is redrawn.
                        clampCount(item);
                        notifyItemRemoved(removed);
                        notifyItemChanged(items.indexOf(item));

                        // The same merge is applied to shopModel.items, which has no header or
                        // promotion rows, so its indices differ from those in items.
                        int index1 = shopModel.items.indexOf(item);
                        int index2 = shopModel.items.lastIndexOf(item);
                        ItemCartModel2 itemLast2 = (ItemCartModel2)shopModel.items.get(index2);
                        if (item.toString().equals(itemLast2.toString())) {
                            shopModel.items.remove(index1);
                        } else {
                            shopModel.items.remove(index2);
                        }
                    } else {
                        // No duplicate was found, so only this row is redrawn.
                        notifyItemChanged(position);
                    }
                    // A SKU change can change canOrder, so shop selectability is recomputed and
                    // the header is redrawn only when it flips.
                    boolean orderable = hasOrderableItem(shopModel);
                    if (orderable != shopModel.canSel) {
                        shopModel.canSel = orderable;
                        notifyItemChanged(0);
                    }


                    if (listener != null) {
                        listener.cartSkuChanged(ShopItemAdapter.this, item, shopModel, position, lastSkuCount);
                    }

                }
            });
            holder.shoppingItemView.setDelCartShopListener(new ShoppingItemView.OnDeleteListener() {
                @Override
                public void onDelete(String id) {
                    // The request carries the deleted id and, in promotionIdList, the ids of all
                    // the shop's other items; the response's shop promotion data is then applied
                    // by refreshShopActs.
                    DeleteCartProxyReqDTO2 req = new DeleteCartProxyReqDTO2();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(id);
                    req.idList = list;

                    ArrayList<String> promotionIds = new ArrayList<>(shopModel.items.size());
                    for (ItemCartModel2 model : shopModel.items) {
                        if (!id.equals(model.id)) {
                            promotionIds.add(model.id);
                        }
                    }
                    req.promotionIdList = promotionIds;
                    // Local lists change only in onResponse; on error the user only sees a failure
                    // toast and the row stays.
                    VapClient.getInstance().getService(CartService.class).deleteCart(req, new VapCallback() {
                        @Override
                        public void onResponse(Object obj) {
                            handleDeleteResponse((EditCartRespDTO) obj);
                        }

                        private void handleDeleteResponse(EditCartRespDTO obj) {
                            TransactionUtils.showToast(ItemNavigator.getInstance()
                                    .getContext()
                                    .getResources()
                                    .getString(R.string.lib_transaction_item_del_success));
                            removeItem(obj);
                        }

                        private void removeItem(EditCartRespDTO response) {
                            // Read when the response arrives; the pay total is reported again only
                            // if the deleted item was selected at that moment.
                            boolean sel = !item.isItemSel ? false : true;
                            // When this is the shop's only item, the host removes the whole shop
                            // section through removeShop and no row is removed here.
                            if (shopModel.items.size() == 1) {
                                if (listener != null) {
                                    listener.removeShop(ShopItemAdapter.this);
                                }
                            } else {
                                // The item leaves both the model list and the row list; the row is
                                // removed only if it is still present in items.
                                shopModel.items.remove(item);
                                int index = items.indexOf(item);
                                if (index > -1) {
                                    items.remove(item);
                                    notifyItemRemoved(index);
                                }
                            }
                            if (sel && listener != null) {
                                listener.cartPayChanged(queryResp.shops);
                            }

                            if (listener != null) {
                                listener.cardDelete(item);
                            }
                            // Runs in both branches, also after removeShop, so the shop's
                            // promotion rows follow the response.
                            ShoppingCartAdapter2.refreshShopActs(ShopItemAdapter.this, shopModel, response);
                        }

                        @Override
                        public void onError(Status status) {
                            TransactionUtils.showToast(ItemNavigator.getInstance()
                                    .getContext()
                                    .getResources()
                                    .getString(R.string.lib_transaction_item_del_failed));
                        }
                    });
                    // Tracking fires right after the request is sent, whatever its outcome; type
                    // "0" marks a normal item, while the invalid-item delete sends "1".
                    HashMap<String, String> map = new HashMap<>(3);
                    if (shopModel != null) {
                        map.put("shopId", shopModel.shopId);
                    }
                    if (item != null) {
                        map.put("itemId", item.itemId);
                    }
                    map.put("type", "0");
                    TransactionUtils.trackEvent("cart_delete", map);
                }
            });

            // 预选商品只在首次绑定时处理一次
            if (ShoppingCartFragment.shouldPreselect) {
                ShoppingCartFragment.shouldPreselect = false;
                for (Map.Entry<String, String> entry : preselected.entrySet()) {
                    String id = entry.getKey();
                    String skuId = entry.getValue();
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    Log.e("ShoppingCart", "pos-> " + position + ", skuId-> " + item.skuId);
                    if (id.equals(item.itemId)) {
                        // A match needs equal item ids and then an empty preselected SKU, an item
                        // SKU of "0", or equal SKU ids; the first match selects the row, reports
                        // the change and ends the loop.
                        if (TextUtils.isEmpty(skuId) || "0".equals(item.skuId) || skuId.equals(item.skuId)) {
                            Log.e("ShoppingCart", "select itemId:" + id + ", pos:" + position);
                            holder.shoppingItemView.performSelect();
                            notifyCartChanged();
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Sends count first and pay second, both with queryResp.shops, which is the whole cart and
         * not just this shop.
         */
        private void notifyCartChanged() {
            if (listener != null) {
                listener.cardCountChanged();
                listener.cartPayChanged(queryResp.shops);
            }
        }

        /**
         * Sets the promotion texts; only the shop's first promotion gets the add-on button, and
         * the other rows hide it with INVISIBLE so their layout space stays.
         */
        private void bindPromotionViewHolder(PromotionViewHolder holder, final ShopPromotionModel2 model) {
            holder.actNameText.setText(model.actName);
            holder.actDescText.setText(model.actDecs);

            // -1 when the shop has no promotions or this model is not in the list, which also
            // hides the button.
            int index = CollectionUtils.isEmpty(shopModel.acts) ? -1 : shopModel.acts.indexOf(model);
            if (index == 0) {
                // Chosen at bind time: both the button label and the tracked event depend on
                // whether any promotion of the shop has flag 1.
                final boolean selected = hasSelectedPromotion(shopModel.acts);
                holder.gotoButton.setText(selected ? "去凑单" : "更多商品");
                holder.gotoButton.setVisibility(View.VISIBLE);
                holder.gotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.gotoAddOnItem(shopModel, model);
                        }
                        HashMap<String, String> map = new HashMap<>(1);
                        map.put("shopId", shopModel.shopId);
                        if (selected) {
                            TransactionUtils.trackEvent("cart_together", map);
                        } else {
                            TransactionUtils.trackEvent("cart_goon", map);
                        }
                    }
                });
            } else {
                holder.gotoButton.setVisibility(View.INVISIBLE);
            }
        }

        private void bindShopHeader(final ShopHeaderViewHolder holder, int position) {
            final String shopId = shopModel.shopId;
            holder.titleText.setText(shopModel.shopName);

            // The coupon entry and its divider show only when isDisplayCoupon is 1 and the shop is
            // not in LOCK_EDIT.
            holder.couponDivider.setVisibility(
                    shopModel.isDisplayCoupon == 1 && shopModel.editMode != 2 ? View.VISIBLE : View.GONE);
            holder.couponText.setVisibility(
                    shopModel.isDisplayCoupon == 1 && shopModel.editMode != 2 ? View.VISIBLE : View.GONE);
            holder.couponText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>(1);
                    map.put("shopId", shopId);
                    TransactionUtils.trackEvent("cart_get_coupon", map);
                    // Opens the coupon dialog activity for this shop, passing the id under
                    // COUPON_SHOP_ID.
                    Intent intent = new Intent(v.getContext(), CouponDialogActivity.class);
                    intent.putExtra("COUPON_SHOP_ID", shopId);
                    v.getContext().startActivity(intent);
                }
            });
            holder.selectBox.setChecked(shopModel.isShopSel);
            // Shops that cannot be selected get a null listener, so taps on selectArea do nothing,
            // and the checkbox is disabled below.
            View.OnClickListener selClick = shopModel.canSel ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Orderability is checked again at tap time, because canSel was read when the
                    // header was bound.
                    if (hasOrderableItem(shopModel)) {
                        // Flips the state the checkbox shows and copies it to the shop and to
                        // every item, redrawing only rows whose flag actually changed; tracking is
                        // sent only when selecting.
                        boolean sel = !holder.selectBox.isChecked() ? true : false;
                        holder.selectBox.setChecked(sel);
                        shopModel.isShopSel = sel;
                        if (!CollectionUtils.isEmpty(shopModel.items)) {
                            for (ItemCartModel2 item : shopModel.items) {
                                if (item.isItemSel != sel) {
                                    item.isItemSel = sel;
                                    notifyItemChanged(items.indexOf(item));
                                }
                            }
                        }
                        notifyCartChanged();
                        if (sel) {
                            HashMap<String, String> map = new HashMap<>(1);
                            map.put("shopId", shopId);
                            TransactionUtils.trackEvent("cart_check_shop", map);
                        }
                    }
                }
            } : null;
            holder.selectBox.setEnabled(shopModel.canSel);
            holder.selectArea.setOnClickListener(selClick);
            // EDIT shows the done text, SHOW the edit text, and LOCK_EDIT clears the text.
            if (shopModel.editMode == EDIT) {
                holder.editText.setText(holder.editText.getResources().getString(R.string.lib_transaction_cart_edit_done));
            } else if (shopModel.editMode == SHOW) {
                holder.editText.setText(holder.editText.getResources().getString(R.string.lib_transaction_cart_edit));
            } else {
                holder.editText.setText(null);
            }
            holder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any mode other than EDIT, LOCK_EDIT included, switches to EDIT; leaving EDIT
                    // goes to SHOW and hides the keyboard. The full redraw is needed because every
                    // item row reads editMode at bind.
                    if (shopModel.editMode != EDIT) {
                        HashMap<String, String> map = new HashMap<>(1);
                        map.put("shopId", shopId);
                        TransactionUtils.trackEvent("cart_shop_edit", map);
                        shopModel.editMode = EDIT;
                    } else {
                        shopModel.editMode = SHOW;
                        TransactionUtils.hideKeyboard(holder.itemView.getContext(), holder.itemView);
                    }
                    notifyDataSetChanged();
                }
            });

            // A tap anywhere else on the header opens the shop page.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>(1);
                    map.put("shopId", shopId);
                    TransactionUtils.trackEvent("cart_shopname", map);
                    PageRouter.openShop(shopId);
                }
            });
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Anything that is neither the shop model nor a shop promotion is treated as a cart
            // item and cast to ItemCartModel2 when bound.
            Object o = items.get(position);
            if (o instanceof ShopItemModel2) {
                return CART_SHOP_HEADER;
            } else if (o instanceof ShopPromotionModel2) {
                return CART_SHOP_PROMOTION;
            } else {
                return CART_SHOP_ITEM;
            }
        }
    }

    /**
     * True as soon as one item has a non-zero canOrder; a null or empty item list gives false.
     */
    public static boolean hasOrderableItem(ShopItemModel2 item) {
        if (!CollectionUtils.isEmpty(item.items)) {
            for (ItemCartModel2 model : item.items) {
                if (model.canOrder != 0) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * One row holding a tip view for the listed promotions; the adapter is the tip view's listener
     * and forwards its events to CartListener.scrollTo along with itself.
     */
    public static class PromotionAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> implements ShoppingCartTipView.PromotionListener {

        protected CartListener listener;

        protected DelegateAdapter delegateAdapter;

        protected ArrayList<ItemPromotionModel> promotions;
        /**
         * Starts true and is cleared by the first bind, so promotions are passed to the tip view
         * only on binds made while it is true.
         */
        public boolean needsRefresh = true;

        public PromotionAdapter(DelegateAdapter delegateAdapter, ArrayList<ItemPromotionModel> promotions, CartListener listener) {
            this.delegateAdapter = delegateAdapter;
            this.promotions = promotions;
            this.listener = listener;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new com.alibaba.android.vlayout.a.n(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTipViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTipViewHolder((TipViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return CART_PROMOTION_LIST_HEADER;
        }

        public TipViewHolder createTipViewHolder(ViewGroup parent, int viewType) {
            // The tip view is built in code, with no layout resource, and reports back to this
            // adapter.
            ShoppingCartTipView tipView = new ShoppingCartTipView(parent.getContext());
            tipView.setScrollToPositionCallBack(this);
            return new TipViewHolder(tipView);
        }

        public void bindTipViewHolder(TipViewHolder holder, int position) {
            if (needsRefresh) {
                needsRefresh = false;
                holder.tipView.setPromotions(promotions);
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public void onPromotionChanged(ItemPromotionModel model, boolean show) {
            if (listener != null) {
                listener.scrollTo(model, show, this);
            }
            TransactionUtils.trackClick("cart_sale");
        }

        @Override
        public void onCloseClicked() {
            if (listener != null) {
                listener.scrollTo(null, true, this);
            }
            TransactionUtils.trackClick("cart_sale_close");
        }
    }

    /**
     * Grid section of recommended items; the list is kept as given, so changes to it need the
     * usual adapter notifications to appear.
     */
    public static class RecommendAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {


        public List<RecommendItemModel> recommendItems;

        public RecommendAdapter(List<RecommendItemModel> items) {
            this.recommendItems = items;
        }


        @Override
        public LayoutHelper onCreateLayoutHelper() {
            com.alibaba.android.vlayout.a.g helper = new com.alibaba.android.vlayout.a.g(2);
            helper.g((int) PopMenuUtils.dpToPx(ItemNavigator.getInstance().getContext(), 9.0F));
            helper.c(Color.WHITE);
            return helper;
        }

        @Override
        public int getItemViewType(int position) {
            return CART_RECOMMEND_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRecommendViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRecommendItem((RecommendViewHolder) holder, position);
        }


        public RecommendViewHolder createRecommendViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.lib_transaction_cart_recommend_item, parent, false);
            return new RecommendViewHolder(view);
        }

        public void bindRecommendItem(RecommendViewHolder holder, int position) {
            final RecommendItemModel item = recommendItems.get(position);
            holder.image.showImgWithUri(item.getImg());
            // The sales line shows only for a non-empty, non-zero sold value; above 99999 it reads
            // "99999+", so "123456" shows "99999+" and "0" hides the line.
            if (!TextUtils.isEmpty(item.getSold())) {
                if (Integer.parseInt(item.getSold()) != 0) {
                    String sales = String.format(holder.image.getResources().getString(R.string.lib_transaction_recommend_sales),
                            Integer.parseInt(item.getSold()) > 99999 ? "99999+" : item.getSold());
                    holder.salesText.setVisibility(View.VISIBLE);
                    holder.salesText.setText(sales);
                } else {
                    holder.salesText.setVisibility(View.GONE);
                }
            } else {
                holder.salesText.setVisibility(View.GONE);
            }
            holder.titleText.setText(item.getItemName());
            if (item.isPointPrice == 1) {  //积分商品
                // Prices arrive in cents: an itemPointPrice of "1990" is divided to 19.9 before
                // formatting, and the point count is shown beside it.
                holder.priceView.setPointPrice(PriceUtils.formatPrice(Double.valueOf(item.itemPointPrice) / 100), item.itemPoint);

                holder.originalPriceText.setVisibility(View.GONE);
                holder.originPriceText.setText("￥" + PriceUtils.formatPrice(Double.valueOf(item.itemPointOriginalPrice) / 100));
                if (TextUtils.isEmpty(item.pointDeductTitle)) {
                    holder.pointDeductText.setVisibility(View.GONE);
                } else {
                    //超过10个字，且积分商品原价大于三位的时候
                    if (item.pointDeductTitle.length() >= 10 && !TextUtils.isEmpty(item.itemPointOriginalPrice) && item.itemPointOriginalPrice.length() > 3) {
                        // Long deduction titles with an original price of four or more digits
                        // narrow the original price to 38 dp, converted with the system density;
                        // otherwise it uses a 200-pixel maximum.
                        holder.originPriceText.setMaxWidth((int) (Resources.getSystem().getDisplayMetrics().density * 38));
                    } else {
                        //其余情况使用默认最大宽度
                        holder.originPriceText.setMaxWidth(200);
                    }

                    holder.pointDeductText.setVisibility(View.VISIBLE);
                    holder.pointDeductText.setText(item.pointDeductTitle);
                }

            } else {
                //普通商品
                holder.pointDeductText.setVisibility(View.GONE);
                // Holders are reused between point and normal items, so the point-only views are
                // reset here.
                holder.pointDeductText.setText("");
                holder.originPriceText.setText("");
                holder.originPriceText.setMaxWidth(200);
                holder.priceView.setPrice(PriceUtils.formatPrice(Double.valueOf(item.getPrice()) / 100));
                // The struck-through original price shows only when present and not the same raw
                // string as the price; "1990" against "1990" hides it.
                if (!TextUtils.isEmpty(item.getOriginalPrice()) && !item.getOriginalPrice().equals(item.getPrice())) {
                    holder.originalPriceText.setText("￥" + PriceUtils.formatPrice(Double.valueOf(item.getOriginalPrice()) / 100));
                    holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.originalPriceText.setVisibility(View.VISIBLE);
                } else {
                    holder.originalPriceText.setVisibility(View.GONE);
                }
            }
            holder.recommendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracks the tap with type "1" for point items and "0" otherwise, then opens
                    // the item with its adsk and spoor values.
                    final String itemId = item.getItemId();
                    HashMap<String, String> map = new HashMap<>(2);
                    map.put("itemId", itemId);
                    map.put("spoor", item.getSpoor());
                    map.put("adsk",item.adsk);
                    map.put("shopId", item.shopId);
                    if(item.isPointPrice == 1){
                        map.put("type","1");
                    }else{
                        map.put("type","0");
                    }
                    TransactionUtils.trackEvent("cart_guess_like",map);
                    PageRouter.openRecommendItem(itemId, item.adsk, item.spoor);
                }
            });

            // The ad tag follows the item's adIcon flag, set on every bind because holders are
            // reused.
            if (item.adIcon) {
                holder.adTag.setVisibility(View.VISIBLE);
            } else {
                holder.adTag.setVisibility(View.GONE);
            }
            // Forces a single-line title on every bind, whatever the layout declares.
            holder.titleText.setMaxLines(1);
        }

        @Override
        public int getItemCount() {
            return recommendItems.size();
        }
    }

    /**
     * Invalid items followed by one footer with a clear button; each item row is a swipe row
     * managed by swipeItemManager from SwipeDelegateAdapter. dialog holds whichever delete or
     * clear dialog was created last, and dismissDialog acts on it.
     */
    public static class InvalidItemAdapter extends SwipeDelegateAdapter<RecyclerView.ViewHolder> {

        protected QueryCartProxyRespDTO2 queryResp;
        protected List<ItemCartModel2> items;
        protected DelegateAdapter delegateAdapter;
        private AlertDialog dialog;

        /**
         * items is the list passed by the caller and is modified in place when a single item is
         * deleted.
         */
        public InvalidItemAdapter(QueryCartProxyRespDTO2 queryResp, DelegateAdapter delegateAdapter, List<ItemCartModel2> items) {
            this.queryResp = queryResp;
            this.delegateAdapter = delegateAdapter;
            this.items = items;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            com.alibaba.android.vlayout.a.i helper = new com.alibaba.android.vlayout.a.i();
            helper.h((int) PopMenuUtils.dpToPx(ItemNavigator.getInstance().getContext(), 8.0F));
            return helper;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder;
            // Only the footer type gets the footer layout; every other type becomes a swipe item
            // holder sharing swipeItemManager.
            if (viewType == CART_EXPIRES_FOOTER) {
                View footView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.lib_transaction_cart_expire_footer, parent, false);
                holder = new FooterViewHolder(footView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.lib_transaction_cart_expire_item, parent, false);
                holder = new ExpireItemViewHolder(itemView, swipeItemManager);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final int type = getItemViewType(position);
            // With no items every row, the footer included, is hidden while still being counted.
            if (items.isEmpty()) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
            if (type == CART_EXPIRES_FOOTER) {
                final FooterViewHolder footer = (FooterViewHolder) holder;
                footer.clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The dialog's confirm disables the button until the clear request fails.
                        TransactionUtils.trackClick("cart_clear");
                        // Collects the ids of all invalid items at tap time; with none,
                        // showClearDialog returns without showing a dialog.
                        int count = items.size();
                        final ArrayList<String> ids = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            ids.add(i, items.get(i).id);
                        }

                        showClearDialog(footer, ids, v.getContext());
                    }
                });
            } else {
                ExpireItemViewHolder itemHolder = (ExpireItemViewHolder) holder;
                SwipeLayout swipeLayout = (SwipeLayout) itemHolder.itemView;
                final ItemCartModel2 item = items.get(position);
                itemHolder.dividerLine.setVisibility(position != items.size() - 1 ? View.VISIBLE : View.GONE);
                itemHolder.expireItemView.setGoodsModel(item);
                // The bound item is stored on the button's tag, and the click reads it back from
                // there.
                itemHolder.deleteButton.setTag(item);
                itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes any open swipe row before the confirmation dialog appears.
                        swipeItemManager.closeAllItems();
                        final ItemCartModel2 item = (ItemCartModel2) v.getTag();
                        showDeleteDialog(item, v.getContext());
                    }
                });
                // Taps on the row surface track the item and open its detail page.
                swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("itemId", item.itemId);
                        TransactionUtils.trackEvent("cart_uneffect_item",map);
                        //点击item跳转到商品详情
                        PageRouter.openItemDetail(item.itemId);
                    }
                });
                // Registers the row with the swipe manager so its open or closed state follows the
                // position across recycling.
                swipeItemManager.bindView(itemHolder.itemView, position);
            }
        }

        private void showClearDialog(FooterViewHolder holder, ArrayList<String> ids, Context ctx) {
            // Null or empty id lists show nothing and keep the previous dialog reference.
            if (ids == null || ids.size() == 0) {
                return;
            }
            dialog = buildClearDialog(R.string.lib_transaction_attention,
                    ctx.getResources().getString(R.string.lib_transaction_cart_expire_item_clean), holder, ids, ctx);
            dialog.show();
        }

        private void showDeleteDialog(final ItemCartModel2 item, Context ctx) {
            // Builds a title-less confirmation from a custom layout; cancel only dismisses, while
            // confirm sends the delete and then dismisses.
            View view = LayoutInflater.from(ctx).inflate(
                    R.layout.lib_transaction_dialog_no_title_layout, null);
            ((TextView) view.findViewById(R.id.dialog_msg)).setText(R.string.lib_transaction_cart_item_del);
            view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();

                }
            });
            view.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteItem(item);
                    dialog.dismiss();
                }
            });
            dialog = (new AlertDialog.Builder(ctx))
                    .setView(view, 40, 0, 40, 0)
                    .create();
            dialog.show();
        }

        private void deleteItem(final ItemCartModel2 item) {
            // A null item sends no request and no tracking.
            if (item == null) {
                return;
            }
            ArrayList<String> list = new ArrayList<>(1);
            list.add(item.id);
            DeleteCartProxyReqDTO2 req = new DeleteCartProxyReqDTO2();
            req.idList = list;
            VapClient.getInstance().getService(CartService.class).deleteCart(req, new VapCallback() {
                @Override
                public void onResponse(Object obj) {
                    handleDeleteResponse((EditCartRespDTO) obj);
                }

                private void handleDeleteResponse(EditCartRespDTO response) {
                    // The index is looked up when the response arrives, because the list may have
                    // changed since the tap; an item already gone changes nothing.
                    final int index = items.indexOf(item);
                    if (index >= 0) {
                        items.remove(index);
                        // When the last invalid item goes, queryResp.invalidItems is reset to the
                        // empty list and the delegate adapter call takes the place of the row
                        // notification.
                        if (CollectionUtils.isEmpty(items)) {
                            queryResp.invalidItems = Collections.EMPTY_LIST;
                            delegateAdapter.b(InvalidItemAdapter.this);
                        } else {
                            notifyItemRemoved(index);
                        }
                    }
                }

                @Override
                public void onError(Status status) {
                    TransactionUtils.showToast("删除失败");
                }
            });
            // Tracking fires as soon as the request is sent; type "1" marks an invalid-item
            // delete.
            HashMap<String, String> map = new HashMap<>(3);
            if (item != null) {
                map.put("shopId", item.shopId);
                map.put("itemId", item.itemId);
            }
            map.put("type", "1");
            TransactionUtils.trackEvent("cart_delete", map);
        }

        /**
         * Confirm disables the clear button and sends the clear request; cancel re-enables the
         * button and dismisses the stored dialog.
         */
        public AlertDialog buildClearDialog(int title, String message, final FooterViewHolder holder, final ArrayList<String> ids, Context ctx) {
            return new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setPositiveButton(R.string.lib_transaction_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    holder.clearButton.setEnabled(false);
                    clearInvalidItems(holder, ids);
                }
            }).setNegativeButton(R.string.lib_transaction_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    holder.clearButton.setEnabled(true);
                    dismissDialog();
                }
            }).create();
        }

        private void clearInvalidItems(final FooterViewHolder holder, ArrayList<String> ids) {
            DeleteCartProxyReqDTO2 req = new DeleteCartProxyReqDTO2();
            // One request carries every collected id.
            req.idList = ids;
            VapClient.getInstance().getService(CartService.class).deleteCart(req, new VapCallback() {
                @Override
                public void onResponse(Object obj) {
                    handleClearResponse((EditCartRespDTO) obj);
                }

                // On success the cart's invalidItems becomes the empty list and the section is
                // handed to the delegate adapter; on error the button is enabled again for another
                // try.
                private void handleClearResponse(EditCartRespDTO response) {
                    TransactionUtils.showToast("清空成功");
                    queryResp.invalidItems = Collections.EMPTY_LIST;
                    delegateAdapter.b(InvalidItemAdapter.this);
                }

                @Override
                public void onError(Status status) {
                    holder.clearButton.setEnabled(true);
                    TransactionUtils.showToast("清空失败");
                }
            });
            // The dialog is dismissed right after the request is sent, before any response.
            dialog.dismiss();
        }

        private void dismissDialog() {
            dialog.dismiss();
        }


        @Override
        public int getItemCount() {
            // The footer row is always counted, so an empty list still reports one row.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below items.size() are items; with three items, positions 0 to 2 are items
            // and 3 is the footer.
            return position < items.size() ? CART_EXPIRES_ITEM : CART_EXPIRES_FOOTER;
        }

        /**
         * Returns the same swipe layout id for every position, the footer included.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }
    }

    /**
     * Matches on id, itemId and skuId through TextUtils.equals, so two nulls count as equal; only
     * the first match is removed, and true is returned only when a removal happened.
     */
    public static boolean removeMatchingPromotion(ItemCartModel2 itemCart, ArrayList<ItemPromotionModel> promotionItems) {
        ItemPromotionModel remove = null;
        if (!CollectionUtils.isEmpty(promotionItems) && itemCart != null) {
            for (ItemPromotionModel model : promotionItems) {
                if (TextUtils.equals(itemCart.id, model.id)
                        && TextUtils.equals(itemCart.itemId, model.itemId)
                        && TextUtils.equals(itemCart.skuId, model.skuId)) {
                    remove = model;
                    break;
                }
            }
            if (remove != null) {
                return promotionItems.remove(remove);
            }
        }
        return false;
    }

    /**
     * A promotion with flag 1 counts as selected; a null or empty list gives false.
     */
    public static boolean hasSelectedPromotion(ArrayList<ShopPromotionModel2> promotions) {
        boolean selected = false;
        if (!CollectionUtils.isEmpty(promotions)) {
            for (ShopPromotionModel2 model : promotions) {
                if (model.flag == 1) {
                    selected = true;
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * 用删除接口返回的店铺活动刷新店铺的活动列表
     */
    public static void refreshShopActs(ShopItemAdapter adapter, ShopItemModel2 shopModel, EditCartRespDTO response) {
        // A null adapter or shop leaves everything unchanged.
        if (adapter != null && shopModel != null) {
            // A null response or one without shop promotion data drops the shop's current
            // promotion rows from items and redraws the section.
            if (response != null && !CollectionUtils.isEmpty(response.shopsOnlyVmp)) {
                for (ShopsOnlyVmpModel actModel : response.shopsOnlyVmp) {
                    // Only the first entry with this shop's groupId is applied; when no entry
                    // matches, nothing changes and nothing is redrawn.
                    if (shopModel.groupId.equals(actModel.groupId)) {
                        // Neither side has promotions, so there is nothing to redraw.
                        if (CollectionUtils.isEmpty(actModel.acts) && CollectionUtils.isEmpty(shopModel.acts)) {
                            return;
                        }

                        if (!CollectionUtils.isEmpty(actModel.acts)) {
                            if (!CollectionUtils.isEmpty(shopModel.acts)) {
                                // The old promotion rows are removed before the new list replaces
                                // shopModel.acts, so they are not shown twice.
                                adapter.items.removeAll(shopModel.acts);
                            }
                            shopModel.acts = actModel.acts;
                            // Index 1 puts the promotions right after the header at index 0; an
                            // empty row list takes them from index 0.
                            int index = CollectionUtils.isEmpty(adapter.items) ? 0 : 1;
                            adapter.items.addAll(index, shopModel.acts);
                        } else if (!CollectionUtils.isEmpty(shopModel.acts)) {
                            adapter.items.removeAll(shopModel.acts);
                        }

                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else {
                if (shopModel.acts != null) {
                    adapter.items.removeAll(shopModel.acts);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 为商品设置店铺id，店铺下有可下单的商品时店铺可选
     */
    public static void initShopSelection(List<ShopItemModel2> item) {
        // Uses the same non-zero canOrder rule as hasOrderableItem; shops without items end up not
        // selectable. The header and shop selection read canSel at bind, so this has to run before
        // the shops are bound.
        if (!CollectionUtils.isEmpty(item)) {
            for (ShopItemModel2 shopItem : item) {
                boolean canSel = false;
                if (!CollectionUtils.isEmpty(shopItem.items)) {
                    for (ItemCartModel2 model : shopItem.items) {
                        model.shopId = shopItem.shopId;
                        if (model.canOrder != 0) {
                            canSel = true;
                        }
                    }
                }
                shopItem.canSel = canSel;
            }
        }
    }

    /**
     * clamp the item count so that it won't exceed the stock size, the purchase limit or 9999
     */
    public static void clampCount(ItemCartModel2 model) {
        // A null model, or one with no stock value, keeps its count unchanged.
        if (model == null) {
            return;
        }
        if (TextUtils.isEmpty(model.stock)) {
            return;
        }

        int stock = Integer.parseInt(model.stock);
        // A missing purchase limit counts as 9999.
        int limitCount = TextUtils.isEmpty(model.limitCount) ? 9999 : Integer.parseInt(model.limitCount);
        // Caps at the smallest of stock, limit and 9999: stock "20" with limit "5" gives 5, and
        // stock "50000" with no limit gives 9999.
        int count = Math.min(stock, limitCount) > 9999 ? 9999 : Math.min(stock, limitCount);

        // Only lowers the count; for example 8 becomes 5 under a cap of 5, while 3 stays 3.
        if (model.count > count) {
            model.count = count;
        }
    }
}
