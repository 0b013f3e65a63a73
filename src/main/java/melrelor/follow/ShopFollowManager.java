/*
 * Wraps follow, unfollow, feed-shielding, special-follow, similar-shop and promotion requests to
 * the shop service behind one process-wide singleton, and turns each asynchronous result into
 * caller callbacks, toast messages, broadcast events or a dialog. Registered ShopFocusView
 * instances are kept through weak references in one shared list. After a successful follow or
 * unfollow, the code walks that list to push the new state to each view, pruning dead references
 * along the way. Views call registerView to receive these updates and unregisterView to stop.
 */
package melrelor.follow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.jalnelix.android.wdb.business.common.group.collect.bean.SpecialCollectEvent;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.shop.dialog.FocusRecommendedShopDialog;
import com.jalnelix.android.wdb.shop.model.CancelFollowUserResponse;
import com.jalnelix.android.wdb.shop.model.FollowUserResponse;
import com.jalnelix.android.wdb.shop.request.CancelFollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.request.FeedAuthorIdRequest;
import com.jalnelix.android.wdb.shop.request.FollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.request.ShielduserFeedRequest;
import com.jalnelix.android.wdb.shop.request.ShopSimilarReq;
import com.jalnelix.android.wdb.shop.response.BoolSuccessResult;
import com.jalnelix.android.wdb.shop.response.CollectPromotionBean;
import com.jalnelix.android.wdb.shop.response.ShielduserFeedBean;
import com.jalnelix.android.wdb.shop.response.ShopFlagResponse;
import com.jalnelix.android.wdb.shop.response.ShopSimilarResp;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.android.wdb.shop.view.ShopFocusView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import melrelor.service3.ShopThorApi;
import melrelor.shop3.AppContextHolder;

public class ShopFollowManager {
    /**
     * Created when the class loads; the private constructor keeps this the only instance, so every
     * caller shares the same registered-view list.
     */
    private static final ShopFollowManager INSTANCE = new ShopFollowManager();
    /**
     * Weak references let registered views be garbage collected without explicit unregistration;
     * cleared entries are removed later by updateFollowViews and unregisterView.
     */
    private List<WeakReference<ShopFocusView>> shopFocusViews;

    private ShopFollowManager() {
        shopFocusViews = new ArrayList<>();
    }

    public static ShopFollowManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the follow request. On success it first forwards the result to the caller, then marks
     * every live registered view as followed but not special-followed. Failures are only forwarded
     * and leave registered views unchanged. A null callback is accepted.
     */
    public void followUser(final FollowUserInfoRequest request, final BaseShopThorCallback<FollowUserResponse> callback) {
        ThorServices.getShopService().collectUser(request, new BaseShopThorCallback<FollowUserResponse>() {
            @Override
            public void onThorSuccess(ThorStatus thorStatus, FollowUserResponse followUserResponse) {
                if (callback != null) {
                    callback.onThorSuccess(thorStatus, followUserResponse);
                }
                updateFollowViews(false, true);
            }

            @Override
            public void onThorFailure(ThorException e) {
                if (callback != null) {
                    callback.onThorFailure(e);
                }
            }
        });
    }

    /**
     * Sends the same request as followUser, but does not refresh registered views. After
     * forwarding success to the caller, it broadcasts the change through AppContextHolder, using
     * the followed user taken from the request.
     */
    public void followUserAndNotify(final FollowUserInfoRequest request, final BaseShopThorCallback<FollowUserResponse> callback) {
        ThorServices.getShopService().collectUser(request, new BaseShopThorCallback<FollowUserResponse>() {
            @Override
            public void onThorSuccess(ThorStatus thorStatus, FollowUserResponse followUserResponse) {
                if (callback != null) {
                    callback.onThorSuccess(thorStatus, followUserResponse);
                    AppContextHolder.notifyFollowChanged(true, request.getFollowedUser());
                }

            }

            @Override
            public void onThorFailure(ThorException e) {
                if (callback != null) {
                    callback.onThorFailure(e);
                }
            }
        });
    }

    /**
     * Builds a query string from the arguments, skipping an empty shopId, hostUserId or
     * showCoupon, and navigates to the follow-group selection page through Nav. For example,
     * shopId 12, hostUserId u9, follower Ann and an empty showCoupon give
     * follow_group_select?shopId=12&originalClassifyId=u9&title=Ann. Values are appended exactly
     * as given, without URL encoding.
     */
    public void openFollowGroupSelect(Context context, String shopId, String hostUserId, String follower, String showCoupon) {
        StringBuilder suffix = new StringBuilder();
        if (!TextUtils.isEmpty(shopId)) {
            suffix.append("shopId=" + shopId);
        }

        if (!TextUtils.isEmpty(hostUserId)) {
            suffix.append("&originalClassifyId=" + hostUserId);
        }

        TextUtils.isEmpty(follower);

        suffix.append("&title=" + follower);

        if (!TextUtils.isEmpty(showCoupon)) {
            suffix.append("&showCoupon=" + showCoupon);
        }

        Nav.from(context).toUri("http://wdb/follow_group_select?" + suffix.toString());
    }

    /**
     * Builds the cancel request from the given user id and sends it. The caller receives the
     * response first; the response's success flag then decides whether registered views are reset
     * and an unfollow change is broadcast.
     */
    public void unfollowUser(final String followedUser, final BaseShopThorCallback<CancelFollowUserResponse> callback) {
        final CancelFollowUserInfoRequest request = new CancelFollowUserInfoRequest();
        request.setFollowedUser(followedUser);

        ThorServices.getShopService().cancelFollowUser(request, new BaseShopThorCallback<CancelFollowUserResponse>() {
            @Override
            public void onThorSuccess(ThorStatus thorStatus, CancelFollowUserResponse aBoolean) {
                if (callback == null) return;
                callback.onThorSuccess(thorStatus, aBoolean);
                // A response without success still reaches the caller, but no view is updated and
                // nothing is broadcast.
                if (aBoolean.success) {
                    // Both flags are false, so every live registered view shows neither followed
                    // nor special-followed.
                    updateFollowViews(false, false);
                    AppContextHolder.notifyFollowChanged(false, request.getFollowedUser());
                }
            }

            @Override
            public void onThorFailure(ThorException e) {
                if (callback != null) {
                    callback.onThorFailure(e);
                }
            }
        });
    }

    /**
     * Asks the server to stop this shop's updates from appearing in the follow feed and reports
     * the outcome with a toast. The caller's flag object is changed in place, so it must not be
     * null.
     */
    public void shieldFeed(final String shopId, final ShopFlagResponse flagResponse) {
        FeedAuthorIdRequest request = new FeedAuthorIdRequest();
        request.shopId = shopId;
        ThorServices.getShopService().shieldUserFeed(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object aBoolean) {
                // The Thor callback is untyped, so the result is cast here; a response of any
                // other type would throw ClassCastException.
                handleSuccess(status, (BoolSuccessResult) aBoolean);
            }

            public void handleSuccess(ThorStatus status, BoolSuccessResult result) {
                flagResponse.isFollowShield = true;
                if (result != null && result.success) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "屏蔽成功，关注频道将不会继续推送该店动态");
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "屏蔽动态失败，请重试");
                }
            }

            @Override
            public void onFailure(ThorException exception) {
                // Shows the server's error description and falls back to the generic failure text
                // when it is empty.
                ToastManager.appDefaultToast(AppUtil.getAppContext(),
                        TextUtils.isEmpty(exception.getDescription()) ? "屏蔽动态失败，请重试" : exception.getDescription());
            }
        });
    }

    /**
     * Reverses shieldFeed. The flag is cleared only when the server reports success. On success,
     * on an unsuccessful response and on failure alike, the activity's background alpha is set
     * back to 1.0.
     */
    public void unshieldFeed(final String shopId, final Activity activity, final ShopFlagResponse flagResponse) {
        ShielduserFeedRequest request = new ShielduserFeedRequest();
        request.shopId = shopId;
        ThorServices.getShopService().unshieldUserFeed(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object shielduserFeedBean) {
                handleSuccess(status, (ShielduserFeedBean) shielduserFeedBean);
            }

            public void handleSuccess(ThorStatus status, ShielduserFeedBean shielduserFeedBean) {
                if (shielduserFeedBean != null && shielduserFeedBean.success) {
                    flagResponse.isFollowShield = false;
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消成功，可在关注频道看ta的动态");
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消屏蔽动态失败，请重试");
                }
                AppContextHolder.setBackgroundAlpha(1.0f,activity);
            }

            @Override
            public void onFailure(ThorException exception) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getDescription());
                AppContextHolder.setBackgroundAlpha(1.0f,activity);
            }
        });
    }

    /**
     * Result hook for specialFollow and cancelSpecialFollow. For each request, exactly one of the
     * two methods runs, after the toast has been shown.
     */
    public interface SpecialFollowCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 特别关注店铺
     */
    public void specialFollow(final String shopId, final SpecialFollowCallback specialFollowCallback) {
        ThorCallback thorCallback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                handleSuccess(thorStatus, (Boolean) o);
            }

            public void handleSuccess(ThorStatus thorStatus, Boolean specialFollowResultBean) {
                // A null or false result counts as failure, so only an explicit true turns special
                // follow on.
                if (specialFollowResultBean == null || !specialFollowResultBean) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "开启失败，请重试");
                    if (specialFollowCallback != null) {
                        specialFollowCallback.onFailure();
                    }
                    return;
                }
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "设置成功！您将收到本店上新的消息推送！");
                // Posts the shop_special_collect event with an empty id and true, so other
                // listeners on the messager can react. The shop id is not part of the event.
                WDMessager.getInstance().post("shop_special_collect",
                        SpecialCollectEvent.obtainSpecialCollectEvent("", true));
                if (specialFollowCallback != null) {
                    specialFollowCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(ThorException thorException) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(thorException.getDescription()) ? "开启失败，请重试" : thorException.getDescription());
                if (specialFollowCallback != null) {
                    specialFollowCallback.onFailure();
                }
            }
        };

        // SyveVanControlCenter issues the request itself; this method only supplies the shop id
        // and the result handling.
        SyveVanControlCenter.getInstance().specialFollowShop(shopId, thorCallback);
    }

    /**
     * 取消特别关注店铺
     */
    public void cancelSpecialFollow(final String shopId, final SpecialFollowCallback callback) {
        ThorCallback thorCallback = new ThorCallback() {

            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                handleSuccess(thorStatus, (Boolean) o);
            }

            public void handleSuccess(ThorStatus thorStatus, Boolean specialCancelResultBean) {
                // Mirrors specialFollow: only an explicit true counts as success. The event here
                // carries false and is posted before the success toast, whereas specialFollow
                // shows its toast first.
                if (specialCancelResultBean == null || !specialCancelResultBean) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消失败，请重试");
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                WDMessager.getInstance().post("shop_special_collect",
                        SpecialCollectEvent.obtainSpecialCollectEvent("", false));
                ToastManager.appDefaultToast(Globals.getApplication(), "取消成功");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(ThorException thorException) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(thorException.getDescription()) ? "取消失败，请重试" : thorException.getDescription());
                if (callback != null) {
                    callback.onFailure();
                }

            }
        };
        SyveVanControlCenter.getInstance().cancelSpecialFollowShop(shopId, thorCallback);
    }

    /**
     * Fetches shops similar to the given one. Only when the returned list is non-empty does it
     * open FocusRecommendedShopDialog, passing the list, the special-follow flag, the shop id and
     * the user id as Bundle arguments. An empty result or a failure shows nothing.
     */
    public void showRecommendedShops(final String shopId, final Context context, final boolean specialFollow, final String userId) {
        ShopSimilarReq request = new ShopSimilarReq();
        request.shopId = shopId;
        ThorServices.getShopService().getSimilarShops(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object shopSimilarResp) {
                handleSuccess(status, (ShopSimilarResp) shopSimilarResp);
            }

            public void handleSuccess(ThorStatus status, ShopSimilarResp shopSimilarResp) {
                if (shopSimilarResp != null
                        && shopSimilarResp.shopList != null
                        && shopSimilarResp.shopList.size() > 0) {
                    FocusRecommendedShopDialog dailog = new FocusRecommendedShopDialog();
                    Bundle bundle = new Bundle();
                    // The list goes in through putSerializable, so its runtime type must be
                    // serializable for the arguments to survive saving.
                    bundle.putSerializable("shopList", shopSimilarResp.shopList);
                    bundle.putSerializable("specialFocus", specialFollow);
                    bundle.putSerializable("shopId", shopId);
                    bundle.putSerializable("userId", userId);
                    dailog.setArguments(bundle);
                    FocusRecommendedShopDialog.showFragment(dailog, context);
                }
            }

            @Override
            public void onFailure(ThorException exception) {
            }
        });
    }

    /**
     * Requests promotion info for the followed shop, sending the given id under the key shopId. It
     * shows a follow-success message, with the promotion text on a second line when there is one.
     * Nothing is shown for a null result or a failure.
     */
    public void notifyFollowSuccess(String userId) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("shopId", userId);
        ThorManager.getInstance().getService(ShopThorApi.class).collectShopPromotion(map, new ThorCallback() {

            @Override
            public void onSuccess(ThorStatus thorStatus, Object collectPromotionBean) {
                handleSuccess(thorStatus, (CollectPromotionBean) collectPromotionBean);
            }

            public void handleSuccess(ThorStatus thorStatus, CollectPromotionBean collectPromotionBean) {

                if (collectPromotionBean != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("关注成功");
                    if (collectPromotionBean != null && collectPromotionBean.message != null) {
                        builder.append("\n");
                        builder.append(collectPromotionBean.message);
                    }
                    AppContextHolder.showMessage(builder.toString());
                }

            }

            @Override
            public void onFailure(ThorException exception) {
            }
        });
    }

    /**
     * Pushes the given state to each live registered view and drops entries whose view has been
     * collected. Removal goes through the iterator, which is what makes it legal during the walk.
     */
    public void updateFollowViews(boolean specialFollow, boolean followed) {
        Iterator<WeakReference<ShopFocusView>> iterator = shopFocusViews.iterator();
        while (iterator.hasNext()) {
            WeakReference<ShopFocusView> reference = iterator.next();
            if (reference != null && reference.get() != null) {
                reference.get().updateFollowState(specialFollow, followed);
            } else {
                iterator.remove();
            }
        }
    }


    /**
     * Duplicates are not checked, so a view registered twice gets each update twice until both
     * entries are removed.
     */
    public void registerView(ShopFocusView focusView) {
        shopFocusViews.add(new WeakReference<ShopFocusView>(focusView));
    }

    /**
     * Removes the first entry that points at the given view and then stops, pruning cleared
     * entries it passes on the way.
     */
    public void unregisterView(ShopFocusView focusView) {
        Iterator<WeakReference<ShopFocusView>> iterator = shopFocusViews.iterator();
        while (iterator.hasNext()) {
            WeakReference<ShopFocusView> next = iterator.next();
            if (next == null || next.get() == null) {
                iterator.remove();
            }
            if (next.get() == focusView) {
                iterator.remove();
                break;
            }
        }
    }

}
