package com.jalnelix.transaction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.bean.RightsInterests;
import com.jalnelix.transaction.address.AddressListActivity;
import com.jalnelix.transaction.cart.FindSimilarItemActivity;
import com.jalnelix.transaction.cart.MiniSkuDialogActivity;
import com.jalnelix.transaction.cart.ShoppingCartNewActivity;
import com.jalnelix.transaction.cart.SkuDialogActivity;
import com.jalnelix.transaction.cart.SpeedSkuDialogActivity;
import com.jalnelix.transaction.cart.UiCustomer;
import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.order.PaySuccessActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.AddCartNavProcessor;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.AddCartProxyReqDTO;
import com.jalnelix.transaction.vap.cart.model.AddCartProxyRespDTO;
import com.jalnelix.transaction.vap.cart.model.CartTagsRespDTO;

/**
 * Entry of the trade module: the host hands in its context and nav host once, then opens the
 * cart, the sku dialog, the order confirm and pay success pages through here.
 */
public class WdTransaction {

    private static final WdTransaction INSTANCE = new WdTransaction();

    private Context context;
    private String navHost;
    private UiCustomer uiCustomer;
    private volatile boolean cartRefreshFlag;
    private volatile boolean softKeyboardShow;

    private WdTransaction() {
    }

    public static WdTransaction getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String navHost) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.navHost = navHost;
    }

    public Context getContext() {
        return context;
    }

    public String getNavHost() {
        return navHost;
    }

    public UiCustomer getUiCustomer() {
        return uiCustomer;
    }

    public void setUiCustomer(UiCustomer uiCustomer) {
        this.uiCustomer = uiCustomer;
    }

    public boolean isCartRefreshFlag() {
        return cartRefreshFlag;
    }

    public void setCartRefreshFlag(boolean cartRefreshFlag) {
        this.cartRefreshFlag = cartRefreshFlag;
    }

    public boolean isSoftKeyboardShow() {
        return softKeyboardShow;
    }

    public void setSoftKeyboardShow(boolean softKeyboardShow) {
        this.softKeyboardShow = softKeyboardShow;
    }

    public void showShoppingCart() {
        start(new Intent(context, ShoppingCartNewActivity.class));
    }

    public void showUserAddressList() {
        start(new Intent(context, AddressListActivity.class));
    }

    public void toSimilarPage(String itemId) {
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>();
        params.put("item_id", itemId);
        startLink(FindSimilarItemActivity.class, "similar", params, null);
    }

    public void showMiniSkuDialog(String itemId, String skuId) {
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>();
        params.put("item_id", itemId);
        params.put("sku_id", skuId == null ? "" : skuId);
        startLink(MiniSkuDialogActivity.class, "mini_sku", params, null);
    }

    public void showDefaultSkuDialog(String itemId, SkuEvent event) {
        showSkuDialog(itemId, "0", true, event);
    }

    public void showSkuDialog(String itemId, String buyType) {
        showSkuDialog(itemId, buyType, true, null);
    }

    public void showSkuDialog(String itemId, String buyType, boolean showAll, SkuEvent event) {
        showSkuDialog(itemId, buyType, showAll, event, false, false, "", "");
    }

    public void showSkuDialog(String itemId, String buyType, boolean showAll, SkuEvent event,
                              boolean fromLive, boolean speedOrder) {
        showSkuDialog(itemId, buyType, showAll, event, fromLive, speedOrder, "", "");
    }

    /**
     * Opens the sku chooser of an item. buyType "0" lets the buyer choose, "1" adds to the cart,
     * "3" edits a cart row (the event holds the row's current sku and count).
     */
    public void showSkuDialog(String itemId, String buyType, boolean showAll, SkuEvent event,
                              boolean fromLive, boolean speedOrder, String source, String wfr) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>();
        params.put("item_id", itemId);
        params.put("sku_id", event != null && event.skuModel != null && event.skuModel.skuId != null ? event.skuModel.skuId : "");
        params.put("buy_type", buyType == null ? "0" : buyType);
        params.put("show_all", String.valueOf(showAll));
        params.put("from_live", String.valueOf(fromLive));
        params.put("speed_order", String.valueOf(speedOrder));
        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }
        if (!TextUtils.isEmpty(wfr)) {
            params.put("wfr", wfr);
        }
        Bundle extras = new Bundle();
        if (event != null) {
            extras.putSerializable(SkuDialogActivity.EXTRA_SKU_EVENT, event);
        }
        startLink(SkuDialogActivity.class, "sku", params, extras);
    }

    /**
     * Buy now: the chosen sku and count go to the quick order dialog.
     */
    public void showSpeedOrderDialog(String itemId, SkuEvent event, String wfr, RightsInterests rights) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>();
        params.put("item_id", itemId);
        if (event != null) {
            String skuId = event.skuModel != null && event.skuModel.skuId != null ? event.skuModel.skuId : event.skuId;
            params.put("sku_id", skuId == null ? "" : skuId);
            params.put("sku_title", event.skuModel != null && event.skuModel.skuTitle != null ? event.skuModel.skuTitle : "");
            params.put("count", String.valueOf(Math.max(1, event.skuNum)));
        }
        if (!TextUtils.isEmpty(wfr)) {
            params.put("wfr", wfr);
        }
        startLink(SpeedSkuDialogActivity.class, "speed_order", params, null);
    }

    /**
     * Adds an item to the cart and tells the listeners through the local broadcast that the
     * cart page and the add-cart route listen to.
     */
    public void addCart(final String itemId, final String skuId, final String count) {
        AddCartProxyReqDTO req = new AddCartProxyReqDTO();
        req.setItemId(itemId);
        req.setSkuId(skuId);
        req.setCount(count);
        req.payType = "0";
        ThorService.getCartThorServer().addCart(req, new ThorCallback<AddCartProxyRespDTO>() {
            @Override
            public void onSuccess(ThorStatus status, AddCartProxyRespDTO resp) {
                setCartRefreshFlag(true);
                broadcastAddCart(true, itemId, skuId, count);
                TransactionUtil.showToast(context.getString(R.string.lib_transaction_add_cart_success));
            }

            @Override
            public void onFailure(ThorException e) {
                broadcastAddCart(false, itemId, skuId, count);
                TransactionUtil.showToast(TextUtils.isEmpty(e.getDescription())
                        ? context.getString(R.string.lib_transaction_add_cart_fail) : e.getDescription());
            }
        });
    }

    private void broadcastAddCart(boolean result, String itemId, String skuId, String count) {
        Intent intent = new Intent(AddCartNavProcessor.ACTION_ADD_CART);
        intent.putExtra(AddCartNavProcessor.ACTION_ADD_CART_ITEM_ID, itemId);
        intent.putExtra(AddCartNavProcessor.ACTION_ADD_CART_ITEM_SKU, skuId);
        intent.putExtra(AddCartNavProcessor.ACTION_ADD_CART_ITEM_COUNT, count);
        intent.putExtra(AddCartNavProcessor.ACTION_ADD_CART_ITEM_PAY_TYPE, "0");
        intent.putExtra(AddCartNavProcessor.ACTION_ADD_CART_RESULT, result);
        TransactionUtil.getLocalBroadcastManager().sendBroadcast(intent);
    }

    public void getCardTags(ThorCallback<CartTagsRespDTO> callback) {
        ThorService.getCartThorServer().getCartTags(new Object(), callback);
    }

    /**
     * Opens the order confirm page. items is "itemId_count_skuId" per item, joined by ",".
     */
    public void showOrderConfirmation(String items, String sourceId, String ext, String secret, String from) {
        Intent intent = new Intent(context, OrderConfirmActivity.class);
        intent.putExtra(OrderConfirmActivity.EXTRA_ITEMS, items);
        intent.putExtra(OrderConfirmActivity.EXTRA_SOURCE_ID, sourceId);
        intent.putExtra(OrderConfirmActivity.EXTRA_EXT, ext);
        intent.putExtra(OrderConfirmActivity.EXTRA_SECRET, secret);
        intent.putExtra(OrderConfirmActivity.EXTRA_FROM, from);
        start(intent);
    }

    /**
     * Opens the pay success page for the paid orders that the notify url names (its "orders",
     * whose out_trade_no or order_string the page reads); path is where its go-home button leads.
     */
    public void onPaySuccess(String notifyUrl, String path, String ct, String token) {
        setCartRefreshFlag(true);
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>();
        params.put("orders", notifyUrl == null ? "" : notifyUrl);
        if (!TextUtils.isEmpty(path)) {
            params.put("path", path);
        }
        Bundle extras = new Bundle();
        extras.putString("ct", ct);
        extras.putString("token", token);
        startLink(PaySuccessActivity.class, "pay_success", params, extras);
    }

    private void startLink(Class<?> page, String path, SimpleArrayMap<String, String> params, Bundle extras) {
        String scheme = NavHelper.APP_SCHEME;
        String host = TextUtils.isEmpty(navHost) ? NavHelper.APP_HOST : navHost;
        Intent intent = new Intent(context, page);
        intent.setData(Uri.parse(NavHelper.buildUrl(scheme, host, path, params)));
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(intent);
    }

    private void start(Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
