/*
 * Builds a static table when the class loads that maps each transaction message namespace to the
 * subscribers for it, then serves it through get and put. Each entry names a class, the method on
 * it that takes one WDMessage, the namespace again, and a ThreadMode. put appends to an existing
 * namespace list, so one namespace can fan out to several classes. One class can also appear under
 * many namespaces, each time with a different method.
 */
package com.jalnelix.android.wdb.transaction;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {

    /**
     * Raw map from a namespace String to a List of Subscriber. It must stay declared above the
     * static block, because static initializers run in textual order and put would otherwise find
     * it null.
     */
    private final static Map SUBSCRIBERS = new HashMap<>();

    static {
        // The first put for a namespace creates its list, and the next line's put under the same
        // key appends to it. sku_pay_method_change therefore ends as a two-element list,
        // SkuDialogActivity then SpeedSkuDialogActivity, in source order.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("sku_pay_method_change", Subscriber.create(com.jalnelix.transaction.cart.SkuDialogActivity.class).setMethodSubscriber("onPayMethodChangeEvent", new Class[]{WDMessage.class}, "sku_pay_method_change", ThreadMode.MAIN));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("sku_pay_method_change", Subscriber.create(com.jalnelix.transaction.cart.SpeedSkuDialogActivity.class).setMethodSubscriber("onPayMethodChangeEvent", new Class[]{WDMessage.class}, "sku_pay_method_change", ThreadMode.MAIN));
        // Registered with ThreadMode.POST, unlike the two entries above. The mode is passed
        // separately for each entry rather than once per namespace.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("update_confirm_order", Subscriber.create(com.jalnelix.transaction.order.OrderConfirmActivity.class).setMethodSubscriber("updateConfirmOrder", new Class[]{WDMessage.class}, "update_confirm_order", ThreadMode.POST));
        // Both refreshConfirmOrder subscribers come from melrelor.deliveryholder and share the
        // method name, so this namespace reaches two holder classes.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("refreshConfirmOrder", Subscriber.create(melrelor.deliveryholder.ChangePurchaseHolder.class).setMethodSubscriber("refreshConfirmOrder", new Class[]{WDMessage.class}, "refreshConfirmOrder", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("refreshConfirmOrder", Subscriber.create(melrelor.deliveryholder.MustBuyAreaViewHolder.class).setMethodSubscriber("refreshConfirmOrder", new Class[]{WDMessage.class}, "refreshConfirmOrder", ThreadMode.POST));
        // address_change gets three subscribers, each exposing addressChange(WDMessage). The
        // method is named here only as text, so renaming it in any of these classes means changing
        // this string too.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("address_change", Subscriber.create(com.jalnelix.transaction.address.AddressEditActivityV1.class).setMethodSubscriber("addressChange", new Class[]{WDMessage.class}, "address_change", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("address_change", Subscriber.create(com.jalnelix.transaction.widget.EditAddressView.class).setMethodSubscriber("addressChange", new Class[]{WDMessage.class}, "address_change", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("address_change", Subscriber.create(com.jalnelix.transaction.order.dialog.FillInAddressDialogActivity.class).setMethodSubscriber("addressChange", new Class[]{WDMessage.class}, "address_change", ThreadMode.POST));
        // ShoppingCartFragment is listed under refreshCartPromotion, event_refresh_cart and
        // coupon_card_update, each with a different method, and each namespace keeps its own list.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("refreshCartPromotion", Subscriber.create(com.jalnelix.transaction.cart.ShoppingCartFragment.class).setMethodSubscriber("refreshCartPromotion", new Class[]{WDMessage.class}, "refreshCartPromotion", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("update_country_code", Subscriber.create(melrelor.deliveryholder.OrderFormViewHolder.class).setMethodSubscriber("updateCountryCode", new Class[]{WDMessage.class}, "update_country_code", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("setInvoiceInfo", Subscriber.create(com.jalnelix.transaction.order.WriteInvoiceItemView.class).setMethodSubscriber("setInvoiceInfo", new Class[]{WDMessage.class}, "setInvoiceInfo", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("event_refresh_cart", Subscriber.create(com.jalnelix.transaction.cart.ShoppingCartFragment.class).setMethodSubscriber("onRefreshCart", new Class[]{WDMessage.class}, "event_refresh_cart", ThreadMode.POST));
        // sku_select, order_confirm_sku_edit and sku_edit use ThreadMode.MAIN, while most other
        // entries in this table use POST.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("sku_select", Subscriber.create(com.jalnelix.transaction.cart.ShoppingItemView.class).setMethodSubscriber("onSkuSelectEvent", new Class[]{WDMessage.class}, "sku_select", ThreadMode.MAIN));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("update_gift_card", Subscriber.create(com.jalnelix.transaction.cart.SpeedSkuDialogActivity.class).setMethodSubscriber("giftCardChange", new Class[]{WDMessage.class}, "update_gift_card", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("update_gift_card", Subscriber.create(com.jalnelix.transaction.dialog.GiftCardDialogFragment.class).setMethodSubscriber("giftCardChange", new Class[]{WDMessage.class}, "update_gift_card", ThreadMode.POST));
        // OrderConfirmActivity is also registered under update_confirm_order, self_address_select,
        // CONFIRM_ORDER_REFRESH, CONFIRM_PRESENT_SELECT and selected_express_type, each with its
        // own method.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("update_gift_card", Subscriber.create(com.jalnelix.transaction.order.OrderConfirmActivity.class).setMethodSubscriber("giftCardChange", new Class[]{WDMessage.class}, "update_gift_card", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("event_commodity_negative", Subscriber.create(com.jalnelix.transaction.cart.adapter.cart.RecommendAdapter.class).setMethodSubscriber("removeNegativeCommodity", new Class[]{WDMessage.class}, "event_commodity_negative", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("order_confirm_sku_edit", Subscriber.create(com.jalnelix.transaction.cart.ItemAmountAlterView.class).setMethodSubscriber("onOrderConfirmCardEditResultEvent", new Class[]{WDMessage.class}, "order_confirm_sku_edit", ThreadMode.MAIN));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("self_address_select", Subscriber.create(com.jalnelix.transaction.widget.ShopDeliveryView.class).setMethodSubscriber("onAddressSelect", new Class[]{WDMessage.class}, "self_address_select", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("self_address_select", Subscriber.create(com.jalnelix.transaction.order.OrderConfirmActivity.class).setMethodSubscriber("onAddressSelect", new Class[]{WDMessage.class}, "self_address_select", ThreadMode.POST));
        // country_change becomes the largest list, five classes that all call countryChange.
        // Because of put's contains check, a repeated line adds an entry only if Subscriber's
        // equals tells the two apart.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("country_change", Subscriber.create(com.jalnelix.transaction.address.AddressEditActivityV1.class).setMethodSubscriber("countryChange", new Class[]{WDMessage.class}, "country_change", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("country_change", Subscriber.create(com.jalnelix.transaction.address.AddressEditForDeliveryActivityV1.class).setMethodSubscriber("countryChange", new Class[]{WDMessage.class}, "country_change", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("country_change", Subscriber.create(com.jalnelix.transaction.widget.EditAddressView.class).setMethodSubscriber("countryChange", new Class[]{WDMessage.class}, "country_change", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("country_change", Subscriber.create(com.jalnelix.transaction.order.dialog.FillInAddressDialogActivity.class).setMethodSubscriber("countryChange", new Class[]{WDMessage.class}, "country_change", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("country_change", Subscriber.create(com.jalnelix.transaction.order.dialog.FillInDeliveryAddressDialogActivity.class).setMethodSubscriber("countryChange", new Class[]{WDMessage.class}, "country_change", ThreadMode.POST));
        // Upper-case keys such as this one and CONFIRM_PRESENT_SELECT must be passed to get with
        // exactly the same casing, since HashMap compares string keys exactly.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("CONFIRM_ORDER_REFRESH", Subscriber.create(com.jalnelix.transaction.order.OrderConfirmActivity.class).setMethodSubscriber("onHeadViewStateChange", new Class[]{WDMessage.class}, "CONFIRM_ORDER_REFRESH", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("coupon_card_update", Subscriber.create(com.jalnelix.transaction.cart.ShoppingCartFragment.class).setMethodSubscriber("updateCouponCard", new Class[]{WDMessage.class}, "coupon_card_update", ThreadMode.POST));
        // The event_update_address subscribers call a method named onRefreshCart, the same name
        // the cart fragment uses under event_refresh_cart. Routing follows the namespace key, not
        // the method name.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("event_update_address", Subscriber.create(com.jalnelix.transaction.address.AddressEditActivityV1.class).setMethodSubscriber("onRefreshCart", new Class[]{WDMessage.class}, "event_update_address", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("event_update_address", Subscriber.create(com.jalnelix.transaction.address.AddressEditForDeliveryActivityV1.class).setMethodSubscriber("onRefreshCart", new Class[]{WDMessage.class}, "event_update_address", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("event_update_address", Subscriber.create(com.jalnelix.transaction.order.dialog.FillInAddressDialogActivity.class).setMethodSubscriber("onRefreshCart", new Class[]{WDMessage.class}, "event_update_address", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("event_update_address", Subscriber.create(com.jalnelix.transaction.order.dialog.FillInDeliveryAddressDialogActivity.class).setMethodSubscriber("onRefreshCart", new Class[]{WDMessage.class}, "event_update_address", ThreadMode.POST));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("CONFIRM_PRESENT_SELECT", Subscriber.create(com.jalnelix.transaction.order.OrderConfirmActivity.class).setMethodSubscriber("onPresentSelect", new Class[]{WDMessage.class}, "CONFIRM_PRESENT_SELECT", ThreadMode.POST));
        // sku_edit reaches ItemAmountAlterView, ShoppingItemView and SkuItemAmountAlterView.
        // ItemAmountAlterView also listens on order_confirm_sku_edit through a separate method.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("sku_edit", Subscriber.create(com.jalnelix.transaction.cart.ItemAmountAlterView.class).setMethodSubscriber("onCardEditResultEvent", new Class[]{WDMessage.class}, "sku_edit", ThreadMode.MAIN));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("sku_edit", Subscriber.create(com.jalnelix.transaction.cart.ShoppingItemView.class).setMethodSubscriber("onCardEditResultEvent", new Class[]{WDMessage.class}, "sku_edit", ThreadMode.MAIN));
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("sku_edit", Subscriber.create(com.jalnelix.transaction.cart.SkuItemAmountAlterView.class).setMethodSubscriber("onCardEditResultEvent", new Class[]{WDMessage.class}, "sku_edit", ThreadMode.MAIN));
        // Any put added to this block runs during class initialization, so it is already in the
        // table the first time another class reaches get.
        com.jalnelix.android.wdb.transaction.MessagerBundleSubscriberCenter.put("selected_express_type", Subscriber.create(com.jalnelix.transaction.order.OrderConfirmActivity.class).setMethodSubscriber("selectedExpressType", new Class[]{WDMessage.class}, "selected_express_type", ThreadMode.POST));
    }

    /**
     * Returns the list held in the map, not a copy, so a caller that changes it changes the table.
     * A namespace that was never put, null included, yields null rather than an empty list.
     */
    public static List get(String namespace) {
        return (List) SUBSCRIBERS.get(namespace);
    }

    /**
     * Silently ignores a null or empty namespace and a null subscriber. For a new namespace it
     * stores a fresh ArrayList holding the subscriber. Otherwise it appends, unless contains
     * already finds an equal subscriber in the list.
     */
    public static void put(String namespace, Subscriber subscriber) {
        if (namespace != null && namespace.length() != 0 && subscriber != null) {
            List lists = (List) SUBSCRIBERS.get(namespace);
            if (lists == null) {
                lists = new ArrayList();
                lists.add(subscriber);
                SUBSCRIBERS.put(namespace, lists);
            } else {
                if (lists.contains(subscriber))
                    return;
                lists.add(subscriber);
            }
        }

    }
}
