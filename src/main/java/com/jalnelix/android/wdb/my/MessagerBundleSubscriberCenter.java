/*
 * Holds a static table from message name to a list of subscribers, each naming a fragment class,
 * the method that takes a WDMessage, the event name and ThreadMode.POST. The static block fills
 * the table through put when the class loads, and get returns the list for a name.
 * "platform_share_success" maps to two subscribers, one for each fragment class.
 */
package com.jalnelix.android.wdb.my;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.wdb.my.ui.fragment.MineInfoFragment;
import com.jalnelix.android.wdb.my.ui.fragment.OtherSyveVanFragment;
import com.jalnelix.android.wdb.my.ui.fragment.SelfSyveVanFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {

    /**
     * Raw map whose keys are message names and whose values are List<Subscriber>.
     */
    private static final Map SUBSCRIBERS = new HashMap<>();

    static {
        put("event_commodity_negative", Subscriber.create(MineInfoFragment.class).setMethodSubscriber("removeNegativeCommodity", new Class[]{WDMessage.class}, "event_commodity_negative", ThreadMode.POST));
        put("shop_collect_from_Shop", Subscriber.create(SelfSyveVanFragment.class).setMethodSubscriber("onSyveVanEvent", new Class[]{WDMessage.class}, "shop_collect_from_Shop", ThreadMode.POST));
        put("change_my_wall_theme", Subscriber.create(MineInfoFragment.class).setMethodSubscriber("changeMyWallTheme", new Class[]{WDMessage.class}, "change_my_wall_theme", ThreadMode.POST));
        put("platform_share_success", Subscriber.create(OtherSyveVanFragment.class).setMethodSubscriber("onPlatShareEvent", new Class[]{WDMessage.class}, "platform_share_success", ThreadMode.POST));
        put("platform_share_success", Subscriber.create(SelfSyveVanFragment.class).setMethodSubscriber("onPlatShareEvent", new Class[]{WDMessage.class}, "platform_share_success", ThreadMode.POST));
        put("coupon_card_update", Subscriber.create(MineInfoFragment.class).setMethodSubscriber("updateCouponCard", new Class[]{WDMessage.class}, "coupon_card_update", ThreadMode.POST));
        put("update_user_info", Subscriber.create(MineInfoFragment.class).setMethodSubscriber("onUpdateUserInfoEvent", new Class[]{WDMessage.class}, "update_user_info", ThreadMode.POST));
    }

    public static List get(String bundle) {
        // Returns the stored list itself, or null for a name with no subscribers.
        return (List) SUBSCRIBERS.get(bundle);
    }

    @SuppressWarnings("unchecked")
    public static void put(String bundle, Subscriber subscriber) {
        // Null or empty names and null subscribers are ignored.
        if (bundle == null || bundle.length() == 0 || subscriber == null) {
            return;
        }
        List<Subscriber> subscribers = (List<Subscriber>) SUBSCRIBERS.get(bundle);
        if (subscribers == null) {
            subscribers = new ArrayList<>();
            subscribers.add(subscriber);
            SUBSCRIBERS.put(bundle, subscribers);
        } else if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }
}
