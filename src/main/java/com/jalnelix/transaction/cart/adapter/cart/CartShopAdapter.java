/*
 * Builds and binds the RecyclerView rows for one shop in the shopping cart as a single vlayout
 * DelegateAdapter section. The constructor flattens the shop model into the mixed `items` list:
 * shop header, cross-shop acts, shop acts, change-purchase views, partition promotion rows and
 * item rows. getItemViewType maps each row object's class to a view type, and onCreateViewHolder
 * and the bind methods switch on that type. setRefreshPromotions later merges a promotion refresh
 * result into the same list and repositions the change-purchase rows. User actions change the
 * shared shop and item models in place, call the cart service through ThorService, and report back
 * through CartActionListener so the host can recount and reprice the cart.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.cart.FindSimilarItemActivity;
import com.jalnelix.transaction.cart.ShoppingItemView;
import com.jalnelix.transaction.dialog.PresentDialogFragment;
import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.transaction.util.PriceFormatter;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.ItemNavigator;
import com.jalnelix.transaction.util.ui.LongClickDialog;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.AddCartProxyReqDTO;
import com.jalnelix.transaction.vap.cart.model.AddCartProxyRespDTO;
import com.jalnelix.transaction.vap.cart.model.CrossAct;
import com.jalnelix.transaction.vap.cart.model.DeleteCartProxyReqDTO2;
import com.jalnelix.transaction.vap.cart.model.ItemCartModel2;
import com.jalnelix.transaction.vap.cart.model.ItemPartitionDetail;
import com.jalnelix.transaction.vap.cart.model.PartitionAct;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyRespDTO2;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionResp;
import com.jalnelix.transaction.vap.cart.model.ShopItemModel2;
import com.jalnelix.transaction.vap.cart.model.ShopPromotionModel2;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One adapter serves one shop. The rows in `items` are the same model objects held by `shop`, so
 * selection and count changes made here are visible through both.
 */
public class CartShopAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shop model being rendered. Binds and callbacks change it in place: isShopSel, canSel,
     * refreshChangePurchaseViews, and the partitions' item lists.
     */
    public ShopItemModel2 shop;
    /**
     * Never read here. It is passed unchanged to listener.cartPayChanged after each selection,
     * count, add or delete change.
     */
    public QueryCartProxyRespDTO2 response;
    protected ShoppingCartConstant.CartActionListener listener;
    protected DelegateAdapter delegateAdapter;
    /**
     * Display-order rows that getItemCount, getItemViewType and the binders index into.
     * setRefreshPromotions and arrangeChangePurchaseViews replace this list with a new one rather
     * than editing it, so a reference kept from before a refresh no longer reflects the adapter.
     */
    public ArrayList<Object> items = new ArrayList<>();
    /**
     * Passed to ShoppingItemView.bindItem. It also lets the header checkbox toggle items whose
     * canOrder is not 1.
     */
    private boolean editMode = false;

    public CartShopAdapter(DelegateAdapter delegateAdapter, ShopItemModel2 shop, QueryCartProxyRespDTO2 response, ShoppingCartConstant.CartActionListener listener) {
        this.delegateAdapter = delegateAdapter;
        this.shop = shop;
        this.response = response;
        this.listener = listener;
        // rebuildItems runs only from this constructor. Later changes to the shop's lists reach
        // the rows only through setRefreshPromotions or through the direct edits made by the item
        // callbacks.
        rebuildItems();
    }

    /**
     * Readies the shops of a fresh cart response before their adapters are built: each shop's rows
     * are stamped with the shop and partition ids and put newest first (ItemCartModel2's order).
     */
    public static void prepare(List<ShopItemModel2> shops) {
        if (CollectionUtil.isEmpty(shops)) {
            return;
        }
        for (ShopItemModel2 shop : shops) {
            if (shop == null || CollectionUtil.isEmpty(shop.partitions)) {
                continue;
            }
            for (ItemPartitionDetail partition : shop.partitions) {
                if (partition == null || CollectionUtil.isEmpty(partition.itemList)) {
                    continue;
                }
                for (ItemCartModel2 item : partition.itemList) {
                    // shopId is filled in only when the item lacks one. initShopItems, by
                    // contrast, overwrites it for every item.
                    if (TextUtils.isEmpty(item.shopId)) {
                        item.shopId = shop.shopId;
                    }
                    // partitionId is always overwritten with the owning partition's id, so
                    // setRefreshPromotions can later match items to refreshed partition data by
                    // this id.
                    item.partitionId = partition.partitionId;
                }
                // Sorts in place using ItemCartModel2's own Comparable ordering. Both the shop's
                // item list and the rows later built from it follow this order.
                java.util.Collections.sort(partition.itemList);
            }
        }
    }

    /**
     * Row order is: header, cross acts, shop acts, change-purchase views, then for each partition
     * its promotion row followed by its items. Example: two partitions, one shop act, partition A
     * with acts and items a1 and a2, partition B without acts and with item b1. The result is
     * [shop, act, A, a1, a2, b1].
     */
    private void rebuildItems() {
        items.clear();
        // When the first item of the first partition has an experience value, the header, cross
        // acts, shop acts and partition promotion rows are all left out. Only the change-purchase
        // views and the item rows remain.
        boolean hasExperience = hasExperienceItem();
        if (!CollectionUtil.isEmpty(shop.partitions) && !hasExperience) {
            items.add(shop);
        }
        if (!CollectionUtil.isEmpty(shop.crossActs) && !hasExperience) {
            items.addAll(shop.crossActs);
        }
        if (!CollectionUtil.isEmpty(shop.acts) && !hasExperience) {
            items.addAll(shop.acts);
        }

        if (!CollectionUtil.isEmpty(shop.changePurchaseViews)) {
            items.addAll(shop.changePurchaseViews);
        }

        if (!CollectionUtil.isEmpty(shop.partitions)) {
            for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                // A partition gets a promotion row only when it has cartPartitionActs and at least
                // one item. This is why bindPartitionPromotion can fall back to cartPartitionActs
                // without a null check.
                if (!hasExperience && itemPartitionDetail.cartPartitionActs != null && !CollectionUtil.isEmpty(itemPartitionDetail.itemList)) {
                    items.add(itemPartitionDetail);
                }
                // Stamps the partition id onto each item, as prepare does. It is skipped when the
                // partition id is empty so that an empty id does not overwrite one already set.
                if (!TextUtils.isEmpty(itemPartitionDetail.partitionId) && !CollectionUtil.isEmpty(itemPartitionDetail.itemList)) {
                    for (int i = 0; i < itemPartitionDetail.itemList.size(); i++) {
                        itemPartitionDetail.itemList.get(i).partitionId = itemPartitionDetail.partitionId;
                    }
                }
                if (!CollectionUtil.isEmpty(itemPartitionDetail.itemList)) {
                    items.addAll(itemPartitionDetail.itemList);
                }
            }
        }
    }

    /**
     * 判断是否有promotion的item，影响ItemPartitionDetail的padding的值
     */
    private boolean hasPromotionItems() {
        if (CollectionUtil.isEmpty(items)) {
            return false;
        } else {
            // Any shop act or cross act row in the list counts. bindPartitionPromotion uses the
            // result to drop its 6dp top padding.
            for (Object obj : items) {
                if (obj instanceof ShopPromotionModel2 || obj instanceof CrossAct) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Merges a promotion refresh result into the rows. First it drops the placeholder act rows a
     * previous call created (localRefreshPromotion), so repeated refreshes do not stack them. Then
     * it finds this shop's entry, attaches refreshed data to each partition, act and item row, and
     * adds placeholders for refreshed acts that have no row yet. Finally it re-places the
     * change-purchase rows and redraws the whole section.
     */
    public void setRefreshPromotions(List<RefreshCartPromotionResp.RefreshShopPromotion> result) {
        ArrayList<Object> tempItems = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof ShopPromotionModel2 && ((ShopPromotionModel2) item).localRefreshPromotion) {
                continue;
            }
            tempItems.add(item);
        }
        // Later steps read `items`, so from here on they see the list without the old
        // placeholders.
        items = tempItems;
        tempItems = new ArrayList<>();
        // An empty row list leaves everything untouched, including the change-purchase rows, and
        // does not notify.
        if (!CollectionUtil.isEmpty(items)) {
            // The group id comes only from a header in position 0. When the header was left out,
            // as for experience items, the lookup uses "" and matches only an entry whose groupId
            // is empty.
            String groupId = items.get(0) instanceof ShopItemModel2 ? ((ShopItemModel2) items.get(0)).groupId : "";
            RefreshCartPromotionResp.RefreshShopPromotion refreshShopPromotion = findRefreshShopPromotion(groupId, result);
            for (Object item : items) {
                if (item instanceof ItemPartitionDetail) {
                    ItemPartitionDetail partitionDetail = (ItemPartitionDetail) item;
                    if (refreshShopPromotion != null) {
                        // Each partition row gets the refreshed act whose partitionId matches, or
                        // null. A null value makes bindPartitionPromotion show cartPartitionActs
                        // instead.
                        partitionDetail.refreshPartitionAct = findPartitionAct(partitionDetail.partitionId, refreshShopPromotion.partitionActs);
                    } else {
                        partitionDetail.refreshPartitionAct = null;
                    }
                    tempItems.add(item);
                } else if (item instanceof ShopPromotionModel2) {
                    // Existing act rows are matched to refreshed acts by actName. With no match,
                    // or no refreshed entry for this shop, refreshPromotion is cleared, and
                    // bindShopPromotion falls back to the act's own text.
                    if (refreshShopPromotion != null) {
                        ((ShopPromotionModel2) item).refreshPromotion = findMatchingShopPromotion(refreshShopPromotion.shopActs, (ShopPromotionModel2) item);
                    } else {
                        ((ShopPromotionModel2) item).refreshPromotion = null;
                    }
                    tempItems.add(item);
                } else if (item instanceof ItemCartModel2) {
                    // Item tips fall back to the item's own tips whenever there is no refreshed
                    // entry, no partitionItems list, or no entry for this partition, item and SKU.
                    if (refreshShopPromotion != null && refreshShopPromotion.partitionItems != null) {
                        RefreshCartPromotionResp.Item matchedItem = findPartitionItem(((ItemCartModel2) item).partitionId, ((ItemCartModel2) item).itemId, ((ItemCartModel2) item).skuId, refreshShopPromotion.partitionItems);
                        ((ItemCartModel2) item).promotionItemTips = matchedItem == null ? ((ItemCartModel2) item).tips : matchedItem.tips;
                    } else {
                        ((ItemCartModel2) item).promotionItemTips = ((ItemCartModel2) item).tips;
                    }

                    // The per-item promotion description is reset to "" rather than left over from
                    // an earlier refresh whenever nothing matches.
                    if (refreshShopPromotion != null && refreshShopPromotion.itemPromotions != null) {
                        RefreshCartPromotionResp.ItemPromotion promotion = findItemPromotion(((ItemCartModel2) item).itemId, ((ItemCartModel2) item).skuId, refreshShopPromotion.itemPromotions);
                        ((ItemCartModel2) item).itemPromotionItemDesc = promotion == null ? "" : promotion.promotionDesc;
                    } else {
                        ((ItemCartModel2) item).itemPromotionItemDesc = "";
                    }

                    tempItems.add(item);
                } else {
                    tempItems.add(item);
                }
                // The check runs as each row is copied. Because the header is the first row,
                // placeholder acts for refreshed acts that are missing from `items` land directly
                // below the header.
                if (refreshShopPromotion != null && item instanceof ShopItemModel2) {
                    Collection<ShopPromotionModel2> shopPromotionModel2s = findMissingShopPromotions(refreshShopPromotion.shopActs, items);
                    tempItems.addAll(shopPromotionModel2s);
                }
            }
            items = tempItems;
            // Must run after `items` is replaced, because it reads the merged list and replaces it
            // again.
            arrangeChangePurchaseViews(refreshShopPromotion);
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds `items` with the old ChangePurchaseView rows removed and the current set inserted
     * right after the first row. Any shop act that would fall after those views is moved in front
     * of them. Example: [shop, actA, p1, i1] with views V1 and V2 becomes [shop, actA, V1, V2, p1,
     * i1]. The chosen set is also recorded in shop.refreshChangePurchaseViews.
     */
    private void arrangeChangePurchaseViews(RefreshCartPromotionResp.RefreshShopPromotion refreshShopPromotion) {
        ArrayList<Object> tmp = new ArrayList<>();
        //换购View插入到第一项之后，没有已选商品的换购View超过2个时不展开
        if (refreshShopPromotion != null && (refreshShopPromotion.changePurchaseViews != null) && (refreshShopPromotion.changePurchaseViews.size() > 0)) {
            for (int i = 0; i < items.size(); i++) {
                Object o = items.get(i);
                if (!(o instanceof RefreshCartPromotionResp.ChangePurchaseView)) {
                    if ((tmp.size() > 0) && (tmp.get(tmp.size() - 1) instanceof RefreshCartPromotionResp.ChangePurchaseView) && (o instanceof ShopPromotionModel2)) {
                        // The act goes just before the block of views, at size minus the number of
                        // views. Example: tmp = [shop, V1, V2] puts actA at index 1. A second act
                        // again sees V2 last and lands at index 2, so consecutive acts keep their
                        // order.
                        tmp.add(tmp.size() - refreshShopPromotion.changePurchaseViews.size(), o);
                    } else {
                        tmp.add(o);
                    }
                }

                if (i == 0) {
                    // Only the first pass (i == 0) records and appends the views. The visibility
                    // pass below therefore runs once per call.
                    shop.refreshChangePurchaseViews = refreshShopPromotion.changePurchaseViews;
                    int showCount = 0;
                    for (RefreshCartPromotionResp.ChangePurchaseView changePurchaseView : refreshShopPromotion.changePurchaseViews) {
                        if ((changePurchaseView.selectedItems == null || changePurchaseView.selectedItems.size() == 0)) {
                            // Counts views that have no selected items. The third and later of
                            // those get isChangePurchaseViewShow = false, which hides both of
                            // their lists in bindChangeView. Example: selected counts [0, 0, 1, 0]
                            // leave the first three shown and hide the fourth. The flag is only
                            // ever set to false here, never back to true.
                            if (++showCount > 2) {
                                changePurchaseView.isChangePurchaseViewShow = false;
                            }
                        }
                    }

                    // The first view draws the divider that separates the change-purchase block
                    // from the rows above it.
                    refreshShopPromotion.changePurchaseViews.get(0).showDivideLine = true;
                    tmp.addAll(refreshShopPromotion.changePurchaseViews);
                }

            }
        } else {
            // With no views in the refresh result, the views from the original cart response are
            // used instead. They get the same placement and the same show-limit rules.
            if ((shop.changePurchaseViews != null) && (shop.changePurchaseViews.size() > 0)) {
                for (int i = 0; i < items.size(); i++) {
                    Object o = items.get(i);
                    if (!(o instanceof RefreshCartPromotionResp.ChangePurchaseView)) {
                        if ((tmp.size() > 0) && (tmp.get(tmp.size() - 1) instanceof RefreshCartPromotionResp.ChangePurchaseView) && (o instanceof ShopPromotionModel2)) {
                            tmp.add(tmp.size() - shop.changePurchaseViews.size(), o);
                        } else {
                            tmp.add(o);
                        }
                    }

                    if (i == 0) {
                        shop.refreshChangePurchaseViews = shop.changePurchaseViews;
                        int showCount = 0;
                        for (RefreshCartPromotionResp.ChangePurchaseView changePurchaseView : shop.changePurchaseViews) {
                            if ((changePurchaseView.selectedItems == null || changePurchaseView.selectedItems.size() == 0)) {
                                if (++showCount > 2) {
                                    changePurchaseView.isChangePurchaseViewShow = false;
                                }
                            }
                        }

                        shop.changePurchaseViews.get(0).showDivideLine = true;
                        tmp.addAll(shop.changePurchaseViews);
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    Object o = items.get(i);
                    if (!(o instanceof RefreshCartPromotionResp.ChangePurchaseView)) {
                        tmp.add(o);
                    }

                }
                // Without any views, all ChangePurchaseView rows are filtered out and the shop's
                // record is cleared.
                shop.refreshChangePurchaseViews = null;
            }
        }
        items = tmp;
    }

    /**
     * For each refreshed act, scans `items` for a shop act row with the same actName. If the scan
     * reaches the last row without a match, it builds a placeholder that carries the refreshed act
     * as refreshPromotion and is marked localRefreshPromotion, so the next refresh removes it.
     * Example: refreshed acts [A, B] against rows that hold only act A yield one placeholder for
     * B.
     */
    private Collection<ShopPromotionModel2> findMissingShopPromotions(ArrayList<ShopPromotionModel2> shopActs, ArrayList<Object> items) {
        List<ShopPromotionModel2> tempItems = new ArrayList<>();

        for (int i = 0; i < shopActs.size(); i++) {
            for (int j = 0; j < items.size(); j++) {
                // The break ends the scan for this act as soon as a match is found, so the
                // last-row branch is reached only when no row matched.
                if (items.get(j) instanceof ShopPromotionModel2 && shopActs.get(i).actName.equals(((ShopPromotionModel2) items.get(j)).actName)) {
                    break;
                } else if (j == items.size() - 1) {
                    ShopPromotionModel2 missModel = new ShopPromotionModel2();
                    missModel.localRefreshPromotion = true;
                    missModel.refreshPromotion = shopActs.get(i);
                    missModel.actName = shopActs.get(i).actName;
                    missModel.toolId = shopActs.get(i).toolId;
                    tempItems.add(missModel);
                }
            }
        }
        return tempItems;
    }

    /**
     * A cart item without a SKU matches only promotions that also have no SKU and the same itemId.
     * A cart item with a SKU needs both ids to match. The first match in list order wins, and null
     * means no promotion applies.
     */
    private RefreshCartPromotionResp.ItemPromotion findItemPromotion(String itemId, String skuId, List<RefreshCartPromotionResp.ItemPromotion> itemPromotions) {
        for (int i = 0; i < itemPromotions.size(); i++) {
            RefreshCartPromotionResp.ItemPromotion itemPromotion = itemPromotions.get(i);
            if (TextUtils.isEmpty(skuId)) {
                if (TextUtils.isEmpty(itemPromotion.skuId) && itemPromotion.itemId.equals(itemId)) {
                    return itemPromotion;
                }
            } else {
                if (!TextUtils.isEmpty(itemPromotion.skuId) && itemPromotion.skuId.equals(skuId) && itemPromotion.itemId.equals(itemId)) {
                    return itemPromotion;
                }
            }
        }
        return null;
    }

    /**
     * Only lists whose partitionId equals the item's are searched. Within them, an entry with an
     * empty skuId matches any SKU of the same itemId. Otherwise itemId and skuId must both match.
     * Later lists with the same partitionId are searched if an earlier one had no match.
     */
    private RefreshCartPromotionResp.Item findPartitionItem(String partitionId, String itemId, String skuId, List<RefreshCartPromotionResp.PartitionItem> partitionItems) {
        for (int i = 0; i < partitionItems.size(); i++) {
            if (partitionItems.get(i) == null) continue;
            if (partitionItems.get(i).partitionId.equals(partitionId)) {
                List<RefreshCartPromotionResp.Item> itemList = partitionItems.get(i).itemList;
                for (int j = 0; j < itemList.size(); j++) {
                    if (TextUtils.isEmpty(itemList.get(j).skuId) && itemList.get(j).itemId.equals(itemId)) {
                        return itemList.get(j);
                    } else if (itemList.get(j).itemId.equals(itemId) && itemList.get(j).skuId.equals(skuId)) {
                        return itemList.get(j);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matching is by exact actName. The result is null when the refreshed list is empty or has no
     * act of that name.
     */
    private ShopPromotionModel2 findMatchingShopPromotion(ArrayList<ShopPromotionModel2> shopActs, ShopPromotionModel2 origin) {
        if (!CollectionUtil.isEmpty(shopActs)) {
            for (ShopPromotionModel2 shopPromotionModel2 : shopActs) {
                if (shopPromotionModel2.actName.equals(origin.actName)) {
                    return shopPromotionModel2;
                }
            }
        }
        return null;
    }

    /**
     * Selects this shop's refreshed data by exact groupId. The result is null for an empty list or
     * when no entry matches.
     */
    private RefreshCartPromotionResp.RefreshShopPromotion findRefreshShopPromotion(String groupId, List<RefreshCartPromotionResp.RefreshShopPromotion> refreshShopPromotions) {
        if (!CollectionUtil.isEmpty(refreshShopPromotions)) {
            for (RefreshCartPromotionResp.RefreshShopPromotion refreshShopPromotion : refreshShopPromotions) {
                if (refreshShopPromotion.groupId.equals(groupId)) {
                    return refreshShopPromotion;
                }
            }
        }
        return null;
    }

    /**
     * Returns the act of the first holder with the same partitionId, or null.
     */
    private PartitionAct findPartitionAct(String partitionId, List<RefreshCartPromotionResp.PartitionActsHolder> partitionActs) {
        if (!CollectionUtil.isEmpty(partitionActs)) {
            for (RefreshCartPromotionResp.PartitionActsHolder actsHolder : partitionActs) {
                if (actsHolder.partitionId.equals(partitionId)) {
                    return actsHolder.partitionAct;
                }
            }
        }
        return null;
    }

    /**
     * Only the first item of the first partition is checked. An experience value there hides the
     * header and promotion rows for the whole shop in rebuildItems.
     */
    private boolean hasExperienceItem() {
        if (CollectionUtil.isEmpty(shop.partitions)
                || CollectionUtil.isEmpty(shop.partitions.get(0).itemList)) {
            return false;
        }
        return shop.partitions.get(0).itemList.get(0).experience != null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The linear helper stacks this shop's rows vertically within its section of the
        // DelegateAdapter.
        return new LinearLayoutHelper();
    }

    /**
     * Only stores the flag and does not notify. Rows already on screen keep the old mode until the
     * host rebinds them.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 200 is the header; 201, 202 and 206 are partition,
        // shop act and cross act rows, which share one promotion layout; 203 is an item row; 205
        // is a change-purchase row. No other value is produced, so the null holder is not returned
        // for this adapter's own types.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 200:
                View itemView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_cart_shop_header, parent, false);
                holder = new ViewHolderShopHeader(itemView1);
                break;
            case 201:
            case 202:
            case 206:
                View itemView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_cart_shop_promotion, parent, false);
                holder = new ViewHolderPromotionItem(itemView2);
                break;
            case 203:
                View itemView3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_cart_shop_item, parent, false);
                holder = new ViewHolderShopItem(itemView3);
                break;
            case 205:
                View itemView4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_cart_shop_change_view, parent, false);
                holder = new ViewHolderChangeView(itemView4);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Casts each row object by the type getItemViewType chose, so the classes checked there
        // and the casts here must stay in step.
        int type = getItemViewType(position);
        switch (type) {
            case 200:
                bindShopHeader((ViewHolderShopHeader) holder, position);
                break;
            case 201:
            case 202:
                bindPromotionItem((ViewHolderPromotionItem) holder, items.get(position));
                break;
            case 203:
                bindShopItem(((ViewHolderShopItem) holder), (ItemCartModel2) this.items.get(position), position, editMode);
                break;
            case 205:
                bindChangeView(((ViewHolderChangeView) holder), (RefreshCartPromotionResp.ChangePurchaseView) this.items.get(position));
                break;
        }
    }

    @Override
    protected void onBindViewHolderWithOffset(@NonNull RecyclerView.ViewHolder holder, int position, int offsetTotal) {
        // Same dispatch as onBindViewHolder. This variant also binds type 206, the cross act rows.
        int type = getItemViewType(position);
        switch (type) {
            case 200:
                bindShopHeader((ViewHolderShopHeader) holder, position);
                break;
            case 201:
            case 202:
            case 206:
                bindPromotionItem((ViewHolderPromotionItem) holder, items.get(position));
                break;
            case 203:
                bindShopItem(((ViewHolderShopItem) holder), (ItemCartModel2) this.items.get(position), position, editMode);
                break;
            case 205:
                bindChangeView(((ViewHolderChangeView) holder), (RefreshCartPromotionResp.ChangePurchaseView) this.items.get(position));
                break;
        }
    }

    /**
     * Every view is set to VISIBLE or GONE on each bind, because a reused holder may still show
     * another change-purchase row's state.
     */
    private void bindChangeView(ViewHolderChangeView holder, final RefreshCartPromotionResp.ChangePurchaseView changePurchaseView) {
        if (changePurchaseView.showDivideLine) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(changePurchaseView.actLabel)) {
            holder.actNameText.setVisibility(View.VISIBLE);
            holder.actNameText.setText(changePurchaseView.actLabel);
        } else {
            holder.actNameText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(changePurchaseView.actText)) {
            holder.actDescText.setVisibility(View.VISIBLE);
            holder.actDescText.setText(changePurchaseView.actText);
        } else {
            holder.actDescText.setVisibility(View.GONE);
        }

        if (changePurchaseView.actButton != null) {
            holder.gotoAddonText.setVisibility(View.VISIBLE);
            holder.gotoAddonText.setText(changePurchaseView.actButton.content);
            holder.gotoAddonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With ifNewTab the button opens its url through Nav. Otherwise the host shows
                    // it in a popup through listener.showH5PopupWindow.
                    if (changePurchaseView.actButton.ifNewTab) {
                        Nav.from(AppUtil.getAppContext()).toUri(changePurchaseView.actButton.url);
                    } else {
                        listener.showH5PopupWindow(changePurchaseView.actButton.url);
                    }
                }
            });
        } else {
            holder.gotoAddonText.setVisibility(View.GONE);
        }

        // Views collapsed by arrangeChangePurchaseViews (isChangePurchaseViewShow false) hide both
        // the selectable and the selected lists, leaving only the label, text and button.
        if (changePurchaseView.isChangePurchaseViewShow) {
            holder.selectableScroll.setVisibility(View.VISIBLE);
            holder.selectedLayout.setVisibility(View.VISIBLE);
            //可选附件列表
            if (changePurchaseView.selectableItems != null
                    && changePurchaseView.selectableItems.size() > 0) {
                holder.selectableScroll.setVisibility(View.VISIBLE);
                // Without an actButton the "more" link gets "" and detailShopId is null, which
                // createSelectableItemView turns into "" when it builds its URL.
                bindSelectableItems(holder.selectableLayout, changePurchaseView.selectableItems,
                        changePurchaseView.actButton == null ? "" : changePurchaseView.actButton.url,
                        changePurchaseView.actId, changePurchaseView.actButton == null ? null : parseDetailShopId(changePurchaseView.actButton.url), changePurchaseView.canSelect, changePurchaseView.canNotSelectMsg);
            } else {
                holder.selectableScroll.setVisibility(View.GONE);
            }

            //已选附件列表
            if (changePurchaseView.selectedItems != null
                    && changePurchaseView.selectedItems.size() > 0) {
                holder.selectedLayout.setVisibility(View.VISIBLE);
                bindSelectedItems(holder.selectedLayout, changePurchaseView);
            } else {
                holder.selectedLayout.setVisibility(View.GONE);
            }


        } else {
            holder.selectableScroll.setVisibility(View.GONE);
            holder.selectedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 解析链接中的detailShopId
     */
    private String parseDetailShopId(String url) {
        // Uri.getQueryParameter returns null when the url has no detailShopId parameter.
        Uri changeUri = Uri.parse(url);
        String detailShopId = changeUri.getQueryParameter("detailShopId");
        return detailShopId;
    }

    /**
     * 绑定已选附件
     */
    private void bindSelectedItems(LinearLayout holder, final RefreshCartPromotionResp.ChangePurchaseView changePurchaseView) {
        List<RefreshCartPromotionResp.SelectedItem> selectedItems = changePurchaseView.selectedItems;
        // Child views are rebuilt on each bind because the holder's layout is reused across rows.
        holder.removeAllViews();
        // When collapsed, the first two items are shown and then a "more" row carrying the total
        // count. When expanded, every item is shown followed by a collapse row. Example: 5 items
        // collapsed give 2 item views plus "more (5)". With exactly 2 items neither extra row
        // appears.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (i == 2 && !changePurchaseView.isSelectedItemShow) {
                holder.addView(createSelectedMoreView(changePurchaseView, holder));
                break;
            }
            holder.addView(createSelectedItemView(selectedItems.get(i), holder, selectedItems));
        }
        if (selectedItems.size() > 2 && changePurchaseView.isSelectedItemShow) {
            holder.addView(createCollapseView(changePurchaseView, holder));
        }
    }

    private View createSelectedMoreView(final RefreshCartPromotionResp.ChangePurchaseView changePurchaseView, LinearLayout holder) {
        View view = LayoutInflater.from(holder.getContext()).inflate(R.layout.lib_transaction_change_selected_more_layout, holder, false);
        TextView moreText = view.findViewById(R.id.content_tv);
        // Shows the full number of selected items, not the number still hidden.
        moreText.setText("查看全部(" + changePurchaseView.selectedItems.size() + ")");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The expanded state is stored on the ChangePurchaseView model, not on the view,
                // so it survives rebinding and holder reuse.
                changePurchaseView.isSelectedItemShow = true;
                notifyDataSetChanged();
            }
        });
        return view;
    }

    private View createCollapseView(final RefreshCartPromotionResp.ChangePurchaseView changePurchaseView, LinearLayout holder) {
        // Reuses the "more" layout with its icon turned 180 degrees to act as the collapse
        // control.
        View view = LayoutInflater.from(holder.getContext()).inflate(R.layout.lib_transaction_change_selected_more_layout, holder, false);
        TextView moreText = view.findViewById(R.id.content_tv);
        moreText.setText("点击收起");
        view.findViewById(R.id.content_img).setRotation(180);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePurchaseView.isSelectedItemShow = false;
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * @param selectedItems 当前已选择的items列表，用于列表的更新
     */
    private View createSelectedItemView(final RefreshCartPromotionResp.SelectedItem selectedItem, LinearLayout holder, final List<RefreshCartPromotionResp.SelectedItem> selectedItems) {
        View view = LayoutInflater.from(holder.getContext()).inflate(R.layout.lib_transaction_change_selected_item_layout, holder, false);
        WDImageView pic = view.findViewById(R.id.commodity_pic_img);
        TextView name = view.findViewById(R.id.name_tv);
        TextView spec = view.findViewById(R.id.spec_tv);
        TextView price = view.findViewById(R.id.price_tv);
        price.setTypeface(AppUtil.getmPriceTypeface());
        TextView priceOri = view.findViewById(R.id.ori_price_tv);
        priceOri.setPaintFlags(priceOri.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //添加删除线
        pic.load(selectedItem.picture);
        // Name and spec are trimmed and stripped of newlines to keep them on one line. A null or
        // empty value shows as "".
        name.setText(TextUtils.isEmpty(selectedItem.name) ? "" : selectedItem.name.trim().replace("\n", ""));
        spec.setText(TextUtils.isEmpty(selectedItem.spec) ? "" : selectedItem.spec.trim().replace("\n", ""));
        // Prices are formatted by PriceFormatter with a yuan sign prefix. The original price is
        // drawn with a strike-through.
        price.setText("¥" + PriceFormatter.format(selectedItem.price));
        priceOri.setText("¥" + PriceFormatter.format(selectedItem.oriPrice));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NullMap<String, String> params = new NullMap<>();
                // Opens the goods detail page for the selected item's itemId.
                params.put("product_id", selectedItem.itemId);
                WDBRoute.goodsDetail(v.getContext(), params);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LongClickDialog longClickDialog = new LongClickDialog(v.getContext());
                // The long-press dialog offers only delete for selected exchange items.
                // Find-similar is hidden and its callback does nothing.
                longClickDialog.hideFindSimilarButton();
                longClickDialog.setListener(new LongClickDialog.ItemLongClickListener() {
                    @Override
                    public void onDelete(View v) {
                        // On success deleteSelectedItem removes the entry from this same
                        // selectedItems list, which is the list bindSelectedItems reads on the
                        // next bind.
                        deleteSelectedItem(selectedItem, selectedItems);
                    }

                    @Override
                    public void onFindSimilar(View v) {
                    }
                });
                longClickDialog.show();
                return true;
            }
        });
        return view;
    }

    /**
     * 绑定可选的附件商品列表，每个row上最多显示5个
     *
     * @param url           跳转链接
     * @param activityId    换购活动id
     * @param detailShopId  店铺切换id
     * @param canSelect     当前附件是否可选中，0为不可选
     * @param canNotSelectMsg 提示消息
     */
    private void bindSelectableItems(LinearLayout holder, List<RefreshCartPromotionResp.SelectableItem> list, String url, String activityId, String detailShopId, int canSelect, String canNotSelectMsg) {
        holder.removeAllViews();
        // At most five items are shown. Any beyond that are reached through one trailing "more"
        // view that opens `url` in the popup. Example: 8 items give 5 item views plus the more
        // view.
        for (int i = 0; i < list.size() && i < 5; i++) {
            holder.addView(createSelectableItemView(list.get(i), holder, activityId, detailShopId, canSelect, canNotSelectMsg));
        }
        if (list.size() > 5) {
            holder.addView(createSelectableMoreView(holder, url));
        }
    }

    private View createSelectableMoreView(LinearLayout holder, final String url) {
        View view = LayoutInflater.from(holder.getContext()).inflate(R.layout.lib_transaction_change_selectable_more_layout, holder, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showH5PopupWindow(url);
            }
        });
        return view;
    }

    private View createSelectableItemView(final RefreshCartPromotionResp.SelectableItem selectableItem, LinearLayout holder, final String activityId, final String detailShopId, final int canSelect, final String canNotSelectMsg) {
        View view = LayoutInflater.from(holder.getContext()).inflate(R.layout.lib_transaction_change_selectable_item_layout, holder, false);
        WDImageView pic = view.findViewById(R.id.commodity_pic_img);
        TextView name = view.findViewById(R.id.name_tv);
        TextView tag = view.findViewById(R.id.tag_tv);
        TextView price = view.findViewById(R.id.price_tv);
        VIcon selectImg = view.findViewById(R.id.img_add_cart);
        selectImg.setIconData("&#xe782;");
        LinearLayout priceLl = view.findViewById(R.id.price_contain_ll);
        price.setTypeface(AppUtil.getmPriceTypeface());
        TextView priceOri = view.findViewById(R.id.ori_price_tv);
        priceOri.setPaintFlags(priceOri.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //添加删除线
        pic.load(selectableItem.picture);
        name.setText(TextUtils.isEmpty(selectableItem.name) ? "" : selectableItem.name.trim().replace("\n", ""));
        tag.setText(TextUtils.isEmpty(selectableItem.tag) ? "" : selectableItem.tag.trim().replace("\n", ""));
        price.setText("¥" + PriceFormatter.format(selectableItem.price));
        priceOri.setText("¥" + PriceFormatter.format(selectableItem.oriPrice));

        //价格区域可用宽度
        int priceWidth = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 147) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6);
        // measure(0, 0) passes an UNSPECIFIED measure spec, giving each text view its natural
        // unwrapped width. The usable width is 147dp minus 6dp, converted to pixels.
        tag.measure(0, 0);
        price.measure(0, 0);
        priceLl.measure(0, 0);
        priceOri.measure(0, 0);
        int allWidth = tag.getMeasuredWidth() + price.getMeasuredWidth() + priceOri.getMeasuredWidth();

        //原价是否需要显示
        if (allWidth < priceWidth) {
            priceOri.setVisibility(View.VISIBLE);
        } else {
            priceOri.setVisibility(View.GONE);
        }

        // canSelect 0 marks the whole activity as unavailable. The add icon takes one color for
        // that case and another otherwise.
        if (canSelect == 0) {
            selectImg.setColor(Color.parseColor("#C0C0C0"));
        } else {
            selectImg.setColor(Color.parseColor("#F15A4C"));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For an unavailable activity a tap only shows canNotSelectMsg and adds nothing.
                if (canSelect == 0) {
                    ToastManager.appDefaultToast(v.getContext(), canNotSelectMsg);
                    return;
                }
                //有sku时打开H5页面选择规格
                if (selectableItem.hasSku == 1) {
                    String changePurchaseH5Url = ConfigAgent.getConfigParams("ChangePurchaseH5Url");
                    if (TextUtils.isEmpty(changePurchaseH5Url)) {
                        changePurchaseH5Url = "https://h5.store.example/m/mkt-h5-markup/sku.html";
                    }
                    Uri.Builder builder = Uri.parse(changePurchaseH5Url).buildUpon();
                    builder.appendQueryParameter("detailId", activityId);
                    builder.appendQueryParameter("shopId", shop.shopId);
                    builder.appendQueryParameter("itemId", selectableItem.itemId);
                    builder.appendQueryParameter("skuPage", "0");
                    builder.appendQueryParameter("detailShopId", TextUtils.isEmpty(detailShopId) ? "" : detailShopId);
                    listener.showH5PopupWindow(builder.toString());
                } else {
                    addChangePurchaseItem(selectableItem, activityId);
                }
            }
        });


        return view;
    }


    /**
     * `position` is captured when the row is bound. The last-item flag, listener.cartSkuChanged
     * and deleteCartItem all use that captured value.
     */
    private void bindShopItem(final ViewHolderShopItem holder, final ItemCartModel2 item, final int position, boolean editMode) {
        holder.cartItemView.bindItem(item, editMode);
        holder.cartItemView.setShowMode(shop.editMode);
        // The last-item flag is judged against this shop's rows only, not the whole cart.
        holder.cartItemView.setIsLastItem(position == items.size() - 1);
        holder.cartItemView.setItemSelListener(new ShoppingItemView.ItemSelListener() {
            @Override
            public void onItemSelected() {
                // Selecting an item marks the shop selected only when every item in every
                // partition is now selected. The whole section is then redrawn so the header
                // checkbox updates.
                if (!shop.isShopSel) {
                    boolean isShopSel = true;
                    for (ItemPartitionDetail item : shop.partitions) {
                        for (ItemCartModel2 itemCartModel : item.itemList) {
                            if (!itemCartModel.isItemSel) {
                                isShopSel = false;
                            }
                        }
                    }
                    if (isShopSel) {
                        shop.isShopSel = true;
                        notifyDataSetChanged();
                    }
                }
                notifyCartChanged();
                HashMap<String, String> map = new HashMap<>(2);
                map.put("shopId", shop.shopId);
                map.put("itemId", item.itemId);
                TransactionUtil.commitClickEvent("cart_check_item", map);
            }

            @Override
            public void onItemUnselected() {
                // Unselecting any single item clears the shop selection, because the shop can no
                // longer be fully selected.
                if (shop.isShopSel) {
                    shop.isShopSel = false;
                    notifyDataSetChanged();
                }
                notifyCartChanged();
            }
        });

        holder.cartItemView.setNumChangeListener(new ShoppingItemView.NumChangeListener() {
            @Override
            public void onNumChanged(int count) {
                // The previous count is kept in lastSkuCount before the new one is stored, so the
                // listener can see both.
                item.lastSkuCount = item.count;
                item.count = count;

                if (listener != null) {
                    listener.cartSkuChanged(CartShopAdapter.this, item, shop, position, count);
                }
            }

            @Override
            public boolean onSkuEvent(SkuEvent skuEvent) {
                // Builds a probe item with the newly chosen skuId and this row's itemId.
                // items.indexOf then finds the first row that ItemCartModel2.equals reports as
                // equal to it. If no row matches, the change is allowed at once.
                ItemCartModel2 pandding = new ItemCartModel2();
                if (skuEvent != null && skuEvent.skuModel != null) {
                    pandding.skuId = skuEvent.skuModel.skuId;
                    pandding.itemId = item.itemId;
                }

                int origin = items.indexOf(pandding);
                if (origin == -1) {
                    return true;
                }

                ItemCartModel2 originSku = (ItemCartModel2) items.get(origin);
                // When the matching row is a different entry (toString differs), the two would
                // merge after the change. checkSkuStock then decides from their combined count.
                if (!item.toString().equals(originSku.toString())) {
                    return checkSkuStock(holder.itemView.getContext(), skuEvent, item, originSku);
                }

                return true;
            }

            @Override
            public void onRefresh() {
                // After a SKU change the row may now equal another row for the same SKU. When
                // first and last index differ, the two are merged into `item`. Example: an equal
                // row at index 3 with count 2 and `item` at index 7 with count 1 give item.count =
                // 3, and index 3 is removed and notified.
                int firstIndex = items.indexOf(item);
                int lastIndex = items.lastIndexOf(item);
                // Read before the merge, so listener.cartSkuChanged receives the count this row
                // had before it absorbed the other row's count.
                int count = item.count;
                if (firstIndex != lastIndex) {
                    ItemCartModel2 lastSkuItem = (ItemCartModel2) items.get(lastIndex);
                    ItemCartModel2 firstSkuItem = (ItemCartModel2) items.get(firstIndex);
                    // If `item` is the later of the two equal rows, the earlier one is removed.
                    // Otherwise `item` is the earlier row and the later one is removed.
                    if (item.toString().equals(lastSkuItem.toString())) {
                        item.count += firstSkuItem.count;

                        items.remove(firstIndex);
                        notifyItemRemoved(firstIndex);
                    } else {
                        item.count += lastSkuItem.count;
                        items.remove(lastIndex);
                        notifyItemRemoved(lastIndex);
                    }

                    // Rebinds at once so this row shows the merged count without waiting for a
                    // full refresh.
                    holder.cartItemView.bindItem(item, editMode);
                    // 同步移除分区中重复的item
                    for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                        int firstSkuIndex = itemPartitionDetail.itemList.indexOf(item);
                        int lastSkuIndex = itemPartitionDetail.itemList.lastIndexOf(item);
                        // Partitions where the item is absent (-1) or appears only once are
                        // skipped. Only the first partition that passes this check is
                        // changed, because of the break below.
                        if (firstSkuIndex < 0 || firstSkuIndex == lastSkuIndex) {
                            continue;
                        }
                        ItemCartModel2 partitionLastItem = itemPartitionDetail.itemList.get(lastSkuIndex);
                        if (item.toString().equals(partitionLastItem.toString())) {
                            itemPartitionDetail.itemList.remove(firstSkuIndex);
                        } else {
                            itemPartitionDetail.itemList.remove(lastSkuIndex);
                        }
                        break;
                    }
                } else {
                    notifyDataSetChanged();
                }
                // A SKU change can alter which items are orderable. The shop's canSel is
                // recomputed, and the header is redrawn only when it flips.
                boolean canSel = hasOrderableItem(shop);
                if (canSel != shop.canSel) {
                    shop.canSel = canSel;
                    notifyDataSetChanged();
                }

                if (listener != null) {
                    listener.cartSkuChanged(CartShopAdapter.this, item, shop, position, count);
                }
            }
        });

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The click event records the shop and item ids when an item is present.
                HashMap<String, String> map = new HashMap<>(3);
                if (item != null) {
                    map.put("shopId", item.shopId);
                    map.put("itemId", item.itemId);
                }
                TransactionUtil.commitClickEvent("cart_similar", map);

                LongClickDialog dialog = new LongClickDialog(v.getContext());
                dialog.setListener(new LongClickDialog.ItemLongClickListener() {
                    @Override
                    public void onDelete(View view) {
                        // Deleting from the dialog uses the item's own id as the cart id.
                        deleteCartItem(item, item.id, position);
                    }

                    @Override
                    public void onFindSimilar(View view) {
                        String itemId = item.itemId;
                        HashMap<String, String> map = new HashMap<>(1);
                        map.put("itemId", itemId);
                        TransactionUtil.commitClickEvent("cart_uneffect_similar", map);

                        // Find-similar opens FindSimilarItemActivity with the item id under
                        // expire_item_id.
                        Intent intent = new Intent(view.getContext(), FindSimilarItemActivity.class);
                        intent.putExtra("expire_item_id", itemId);
                        view.getContext().startActivity(intent);
                    }
                });
                dialog.show();
                return true;
            }
        };
        // The same long-press listener is set on the row, its parent layout, its image and its
        // content view, so a long press anywhere on the item opens the dialog.
        holder.cartItemView.findViewById(R.id.ll_item_parent).setOnLongClickListener(longClickListener);
        holder.cartItemView.itemImage.setOnLongClickListener(longClickListener);
        holder.cartItemView.contentView.setOnLongClickListener(longClickListener);
        holder.cartItemView.setOnLongClickListener(longClickListener);
        holder.cartItemView.setDelCartShopListener(new ShoppingItemView.DelCartShopListener() {
            @Override
            public void onDelCartShop(String cartId) {
                // The item view supplies the cart id for this delete path. deleteCartItem then
                // handles it the same way as a delete from the dialog.
                deleteCartItem(item, cartId, position);
            }
        });
    }

    /**
     * Deletes one selected exchange item, tagged with the changePurchase source. On success the
     * entry is removed from its ChangePurchaseView's list, and the host is asked to reprice and to
     * handle a delete with no item. The adapter's rows are not changed here. On failure only a
     * toast is shown and the list stays as it was.
     */
    private void deleteSelectedItem(final RefreshCartPromotionResp.SelectedItem selectedItem, final List<RefreshCartPromotionResp.SelectedItem> selectedItems) {
        DeleteCartProxyReqDTO2 deleteCartProxyReqDTO2 = new DeleteCartProxyReqDTO2();
        ArrayList<String> list = new ArrayList<>();
        list.add(selectedItem.id);
        deleteCartProxyReqDTO2.idList = list;
        deleteCartProxyReqDTO2.cartBizSource = "changePurchase";
        ThorService.getCartThorServer().deleteCart(
                deleteCartProxyReqDTO2,
                new ThorCallback<Boolean>() {
                    @Override
                    public void onSuccess(ThorStatus status, Boolean result) {
                        TransactionUtil.showToast(WdTransaction.getInstance().getContext().getResources().getString(R.string.lib_transaction_item_del_success));
                        selectedItems.remove(selectedItem);
                        updateAfterDelete();
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        TransactionUtil.showToast(WdTransaction.getInstance().getContext().getResources().getString(R.string.lib_transaction_item_del_failed));
                    }

                    private void updateAfterDelete() {
                        if (listener != null) {
                            listener.cartPayChanged(response);
                        }
                        if (listener != null) {
                            listener.cardDelete(null);
                        }
                    }
                }
        );
    }

    /**
     * 加购,添加一个没有sku的换购商品
     */
    private void addChangePurchaseItem(final RefreshCartPromotionResp.SelectableItem selectableItem, String activityId) {
        AddCartProxyReqDTO addCartProxyReqDTO = new AddCartProxyReqDTO();
        // Adds one unit of the chosen exchange item with payType "0", the changePurchase source,
        // and the activity id in ext under change_purchase_activity_id.
        addCartProxyReqDTO.setItemId(selectableItem.itemId);
        addCartProxyReqDTO.setCount("1");
        addCartProxyReqDTO.payType = "0";
        addCartProxyReqDTO.cartBizSource = "changePurchase";
        HashMap<String, String> ext = new HashMap<>();
        ext.put("change_purchase_activity_id", activityId);
        addCartProxyReqDTO.ext = ext;
        ThorCallback callback = new ThorCallback<AddCartProxyRespDTO>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, AddCartProxyRespDTO addCartProxyRespDTO) {
                TransactionUtil.showToast("换购成功");
                updateAfterAdd();
            }

            @Override
            public void onFailure(ThorException e) {
                // On failure the service's own error description is shown and the item stays
                // unselected.
                TransactionUtil.showToast(e.getDescription());
            }

            private void updateAfterAdd() {
                // The item is marked selected locally before the host is told to reprice and
                // reload.
                selectableItem.isSelected = true;
                if (listener != null) {
                    listener.cartPayChanged(response);
                }
                if (listener != null) {
                    listener.cardDelete(null);
                }
            }
        };
        ThorService.getCartThorServer().addCart(addCartProxyReqDTO, callback);
    }

    /**
     * On success, either the whole shop or just this row is removed, and then the host is told. A
     * failed delete shows a toast and leaves the models and rows unchanged.
     */
    private void deleteCartItem(final ItemCartModel2 item, String cartId, final int position) {
        DeleteCartProxyReqDTO2 deleteCartProxyReqDTO = new DeleteCartProxyReqDTO2();
        ArrayList<String> list = new ArrayList<>();
        list.add(cartId);
        deleteCartProxyReqDTO.idList = list;
        ThorService.getCartThorServer().deleteCart(
                deleteCartProxyReqDTO,
                new ThorCallback<Boolean>() {
                    @Override
                    public void onSuccess(ThorStatus status, Boolean result) {
                        TransactionUtil.showToast(WdTransaction.getInstance().getContext().getResources().getString(R.string.lib_transaction_item_del_success));
                        updateAfterDelete();
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        TransactionUtil.showToast(WdTransaction.getInstance().getContext().getResources().getString(R.string.lib_transaction_item_del_failed));
                    }

                    private void updateAfterDelete() {
                        boolean isChecked = item.isItemSel;
                        // When the deleted item was the only item of the only partition, the host
                        // removes this whole shop adapter instead of leaving a header with no
                        // items. Two partitions of one item each still take the row-removal path.
                        if (shop.partitions.size() == 1 && shop.partitions.get(0).itemList.size() == 1) {
                            if (listener != null) {
                                listener.removeShop(CartShopAdapter.this);
                            }

                        } else {
                            // Takes the item out of the shop model first, so later selection and
                            // coupon loops no longer see it.
                            removeItemFromPartitions(shop, item);
                            // notifyItemRemoved uses the row's current index in items.
                            int index = items.indexOf(item);
                            if (index > -1) {
                                items.remove(index);
                                notifyItemRemoved(index);
                            }
                        }
                        // Both the removeShop and the row-removal paths end by repricing and
                        // passing the deleted item to cardDelete.
                        if (listener != null) {
                            listener.cartPayChanged(response);
                        }
                        if (listener != null) {
                            listener.cardDelete(item);
                        }

                    }
                }
        );
    }

    private void removeItemFromPartitions(ShopItemModel2 shopItemModel2, ItemCartModel2 item) {
        if (CollectionUtil.isEmpty(shopItemModel2.partitions)) {
            return;
        }
        for (ItemPartitionDetail partitionDetail : shopItemModel2.partitions) {
            // List.remove(Object) drops the first element equal to the item in each partition.
            // Partitions without it are unchanged.
            partitionDetail.itemList.remove(item);
        }
    }

    private void notifyCartChanged() {
        if (listener != null) {
            // The count is updated before the price, and nothing is sent when no listener is set.
            listener.cardCountChanged();
            listener.cartPayChanged(response);
        }
    }

    /**
     * Types 201, 202 and 206 share one holder, so the concrete row class, not the view type,
     * selects the binder.
     */
    private void bindPromotionItem(final ViewHolderPromotionItem holder, Object item) {
        if (item instanceof ShopPromotionModel2) {
            bindShopPromotion(holder, (ShopPromotionModel2) item);
        } else if (item instanceof ItemPartitionDetail) {
            bindPartitionPromotion(holder, (ItemPartitionDetail) item);
        } else if (item instanceof CrossAct) {
            bindCrossAct(holder, (CrossAct) item);
        }
    }

    private void bindPartitionPromotion(final ViewHolderPromotionItem holder, final ItemPartitionDetail partitionDetail) {
        // Every bind resets visibility, divider and padding, because the holder may previously
        // have shown a shop act or cross act row. The 6dp top padding applies only when the list
        // has no shop act or cross act rows.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.topDivider.setVisibility(View.VISIBLE);
        holder.itemView.setPadding(0, hasPromotionItems() ? 0 : TransactionUtil.DisplayUtil.dp2px(6), 0, 0);
        // A refreshed partition act takes priority over the act from the original cart response.
        if (partitionDetail.refreshPartitionAct != null) {
            holder.actDescText.setText(partitionDetail.refreshPartitionAct.actDecs);
            if (!TextUtils.isEmpty(partitionDetail.refreshPartitionAct.actName)) {
                holder.actNameText.setText(partitionDetail.refreshPartitionAct.actName);
                holder.actNameText.setVisibility(View.VISIBLE);
            } else {
                holder.actNameText.setVisibility(View.GONE);
            }

            holder.gotoAddonText.setText(partitionDetail.refreshPartitionAct.addOnItemDesc);
            holder.gotoAddonText.setVisibility(View.VISIBLE);

            if (partitionDetail.refreshPartitionAct.actType != null
                    && partitionDetail.refreshPartitionAct.actType.intValue() == 3) { //是否购物车赠品活动
                if (partitionDetail.refreshPartitionAct.actItems == null ||
                        partitionDetail.refreshPartitionAct.actItems.size() == 0) {//如果刷新的结果没有赠品（没有自动赠处的）此时需要判断是否有提示语，如果没有，那么就不显示
                    if (!TextUtils.isEmpty(partitionDetail.refreshPartitionAct.tips)) { //判断是否有提示
                        holder.presentAreaLayout.setVisibility(View.VISIBLE);
                        // The tip text view is created on every bind, so the container is cleared
                        // first to stop tips from piling up on reused holders.
                        TextView tipTv = new TextView(holder.itemView.getContext());
                        tipTv.setTextColor(Color.parseColor("#E59E45"));
                        tipTv.setTextSize(12);
                        tipTv.setText(partitionDetail.refreshPartitionAct.tips);
                        tipTv.setMaxLines(1);
                        tipTv.setEllipsize(TextUtils.TruncateAt.END);
                        holder.presentContentLayout.removeAllViews(); //复用时先清空之前的数据
                        holder.presentContentLayout.addView(tipTv);
                        holder.presentTipText.setText("去选择");
                        holder.presentTipText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPresentDialog(v, partitionDetail);
                            }
                        });
                    } else {
                        holder.presentAreaLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.presentAreaLayout.setVisibility(View.VISIBLE);
                    holder.presentContentLayout.removeAllViews(); //复用时先清空之前的数据
                    // At most three gift lines are shown, while the tip text reports the full
                    // number of gift kinds. Example: 5 gifts give 3 lines and a tip count of 5.
                    for (int i = 0; i < partitionDetail.refreshPartitionAct.actItems.size() && i < 3; i++) {
                        RefreshCartPromotionResp.SelectedItem actItem = partitionDetail.refreshPartitionAct.actItems.get(i);
                        View presentContentView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.lib_transaction_cart_present_content, holder.presentContentLayout, false);
                        ((TextView) presentContentView.findViewById(R.id.tv_name)).setText("[赠品]" + actItem.name);
                        ((TextView) presentContentView.findViewById(R.id.num_tv)).setText("x" + actItem.quantity);
                        holder.presentContentLayout.addView(presentContentView);
                    }
                    holder.presentTipText.setText("已赠" + partitionDetail.refreshPartitionAct.actItems.size() + "种");
                    holder.presentTipText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPresentDialog(v, partitionDetail);
                        }
                    });
                }
            } else {
                holder.presentAreaLayout.setVisibility(View.GONE);
            }
        } else {
            // This fallback reads cartPartitionActs, which rebuildItems required to be non-null
            // before it added this partition row.
            holder.actDescText.setText(partitionDetail.cartPartitionActs.actDecs);
            holder.gotoAddonText.setText(partitionDetail.cartPartitionActs.addOnItemDesc);
            if (!TextUtils.isEmpty(partitionDetail.cartPartitionActs.actName)) {
                holder.actNameText.setText(partitionDetail.cartPartitionActs.actName);
                holder.actNameText.setVisibility(View.VISIBLE);
            } else {
                holder.actNameText.setVisibility(View.GONE);
            }
            holder.presentAreaLayout.setVisibility(View.GONE);
        }
        // The add-on link tries the refreshed act's H5 url, then the original act's H5 url, and
        // finally asks the host to open its own add-on page for this shop and partition.
        holder.gotoAddonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (partitionDetail.refreshPartitionAct != null && !TextUtils.isEmpty(partitionDetail.refreshPartitionAct.itemOnH5Url)) {
                    Nav.from(Globals.getApplication()).toUri(partitionDetail.refreshPartitionAct.itemOnH5Url);
                } else if (partitionDetail.cartPartitionActs != null && !TextUtils.isEmpty(partitionDetail.cartPartitionActs.itemOnH5Url)) {
                    Nav.from(Globals.getApplication()).toUri(partitionDetail.cartPartitionActs.itemOnH5Url);
                } else if (listener != null) {
                    listener.gotoAddOnItem(shop, partitionDetail);
                }
            }
        });
    }

    /**
     * Only reached from the gift branch, where refreshPartitionAct is non-null. The dialog gets
     * that act's identifying fields and its current gift items.
     */
    private void showPresentDialog(View v, ItemPartitionDetail partitionDetail) {
        PresentDialogFragment dialogFragment = new PresentDialogFragment();
        dialogFragment.setSourceType(PresentDialogFragment.SourceType.CART);
        dialogFragment.setActivityInfo(
                shop.shopId,
                partitionDetail.refreshPartitionAct.actBizKey,
                partitionDetail.refreshPartitionAct.shopCode,
                partitionDetail.refreshPartitionAct.actId,
                partitionDetail.refreshPartitionAct.toolCodeView,
                partitionDetail.refreshPartitionAct.mjCycleLevel);
        dialogFragment.setPresents(partitionDetail.refreshPartitionAct.actItems);
        PresentDialogFragment.showDialog(dialogFragment, v.getContext());
    }

    private void bindShopPromotion(final ViewHolderPromotionItem holder, final ShopPromotionModel2 item) {
        holder.itemView.setPadding(0, 0, 0, 0);
        holder.topDivider.setVisibility(View.GONE);
        holder.actNameText.setVisibility(View.GONE);
        // A refreshed description is preferred only when it is non-empty. Otherwise the act's
        // original description is shown.
        if (item.refreshPromotion != null && !TextUtils.isEmpty(item.refreshPromotion.actDecs)) {
            holder.actDescText.setText(item.refreshPromotion.actDecs);
        } else {
            holder.actDescText.setText(item.actDecs);
        }

        // The shop link appears only on the first act in shop.acts. Placeholder acts from a
        // refresh are not in shop.acts, so they get -1 and no link, except when shop.acts is empty
        // and the placeholder has refreshed text. Example: acts [A, B] show the link on A only.
        int index = -1;
        if (!CollectionUtil.isEmpty(shop.acts)) {
            index = shop.acts.indexOf(item);
        }
        if (CollectionUtil.isEmpty(shop.acts) && item.refreshPromotion != null && !TextUtils.isEmpty(item.refreshPromotion.actDecs)) {
            index = 0;
        }

        if (index == 0) {
            holder.gotoAddonText.setText(item.getJumpName());
            holder.gotoAddonText.setVisibility(View.VISIBLE);
            holder.gotoAddonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap();
                    params.put("shop_id", shop.shopId);
                    WDBRoute.shopDetail(holder.itemView.getContext(), params);
                }
            });
        } else {
            holder.gotoAddonText.setVisibility(View.GONE);
        }
    }

    private void bindCrossAct(final ViewHolderPromotionItem holder, final CrossAct crossAct) {
        holder.itemView.setPadding(0, 0, 0, 0);
        holder.topDivider.setVisibility(View.GONE);
        // Each text field is shown only when non-empty, so an act with no add-on text has no
        // clickable link.
        if (!TextUtils.isEmpty(crossAct.actName)) {
            holder.actNameText.setVisibility(View.VISIBLE);
            holder.actNameText.setText(crossAct.actName);
        } else {
            holder.actNameText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(crossAct.actDecs)) {
            holder.actDescText.setVisibility(View.VISIBLE);
            holder.actDescText.setText(crossAct.actDecs);
        } else {
            holder.actDescText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(crossAct.addOnItemDesc)) {
            holder.gotoAddonText.setText(crossAct.addOnItemDesc);
            holder.gotoAddonText.setVisibility(View.VISIBLE);
            holder.gotoAddonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cross act's add-on link opens its H5 url through HybridClient.
                    HybridClient.request(v.getContext(), crossAct.itemOnH5Url);
                }
            });
        } else {
            holder.gotoAddonText.setVisibility(View.GONE);
        }
    }

    private void bindShopHeader(final ViewHolderShopHeader holder, int position) {
        final String shopId = shop.shopId;
        holder.titleText.setText(shop.shopName);
        //获取店铺优惠券
        holder.couponText.setVisibility(shop.isDisplayCoupon == 1 ? View.VISIBLE : View.GONE);
        holder.couponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>(1);
                map.put("shopId", shopId);
                TransactionUtil.commitClickEvent("cart_get_coupon", map);

                Bundle argument = new Bundle();
                argument.putString("shopId", shopId);
                ArrayList<String> list = new ArrayList<>();
                for (ItemPartitionDetail item : shop.partitions) {
                    for (ItemCartModel2 i : item.itemList) {
                        if (null == i) {
                            continue;
                        }
                        list.add(i.itemId);
                    }
                }
                argument.putStringArrayList("itemIds", list);
                argument.putString("source", "cart");
                ItemNavigator.openShopCoupon(WdTransaction.getInstance().getContext(), argument, false);
            }
        });
        holder.shopCheckBox.setChecked(shop.isShopSel);
        holder.mallImage.setVisibility(shop.isDisplayMall == 1 ? View.VISIBLE : View.GONE);
        // A shop purple logo takes the place of the mall badge. With no logo the badge follows
        // isDisplayMall.
        if (TextUtils.isEmpty(shop.purpleLogo)) {
            holder.purpleVipImage.setVisibility(View.GONE);
        } else {
            holder.mallImage.setVisibility(View.GONE);
            holder.purpleVipImage.setVisibility(View.VISIBLE);
            holder.purpleVipImage.load(shop.purpleLogo);
        }

        // The select listener exists only when the shop has an orderable item. Otherwise the area
        // gets a null listener, which also clears one left by an earlier bind of this holder, and
        // the checkbox is disabled.
        View.OnClickListener listener = null;
        if (shop.canSel) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Orderability is checked again at tap time, because canSel can be stale after
                    // item changes.
                    if (!hasOrderableItem(shop)) {
                        return;
                    }
                    boolean isChecked = !holder.shopCheckBox.isChecked();
                    holder.shopCheckBox.setChecked(isChecked);
                    shop.isShopSel = isChecked;
                    if (!CollectionUtil.isEmpty(shop.partitions)) {
                        for (ItemPartitionDetail item : shop.partitions) {
                            for (ItemCartModel2 itemCartModel : item.itemList) {
                                // Only items whose state differs are toggled, and only orderable
                                // ones (canOrder 1) unless in edit mode. Example: checking a shop
                                // with items canOrder [1, 0] outside edit mode selects only the
                                // first.
                                if (itemCartModel.isItemSel != isChecked && (itemCartModel.canOrder == 1 || editMode)) {
                                    itemCartModel.isItemSel = isChecked;
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    notifyCartChanged();
                    // The check-shop event is sent only when the shop becomes checked, not when it
                    // is unchecked.
                    if (isChecked) {
                        HashMap<String, String> map = new HashMap<>(1);
                        map.put("shopId", shopId);
                        TransactionUtil.commitClickEvent("cart_check_shop", map);
                    }
                }
            };
        }
        holder.shopCheckBox.setEnabled(shop.canSel);
        holder.selectArea.setOnClickListener(listener);
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>(1);
                map.put("shopId", shopId);
                TransactionUtil.commitClickEvent("cart_shopname", map);
                ItemNavigator.openShop(shopId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row object that is not one of the listed classes is treated as an item row (203) and
        // cast to ItemCartModel2 when bound.
        Object item = items.get(position);
        if (item instanceof ShopItemModel2) {
            return 200;
        }
        if (item instanceof ShopPromotionModel2) {
            return 202;
        }
        if (item instanceof ItemPartitionDetail) {
            return 201;
        }
        if (item instanceof RefreshCartPromotionResp.ChangePurchaseView) {//购物车换购View
            return 205;
        }
        if (item instanceof CrossAct) {
            return 206;
        }
        return 203;
    }

    /**
     * Holds the shop header's views, found once per holder and reused across binds.
     */
    public static class ViewHolderShopHeader extends RecyclerView.ViewHolder {
        public AppCompatCheckBox shopCheckBox;
        public TextView titleText;
        public TextView couponText;
        public View selectArea;
        public ImageView mallImage;
        public WdImageView purpleVipImage;

        public ViewHolderShopHeader(View itemView) {
            super(itemView);
            shopCheckBox = itemView.findViewById(R.id.shop_select);
            titleText = itemView.findViewById(R.id.dialog_title);
            couponText = itemView.findViewById(R.id.shop_get_coupon);
            selectArea = itemView.findViewById(R.id.shop_select_area);
            mallImage = itemView.findViewById(R.id.display_mall_img);
            purpleVipImage = itemView.findViewById(R.id.purple_vip_sign);
        }
    }

    /**
     * Shared by partition, shop act and cross act rows. The gift area fields are used only by
     * partition rows.
     */
    public static class ViewHolderPromotionItem extends RecyclerView.ViewHolder {
        public TextView actNameText;
        public TextView actDescText;
        public TextView gotoAddonText;
        public View topDivider;
        public LinearLayout presentAreaLayout;
        public LinearLayout presentContentLayout;
        public TextView presentTipText;

        public ViewHolderPromotionItem(View itemView) {
            super(itemView);
            actNameText = itemView.findViewById(R.id.txt_acname);
            actDescText = itemView.findViewById(R.id.txt_acdesc);
            gotoAddonText = itemView.findViewById(R.id.goto_addon);
            topDivider = itemView.findViewById(R.id.top_divider);
            presentAreaLayout = itemView.findViewById(R.id.present_area_ll); //赠品区域
            presentContentLayout = itemView.findViewById(R.id.present_content_ll);
            presentTipText = itemView.findViewById(R.id.present_tip_tv);
        }
    }

    /**
     * Wraps the ShoppingItemView that the item binder fills and wires listeners on.
     */
    public static class ViewHolderShopItem extends RecyclerView.ViewHolder {
        public ShoppingItemView cartItemView;

        public ViewHolderShopItem(View itemView) {
            super(itemView);
            cartItemView = itemView.findViewById(R.id.cart_item);
        }
    }

    /**
     * Holds the label, text and button views of a change-purchase row and the containers for its
     * selectable and selected lists.
     */
    public static class ViewHolderChangeView extends RecyclerView.ViewHolder {
        public TextView actNameText;
        public TextView actDescText;
        public TextView gotoAddonText;
        public HorizontalScrollView selectableScroll; //可选列表
        public LinearLayout selectableLayout;
        public LinearLayout selectedLayout; //已选列表
        public View topDivider;

        public ViewHolderChangeView(View itemView) {
            super(itemView);
            actNameText = itemView.findViewById(R.id.txt_acname);
            actDescText = itemView.findViewById(R.id.txt_acdesc);
            gotoAddonText = itemView.findViewById(R.id.goto_addon);
            selectableScroll = itemView.findViewById(R.id.change_selectable_scroll);
            selectableLayout = itemView.findViewById(R.id.change_selectable_ll);
            selectedLayout = itemView.findViewById(R.id.change_selected_ll);
            topDivider = itemView.findViewById(R.id.top_divider);
        }
    }

    /**
     * For each shop, sets every item's shopId (overwriting any earlier value) and sets canSel when
     * at least one item has canOrder other than 0. Example: canOrder values [0, 0, 1] give true.
     * All zeros, or no items, give false.
     */
    public static void initShopItems(List<ShopItemModel2> shops) {
        if (!CollectionUtil.isEmpty(shops)) {
            for (ShopItemModel2 shopItem : shops) {
                boolean canSel = false;
                if (!CollectionUtil.isEmpty(shopItem.partitions)) {
                    for (ItemPartitionDetail partitionDetail : shopItem.partitions) {
                        if (!CollectionUtil.isEmpty(partitionDetail.itemList)) {
                            for (ItemCartModel2 itemCartModel : partitionDetail.itemList) {
                                itemCartModel.shopId = shopItem.shopId;
                                canSel = canSel || (itemCartModel.canOrder != 0);
                            }
                        }
                    }
                }
                shopItem.canSel = canSel;
            }
        }
    }

    /**
     * Uses the same test as initShopItems for one shop. The break leaves only the inner loop, but
     * once canSel is true it stays true, so the result is unaffected.
     */
    public static boolean hasOrderableItem(ShopItemModel2 shop) {
        boolean canSel = false;
        if (!CollectionUtil.isEmpty(shop.partitions)) {
            for (ItemPartitionDetail partitionDetail : shop.partitions) {
                for (ItemCartModel2 itemCartModel : partitionDetail.itemList) {
                    if (itemCartModel.canOrder != 0) {
                        canSel = true;
                        break;
                    }
                }
            }
        }
        return canSel;
    }

    /**
     * Returning false blocks the SKU change. A missing event or a missing other row blocks it, and
     * an empty stock value allows it. Otherwise stock is capped by limitCount when that is
     * positive, and the two rows' combined count must fit. Example: stock "10", limit 6, counts 4
     * + 3 = 7 exceed 6, so a toast appears and false is returned.
     */
    public static boolean checkSkuStock(Context context, SkuEvent event, ItemCartModel2 item, ItemCartModel2 originSku) {
        if (null == event || null == originSku) {
            return false;
        }
        if (TextUtils.isEmpty(event.skuModel.skuStock)) {
            return true;
        } else {
            int skuStock = Integer.parseInt(event.skuModel.skuStock);
            if (event.skuModel.limitCount > 0) {
                skuStock = Math.min(skuStock, event.skuModel.limitCount);
            }
            if (!(item.count + originSku.count <= skuStock)) {
                String message = "该型号剩余库存" + skuStock + "件，请调整购买数量";
                ToastManager.appDefaultToast(context, message);
                return false;
            }
            return true;
        }
    }
}
