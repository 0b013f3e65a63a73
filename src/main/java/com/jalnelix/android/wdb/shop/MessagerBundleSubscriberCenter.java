/*
 * Keeps a static table from message type names to the subscribers that receive them, filled once
 * by the static block when the class loads. Each entry names a receiving class, a method name with
 * its parameter types, the message type and a thread mode. get looks a list up by type, and put
 * adds to it.
 */
package com.jalnelix.android.wdb.shop;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.wdb.shop.activity.WeexShopDetailActivity;
import com.jalnelix.android.wdb.shop.fragment.H5ShopDetailHomeFragment;
import com.jalnelix.android.wdb.shop.view.ShopFocusView;
import com.jalnelix.android.wdb.shop.webview.NestedScrollWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.shop2.ShopProductAdapter;

/**
 * WDBShop Module Messagers
 */
@Keep
public class MessagerBundleSubscriberCenter {
    /**
     * Lists are created only by put, so a type that was never registered has no key and get
     * returns null rather than an empty list.
     */
    private static final Map<String, List<Subscriber>> SUBSCRIBERS = new HashMap<>();

    static {
        // add your messager here using put method
        put("user_collect", Subscriber.create(ShopFocusView.class).setMethodSubscriber("onFocusEvent", new Class[]{WDMessage.class}, "user_collect", ThreadMode.POST));
        put("event_commodity_negative", Subscriber.create(ShopProductAdapter.class).setMethodSubscriber("removeNegativeCommodity", new Class[]{WDMessage.class}, "event_commodity_negative", ThreadMode.POST));
        put("dismiss_homepage_loading", Subscriber.create(H5ShopDetailHomeFragment.class).setMethodSubscriber("dismissLoadingView", new Class[]{WDMessage.class}, "dismiss_homepage_loading", ThreadMode.POST));
        put("shop_special_collect", Subscriber.create(ShopFocusView.class).setMethodSubscriber("onShopSpecialCollectEvent", new Class[]{WDMessage.class}, "shop_special_collect", ThreadMode.POST));
        put("intercept_native_scroll", Subscriber.create(NestedScrollWebView.class).setMethodSubscriber("interceptNativeScrollEvent", new Class[]{WDMessage.class}, "intercept_native_scroll", ThreadMode.POST));
        // Unlike the other entries, onShot is registered with an empty parameter-type array, so it
        // is described as taking no arguments.
        put("event_screenshot_happened", Subscriber.create(WeexShopDetailActivity.class).setMethodSubscriber("onShot", new Class[]{}, "event_screenshot_happened", ThreadMode.POST));
    }

    /**
     * Returns the list stored in the map, so a caller that changes it changes the registry.
     */
    public static List<Subscriber> get(String type) {
        return SUBSCRIBERS.get(type);
    }

    /**
     * A null or empty type, or a null subscriber, is ignored without error. The first subscriber
     * for a type creates its list, and a later one is skipped when List.contains finds it already
     * there, which depends on how Subscriber defines equals.
     */
    public static void put(String type, Subscriber subscriber) {
        if (type == null || type.length() == 0 || subscriber == null) {
            return;
        }
        List<Subscriber> list = SUBSCRIBERS.get(type);
        if (list == null) {
            list = new ArrayList<>();
            list.add(subscriber);
            SUBSCRIBERS.put(type, list);
            return;
        }
        if (list.contains(subscriber)) {
            return;
        }
        list.add(subscriber);
    }
}
