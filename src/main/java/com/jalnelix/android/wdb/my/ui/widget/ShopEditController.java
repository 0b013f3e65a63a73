/*
 * Turns a menu action on a shop card into a network request and then records a click-tracking
 * event. handleShopAction switches on the action label and picks a request by the card's runtime
 * type: RecentShop cards are handled by shop id, FollowUserModel cards by the feed's userId. Each
 * request gets its own anonymous ThorCallback, which shows a toast and, only when the server
 * reports success, calls ActionCallback.onActionDone with the card and a label equal to one of the
 * ShopAction values. The tracking event is sent right after the request is started, so it fires
 * whether or not the request later succeeds.
 */
package com.jalnelix.android.wdb.my.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.homepage.model.FollowUserModel;
import com.jalnelix.android.wdb.my.thor.model.collect.RecentShop;
import com.fenvolin.qualator.buyer.model.feed.ShielduserFeedBean;
import com.jalnelix.android.wdb.my.thor.model.collect.ShopCard;
import com.fenvolin.qualator.buyer.request.SpecialAttentionRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static methods and nested types and keeps no fields, so no state is carried from one
 * action to the next.
 */
public class ShopEditController {

    /**
     * SOURCE retention drops the annotation at compile time; it only marks, for readers and tools,
     * that a String parameter should hold one of the constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShopAction {
        /**
         * handleShopAction matches these labels with string equality, so a label that differs by
         * even one character matches no case and the call does nothing.
         */
        String COLLECT = "关注";
        String UN_COLLECT = "取消关注";
        String SPECIAL_COLLECT = "设置特别关注";
        String UN_SPECIAL_COLLECT = "取消特别关注";
        String FEED_SHIELD = "屏蔽TA的动态";
        String UN_FEED_SHIELD = "取消屏蔽TA的动态";
    }

    /**
     * Called only after the server reports success, with actionType set to the ShopAction label of
     * the finished action, e.g. the SPECIAL_COLLECT label after setSpecialAttention succeeds.
     * Failures reach the user only through toasts, never through this interface.
     */
    public interface ActionCallback {
        void onActionDone(ShopCard shopcard, String actionType);
    }

    /**
     * shopId drives the tracking and the shop-based requests, while user-based requests take the
     * id from the card itself; shopCardType is read only in the UN_SPECIAL_COLLECT branch.
     * callback may be null, since every result handler checks it before use.
     */
    public static void handleShopAction(
            int shopCardType, Activity context, @ShopAction String action,
            final ShopCard shopCard, final String shopId, final int adContent,
            final ActionCallback callback) {

        // Filled only by the two shield cases; the other cases leave it unused.
        Map<String, String> params = new HashMap<>(1);
        switch (action) {
            case ShopAction.UN_COLLECT:
                // A card of neither type sends no request here, yet the tracking event below is
                // still sent.
                if (shopCard instanceof RecentShop) {
                    //移出收藏列表
                    unfollowShop(shopCard, shopId, callback);
                } else if (shopCard instanceof FollowUserModel) {
                    // 取消关注
                    unfollowUser(shopCard, ((FollowUserModel) shopCard).feed.userId, callback);
                }
                // followType 1 marks a cancel; COLLECT below sends 0 under the same event name, so
                // the two are told apart only by this field.
                HashMap<String, Object> colshop_collect = new HashMap<>(3);
                colshop_collect.put("shopId", shopId);
                colshop_collect.put("followType", 1);
                colshop_collect.put("actionName", "go_follow");
                colshop_collect.put("adContent", adContent);
                WDUT.trackClickEvent("collect_shop_col_cancel", colshop_collect);
                break;
            // RecentShop cards follow through followShop by shopId, FollowUserModel cards through
            // followUser by the feed's userId.
            case ShopAction.COLLECT:
                if (shopCard instanceof RecentShop) {
                    // 关注
                    followShop(context, shopCard, shopId, callback);
                } else if (shopCard instanceof FollowUserModel) {
                    // 关注用户
                    followUser(shopCard, ((FollowUserModel) shopCard).feed.userId, callback);
                }
                HashMap<String, Object> colshop_collect1 = new HashMap<>(3);
                colshop_collect1.put("shopId", shopId);
                colshop_collect1.put("followType", 0);//加入关注
                colshop_collect1.put("actionName", "go_follow");
                colshop_collect1.put("adContent", adContent);
                WDUT.trackClickEvent("collect_shop_col_cancel", colshop_collect1);
                break;
            // Special attention is sent by shopId for any card type, without the instanceof split
            // used by the follow cases.
            case ShopAction.SPECIAL_COLLECT:
                setSpecialAttention(shopCard, shopId, callback);
                HashMap<String, Object> colshop_focus = new HashMap<>(3);
                colshop_focus.put("shopId", shopId);
                //0-开启 1-取消
                colshop_focus.put("focusType", 0);
                colshop_focus.put("actionName", "special_go_follow");
                colshop_focus.put("adContent", adContent);
                WDUT.trackClickEvent("colshop_focus", colshop_focus);
                break;
            case ShopAction.UN_SPECIAL_COLLECT:
                unsetSpecialAttention(shopCard, shopId, callback);
                if (shopCard instanceof RecentShop) {
                    // adTag is "0" when the card's tag is null or empty and "1" otherwise.
                    String adTag = TextUtils.isEmpty(((RecentShop) shopCard).tag) ? "0" : "1";
                    String guideBubbleTrackParam = "0";
                    // bubble becomes "1" only when shopCardType is 1 and the stored flag is true.
                    // The flag defaults to true when nothing has been saved, so a first use with
                    // type 1 yields "1", while type 2 always yields "0".
                    if (shopCardType == 1) {
                        if (FileUtil.loadBoolean(context, "wdb_my_shop_tip_", true)) {
                            guideBubbleTrackParam = "1";
                        }
                    }
                    HashMap<String, Object> colshop_focus1 = new HashMap<>(6);
                    colshop_focus1.put("shopId", shopId);
                    //0-开启 1-取消
                    colshop_focus1.put("focusType", 1);
                    colshop_focus1.put("adContent", adContent);
                    colshop_focus1.put("bubble", guideBubbleTrackParam);
                    colshop_focus1.put("adTag", adTag);
                    colshop_focus1.put("actionName", "special_go_follow");
                    WDUT.trackClickEvent("colshop_focus", colshop_focus1);
                } else if (shopCard instanceof FollowUserModel) {

                }
                break;
            // Shop cards are shielded by their baseShop id under shopId, user cards by feed.userId
            // under authorId; a card of neither type leaves params empty and the request is still
            // sent.
            case ShopAction.FEED_SHIELD:
                //屏蔽TA的动态
                if (shopCard instanceof RecentShop) {
                    params.put("shopId", ((RecentShop) shopCard).baseShop.shopId);
                } else if (shopCard instanceof FollowUserModel) {
                    params.put("authorId", ((FollowUserModel) shopCard).feed.userId);
                }
                shieldUserFeed2(shopCard, params, callback);
                HashMap<String, Object> colshop_block = new HashMap<>(2);
                colshop_block.put("shopId", shopId);
                //0-屏蔽 1-取消屏蔽
                colshop_block.put("blockType", 0);
                WDUT.trackClickEvent("colshop_block", colshop_block);
                break;
            // Builds the same id map as FEED_SHIELD, so shield and unshield of one card send the
            // same key and value.
            case ShopAction.UN_FEED_SHIELD:
                if (shopCard instanceof RecentShop) {
                    params.put("shopId", ((RecentShop) shopCard).baseShop.shopId);
                } else if (shopCard instanceof FollowUserModel) {
                    params.put("authorId", ((FollowUserModel) shopCard).feed.userId);
                }
                unshieldUserFeed(shopCard, params, callback);
                HashMap<String, Object> colshop_block1 = new HashMap<>(2);
                colshop_block1.put("shopId", shopId);
                colshop_block1.put("blockType", 1);
                WDUT.trackClickEvent("colshop_block", colshop_block1);
                break;
        }
    }

    /**
     * Reports success only when the server answers true; false gives a retry toast and no
     * callback.
     */
    private static void setSpecialAttention(final ShopCard shopCard, String shopId,
                                            final ActionCallback actionCallback) {

        SpecialAttentionRequest requestBean = new SpecialAttentionRequest();
        requestBean.shopId = shopId;
        ThorCallback callback = new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus status, Boolean data) {
                onSetSpecialResult(status, data);
            }

            @Override
            public void onFailure(ThorException ex) {
                // Shows the server's description when it has one, else a fixed retry hint.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(ex.getDescription()) ? "开启失败，请重试" : ex.getDescription());
            }

            // On success the toast is shown first and the callback is notified after it.
            public void onSetSpecialResult(ThorStatus status, Boolean data) {
                if (data) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "特别关注成功～");
                    if (actionCallback != null) {
                        actionCallback.onActionDone(shopCard, "设置特别关注");
                    }
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "开启失败，请重试");
                }
            }
        };
        // The request is asynchronous, so this method returns before any toast or callback runs.
        ThorManager.getInstance().getService(AresService.class)
                .specialAttention(requestBean, callback);
    }

    private static void unsetSpecialAttention(final ShopCard shopCard, String shopId,
                                              final ActionCallback actionCallback) {

        SpecialAttentionRequest requestBean = new SpecialAttentionRequest();
        requestBean.shopId = shopId;
        ThorCallback callback = new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus status, Boolean data) {
                onUnsetSpecialResult(status, data);

            }

            @Override
            public void onFailure(ThorException ex) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(ex.getDescription()) ? "取消失败，请重试" : ex.getDescription());
            }

            // Here the callback runs before the toast, the reverse of the order in
            // onSetSpecialResult.
            public void onUnsetSpecialResult(ThorStatus status, Boolean data) {
                if (data) {
                    if (actionCallback != null) {
                        actionCallback.onActionDone(shopCard, "取消特别关注");
                    }
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "已取消特别关注～");
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消失败，请重试");
                }
            }
        };
        ThorManager.getInstance().getService(AresService.class)
                .cancelSpecialAttention(requestBean, callback);
    }

    /**
     * 屏蔽用户动态
     */
    private static void shieldUserFeed2(final ShopCard shopCard, Map<String, String> params,
                                        final ActionCallback actionCallback) {

        // Success needs a non-null bean whose success flag is true; anything else, including an
        // empty body, gives the retry toast.
        ThorCallback<ShielduserFeedBean> callback = new ThorCallback<ShielduserFeedBean>() {
            @Override
            public void onSuccess(ThorStatus status, ShielduserFeedBean data) {
                onShieldResult(status, data);
            }

            @Override
            public void onFailure(ThorException ex) {
                // Passes the exception description straight to the toast, with no fallback text as
                // in the special-attention handlers.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), ex.getDescription());

            }

            public void onShieldResult(ThorStatus status, ShielduserFeedBean data) {
                if (data != null && data.success) {
                    if (actionCallback != null) {
                        actionCallback.onActionDone(shopCard, "屏蔽TA的动态");
                    }
                    ToastManager
                            .appDefaultToast(Globals.getApplication(), "屏蔽成功");
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "屏蔽动态失败，请重试");
                }
            }
        };
        // params is sent as given, so it must already hold shopId or authorId from
        // handleShopAction.
        ThorManager.getInstance().getService(AresService.class)
                .shieldUserFeed(params, callback);
    }

    /**
     * 取消屏蔽用户动态
     */
    private static void unshieldUserFeed(final ShopCard shopCard, Map<String, String> params,
                                         final ActionCallback actionCallback) {

        ThorCallback<ShielduserFeedBean> callback = new ThorCallback<ShielduserFeedBean>() {
            @Override
            public void onSuccess(ThorStatus status, ShielduserFeedBean data) {
                onUnshieldResult(status, data);
            }

            @Override
            public void onFailure(ThorException ex) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), ex.getDescription());
            }

            public void onUnshieldResult(ThorStatus status, ShielduserFeedBean data) {
                // Same success rule as onShieldResult: a non-null bean with its success flag set.
                if (data != null && data.success) {
                    if (actionCallback != null) {
                        actionCallback.onActionDone(shopCard, "取消屏蔽TA的动态");
                    }
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "已取消屏蔽");
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消屏蔽动态失败，请重试");
                }
            }
        };

        // Takes the same params map shape as shieldUserFeed2; only the service method and the
        // toast texts differ.
        ThorManager.getInstance().getService(AresService.class)
                .unShieldUserFeed(params, callback);
    }

    /**
     * 关注店铺
     */
    public static void followShop(Context context, final ShopCard shopCard,
                                  final String shopId, final ActionCallback callback) {
        // Only shopId is set on the request bean.
        UpdateShopToClassifyRequest requestBean = new UpdateShopToClassifyRequest();
        requestBean.shopId = shopId;
        // Shop follow goes through SyveVanControlCenter, not through AresService like the
        // other actions.
        SyveVanControlCenter.getInstance()
                .collectShop(requestBean, new ThorCallback<MoveClassifyResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, MoveClassifyResponse data) {
                        onFollowShopResult(status, data);
                    }

                    @Override
                    public void onFailure(ThorException ex) {
                        // Failure shows a fixed text; the exception description is not used.
                        ToastManager.appDefaultToast(Globals.getApplication(), "关注失败");
                    }

                    public void onFollowShopResult(ThorStatus status,
                                                   MoveClassifyResponse data) {
                        // When the success flag is false nothing happens: no toast and no
                        // callback. Success also shows no toast here, unlike unfollowShop.
                        if (data.success) {
                            if (callback != null) {
                                callback.onActionDone(shopCard, "关注");
                            }
                        }
                    }
                });
    }

    /**
     * 取消关注店铺
     */
    private static void unfollowShop(final ShopCard shopCard,String shopId, final ActionCallback callback) {
        // Unfollowing a shop needs only the id, with no request bean.
        SyveVanControlCenter.getInstance().cancelSyveVan(shopId, new ThorCallback<SimpleResponse>() {
            @Override
            public void onSuccess(ThorStatus status, SimpleResponse data) {
                onUnfollowShopResult(status, data);
            }

            @Override
            public void onFailure(ThorException ex) {
                String errorMsg = "取消关注失败";
                ToastManager.appDefaultToast(Globals.getApplication(), errorMsg);
            }

            public void onUnfollowShopResult(ThorStatus status, SimpleResponse data) {
                // The toast comes before the callback, and a false flag gives a failure toast
                // instead.
                if (data.success) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "取消关注成功");
                    if (callback != null) {
                        callback.onActionDone(shopCard, "取消关注");
                    }
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), "取消关注失败");
                }
            }
        });
    }

    private static void followUser(final ShopCard shopCard, String userId, final ActionCallback callback) {
        // The followed user's id goes under the followedUser key.
        Map<String, String> params = new HashMap<>(1);
        params.put("followedUser", userId);
        // Raw ThorCallback, so data arrives as Object and is cast to JSONObject; the response must
        // therefore parse to that type.
        ThorCallback thorCallback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object data) {
                onFollowResult(status, (JSONObject) data);

            }

            @Override
            public void onFailure(ThorException ex) {
                // The exception itself is handed to the toast helper rather than a description
                // string.
                ToastManager.appDefaultToast(Globals.getApplication(), ex);
            }

            public void onFollowResult(ThorStatus status, JSONObject data) {
                if (data == null) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "关注失败");
                    return;
                }
                // getBoolean yields null when the key is missing. Null and false both count as
                // failure, so a body without a success field shows the failure toast.
                Boolean success = data.getBoolean("success");
                if (success != null && success) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "关注成功");
                    if (callback != null) {
                        callback.onActionDone(shopCard, "关注");
                    }
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), "关注失败");
                }
            }
        };
        ThorManager.getInstance().getService(AresService.class).collectUser(params, thorCallback);
    }


    private static void unfollowUser(final ShopCard shopCard, String userId,
                                     final ActionCallback callback) {

        // Same request body as followUser; only the service call and the texts differ.
        Map<String, String> params = new HashMap<>(2);
        params.put("followedUser", userId);
        ThorCallback thorCallback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object data) {
                onUnfollowResult(status, (JSONObject) data);
            }

            @Override
            public void onFailure(ThorException ex) {
                ToastManager.appDefaultToast(Globals.getApplication(), ex);
            }

            public void onUnfollowResult(ThorStatus status, JSONObject data) {
                if (data == null) {
                    // A null body shows the app-wide configured request error hint instead of the
                    // fixed failure text used by followUser.
                    ToastManager.appDefaultToast(Globals.getApplication(), EmptyViewConfig.getConfig().requestErrorHint);
                    return;
                }
                Boolean success = data.getBoolean("success");
                if (success != null && success) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "已取消关注");
                    if (callback != null) {
                        callback.onActionDone(shopCard, "取消关注");
                    }
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), "取消关注失败");
                }
            }
        };
        ThorManager.getInstance().getService(AresService.class).unCollectUser(params, thorCallback);
    }

}
