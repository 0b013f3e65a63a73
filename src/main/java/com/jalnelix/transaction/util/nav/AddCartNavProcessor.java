/*
 * Checks navigation intents before they open and handles trade links itself. Each URI gets a route
 * code from scheme "http", host "trade" and a substring of the path. Add-cart links call the cart
 * service directly. When the remote config switch selects native mode, cart and order-confirm
 * links open native screens; otherwise only order-confirm links with orderChannel=1 are taken
 * over, and they go straight to order creation. Returning false stops the normal navigation and
 * true lets it continue. Add-cart outcomes are sent as a local broadcast with the action and extra
 * keys declared below, and also shown as a toast.
 */
package com.jalnelix.transaction.util.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.AddCartProxyReqDTO;
import com.jalnelix.transaction.vap.cart.model.AddCartProxyRespDTO;
import com.qualator.configcenter.ConfigCenter;

/**
 * 拦截交易链路的跳转，处理加入购物车、购物车及下单页面
 */
public class AddCartNavProcessor implements Nav.NavPreprocessor {

    /**
     * Broadcast action and extra keys. Item id, sku, count and pay type are sent as strings and
     * the result as a boolean.
     */
    public static final String ACTION_ADD_CART = "action_add_cart";
    public static final String ACTION_ADD_CART_RESULT = "action_add_cart_result";
    public static final String ACTION_ADD_CART_ITEM_ID = "action_add_cart_item_id";
    public static final String ACTION_ADD_CART_ITEM_SKU = "action_add_cart_item_sku";
    public static final String ACTION_ADD_CART_ITEM_COUNT = "action_add_cart_item_count";
    public static final String ACTION_ADD_CART_ITEM_PAY_TYPE = "action_add_cart_item_pay_type";

    @Override
    public boolean beforeNavTo(final Intent intent) {
        // An intent with no data URI is left to normal navigation.
        Uri uri = intent.getData();
        if (uri == null) {
            return true;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        // Route 0 means the link is not a handled trade link. Codes 3 and 4 are resolved but not
        // acted on here, so those links pass through.
        int routeCode = resolveRoute(scheme, host, path);

        // addCart接口调用
        if (routeCode == 5) {
            // Add-cart is handled whatever the native switch says. Navigation is cancelled and the
            // request runs asynchronously, so the outcome arrives only through the broadcast and
            // the toast.
            SimpleArrayMap<String, String> queryMap = NavHelper.parseQuery(uri.getEncodedQuery());
            String itemId = queryMap.get("item_id");
            String skuId = queryMap.get("");
            String count = queryMap.get("count");
            String payType = queryMap.get("payType");
            // 添加进购物车
            addItemToCart(itemId, skuId, count, payType);
            return false;
        }

        // The config switch is read on every navigation; a missing config counts as disabled.
        if (isNativeCartEnabled()) {
            if (routeCode == 1) {
                // 打开购物车
                com.jalnelix.transaction.util.OrderNavigator.openCart(intent.getExtras());
                return false;
            } else if (routeCode == 2) {
                SimpleArrayMap<String, String> queryMap = NavHelper.parseQuery(uri.getEncodedQuery());
                String items = queryMap.get("items");
                String sourceId = queryMap.get("source_id");
                // Items and source id are passed on exactly as they appear in the query, together
                // with the intent's original extras.
                com.jalnelix.transaction.util.OrderNavigator.openOrder(items, sourceId, intent.getExtras());
                return false;
            }
        } else {
            if (routeCode == 2) {
                SimpleArrayMap<String, String> queryMap = NavHelper.parseQuery(uri.getEncodedQuery());
                //orderChannel 为 1 时直接下单
                String orderChannel = queryMap.get("orderChannel");
                // Only an exact "1" triggers direct ordering; any other order-confirm link falls
                // through to normal navigation.
                if (!TextUtils.isEmpty(orderChannel) && orderChannel.equals("1")) {
                    String items = queryMap.get("items");
                    // items is split on "_". Part 0 is passed first, part 1 becomes an int through
                    // safeStrToInt, and part 2 is the sku only when there are exactly three parts.
                    // For example, "123_2_456" passes 123, 2 and sku 456, while "123_2" passes a
                    // blank sku. items must be present and have at least two parts.
                    String[] split = items.split("_");
                    String availableSku = "";
                    String priceStr = queryMap.get("price");
                    if (split.length == 3) {
                        availableSku = split[2];
                    }
                    com.jalnelix.transaction.util.OrderNavigator.openCreateOrderUrl(split[0], availableSku, com.jalnelix.transaction.util.TransactionUtil.safeStrToInt(split[1]), priceStr, intent.getExtras());
                    return false;
                }
            }
        }
        return true;
    }

    private int resolveRoute(String scheme, String host, String path) {
        int routeCode = 0;
        // An empty scheme, host or path gives 0. The path checks are substring matches tried in
        // order and the first match wins, so a path containing "/edit_delivery_address" also
        // contains "/delivery_address" and resolves to 3.
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            if (scheme.equals("http") && host.equals("trade")) {
                if (path.contains("/cart")) {
                    routeCode = 1;
                } else if (path.contains("/conf_order")) {
                    routeCode = 2;
                } else if (path.contains("/delivery_address")) {
                    routeCode = 3;
                } else if (path.contains("/edit_delivery_address")) {
                    routeCode = 4;
                } else if (path.contains("/add_cart")) {
                    routeCode = 5;
                }
            }
        }
        return routeCode;
    }

    private boolean isNativeCartEnabled() {
        Context context = com.jalnelix.transaction.WdTransaction.getInstance().getContext();
        //动态获取开关
        JSONObject configSync = ConfigCenter.getInstance().getConfigSync(context, "VDTradeCenterConfig4Android", JSONObject.class);
        if (configSync == null) return false;

        // Native screens are enabled when "native" reads 0. getIntValue also returns 0 for a
        // missing key, so a config without that key counts as enabled.
        int shopType = configSync.getIntValue("native");
        return shopType == 0;
    }

    /**
     * 添加商品到购物车
     */
    private void addItemToCart(final String itemId, final String skuId, final String count, final String payType) {
        // The ids and count are sent as the raw query strings, which are null when a parameter is
        // absent.
        AddCartProxyReqDTO addCartProxyReqDTO = new AddCartProxyReqDTO();
        addCartProxyReqDTO.setItemId(itemId);
        addCartProxyReqDTO.setSkuId(skuId);
        addCartProxyReqDTO.setCount(count);
        addCartProxyReqDTO.payType = payType;
        ThorCallback thorCallback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                // The response is cast to AddCartProxyRespDTO. The success path then reports the
                // requested count, not a count taken from the response.
                onCartAdded(thorStatus, (AddCartProxyRespDTO) o);
            }

            public void onCartAdded(ThorStatus thorStatus, AddCartProxyRespDTO addCartProxyRespDTO) {
                // 添加购物车成功
                notifyAddCartSuccessByCount(count, itemId, skuId, payType);
            }

            @Override
            public void onFailure(ThorException e) {
                // 添加购物车失败
                notifyAddCartFailure(e, itemId);
            }
        };
        ThorService.getCartThorServer().addCart(addCartProxyReqDTO, thorCallback);
    }


    /**
     * 提示加入购物车结果
     */
    private void notifyAddCartSuccess(AddCartProxyRespDTO addCartProxyRespDTO, String itemId, String skuId, String payType) {
        // Unlike notifyAddCartSuccessByCount, this version takes the count from the service
        // response.
        broadcastAddCartResult(true, itemId, String.valueOf(addCartProxyRespDTO.getCount()), skuId, payType);
        com.jalnelix.transaction.util.TransactionUtil.showToastWithImg(com.jalnelix.transaction.WdTransaction.getInstance().getContext().getResources().getString(R.string.lib_transaction_add_cart_success), R.drawable.lib_transaction_icon_right);
        // Sets the cart refresh flag on the shared WdTransaction instance after a successful add.
        com.jalnelix.transaction.WdTransaction.getInstance().setCartRefreshFlag(true);
    }

    /**
     * 提示加入购物车结果
     */
    private void notifyAddCartSuccessByCount(String count, String itemId, String skuId, String payType) {
        broadcastAddCartResult(true, itemId, count, skuId, payType);
        com.jalnelix.transaction.util.TransactionUtil.showToastWithImg(com.jalnelix.transaction.WdTransaction.getInstance().getContext().getResources().getString(R.string.lib_transaction_add_cart_success), R.drawable.lib_transaction_icon_right);
        com.jalnelix.transaction.WdTransaction.getInstance().setCartRefreshFlag(true);
    }

    /**
     * 提示加入购物车结果
     */
    private void notifyAddCartFailure(ThorException e, String itemId) {
        // A failure broadcast carries only the item id; count, sku and pay type are sent blank.
        broadcastAddCartResult(false, itemId, "", "", "");
        // The service's error description is shown when it is non-empty; otherwise the generic
        // failure string is used.
        com.jalnelix.transaction.util.TransactionUtil.showToastWithImg(TextUtils.isEmpty(e.getDescription()) ? com.jalnelix.transaction.WdTransaction.getInstance().getContext().getResources().getString(R.string.lib_transaction_add_cart_fail) : e.getDescription(), R.drawable.lib_transaction_icon_wrong);
    }

    private void broadcastAddCartResult(boolean result, String itemId, String count, String skuId, String payType) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ADD_CART);
        intent.putExtra(ACTION_ADD_CART_ITEM_ID, itemId);
        intent.putExtra(ACTION_ADD_CART_ITEM_COUNT, count);
        intent.putExtra(ACTION_ADD_CART_ITEM_SKU, skuId);
        intent.putExtra(ACTION_ADD_CART_ITEM_PAY_TYPE, payType);
        intent.putExtra(ACTION_ADD_CART_RESULT, result);
        com.jalnelix.transaction.util.TransactionUtil.getLocalBroadcastManager().sendBroadcast(intent);
    }
}
