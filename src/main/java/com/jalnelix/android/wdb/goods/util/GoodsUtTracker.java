package com.jalnelix.android.wdb.goods.util;

import android.app.Activity;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * State and click reports of one goods detail page. It remembers the last action begun (the
 * pending action) and the state of the page when it began (the pending source, 1 while the detail
 * page is in front), so that an action cut short by the login page is replayed after login.
 * The detail cache hands it to the comment page, which sets the login state (2 once it is resumed).
 */
public class GoodsUtTracker {
    private String spoor;
    private ItemInfoResponse itemInfo;
    private int pendingAction;
    private int pendingSource;
    private int pageState;
    private int loginState;

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setItemInfo(ItemInfoResponse itemInfo) {
        this.itemInfo = itemInfo;
    }

    public void setPageState(int pageState) {
        this.pageState = pageState;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public int getPendingAction() {
        return pendingAction;
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    public int getPendingSource() {
        return pendingSource;
    }

    /** Remembers the action begun; 0 clears it. */
    public void recordAction(int action) {
        pendingAction = action;
        pendingSource = pageState;
    }

    /** Remembers the action begun and reports it. */
    public void trackAction(int action) {
        recordAction(action);
        Map<String, String> args = itemArgs();
        args.put("action", String.valueOf(action));
        WDUT.commitClickEvent("item_action", args);
    }

    /** Same as trackAction, for the clicks of the detail list. */
    public void trackClick(int action) {
        trackAction(action);
    }

    public void recordTabClick(int position) {
        Map<String, String> args = itemArgs();
        args.put("position", String.valueOf(position));
        WDUT.commitClickEvent("item_tab", args);
    }

    public void trackAddCart() {
        WDUT.commitClickEvent("item_add_cart", itemArgs());
    }

    public void trackBuy() {
        WDUT.commitClickEvent("item_buy", itemArgs());
    }

    public void trackImClick() {
        WDUT.commitClickEvent("item_im", itemArgs());
    }

    public void clickTweet(int type) {
        Map<String, String> args = itemArgs();
        args.put("type", String.valueOf(type));
        WDUT.commitClickEvent("item_tweet", args);
    }

    public void clickLiveReserve(int type) {
        Map<String, String> args = itemArgs();
        args.put("type", String.valueOf(type));
        WDUT.commitClickEvent("item_live_reserve", args);
    }

    /** Puts the page's search and ad keys and the item on the page properties. */
    public void trackPageEnter(String keyWord, String adsk, String cpcSpoor, String actionId, String sk, Activity activity) {
        Map<String, String> args = itemArgs();
        putIfSet(args, "keyWord", keyWord);
        putIfSet(args, "adsk", adsk);
        putIfSet(args, "cpcSpoor", cpcSpoor);
        putIfSet(args, "actionId", actionId);
        putIfSet(args, "sk", sk);
        WDUT.appendPageProperty(activity, args);
    }

    /** Reports how long the first load of the page took, in milliseconds. */
    public static void reportFirstShow(long time, String itemId, String traceId) {
        Map<String, String> args = new HashMap<>();
        args.put("time", String.valueOf(time));
        putIfSet(args, "itemId", itemId);
        putIfSet(args, "traceId", traceId);
        WDUT.commitClickEvent("item_first_show", args);
    }

    private Map<String, String> itemArgs() {
        Map<String, String> args = new HashMap<>();
        putIfSet(args, "spoor", spoor);
        if (itemInfo != null && itemInfo.defaultModel != null && itemInfo.defaultModel.itemInfo != null) {
            putIfSet(args, "itemId", itemInfo.defaultModel.itemInfo.itemId);
        }
        return args;
    }

    private static void putIfSet(Map<String, String> args, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            args.put(key, value);
        }
    }
}
