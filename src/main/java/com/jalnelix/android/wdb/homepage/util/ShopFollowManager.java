/*
 * Wraps three collect-shop network calls made through ThorApiProvider and forwards each result to
 * an optional outer callback. followShop also reacts to the response itself, with a toast or a
 * jump to the follow-group selection page. updateShopClassify sends the same joinCollectGroup
 * request with no UI of its own. updateCgShop builds its request from a shop id and calls
 * deleteCollectShop. A single eagerly created instance is shared through getInstance.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.homepage.model.MoveClassifyResponse;
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.homepage.request.UpdateCGShopRequest;
import com.jalnelix.android.wdb.homepage.request.UpdateShopToClassifyRequest;
import melrelor.api3.ThorApiProvider;

public class ShopFollowManager {

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final ShopFollowManager INSTANCE = new ShopFollowManager();

    public static ShopFollowManager getInstance() {
        return INSTANCE;
    }

    private ShopFollowManager() {
    }

    /**
     * 关注店铺，已经关注的店铺Toast提醒已关注，未关注的店铺跳转到关注分组界面
     */
    public void followShop(final UpdateShopToClassifyRequest request, final ThorCallback<MoveClassifyResponse> outerCallback) {

        // The outcome is read in order: a null response fails, hasCollect means the shop is
        // already followed, and otherwise success decides between navigating and a failure toast.
        ThorApiProvider.getApi().joinCollectGroup(request, new ThorCallback<MoveClassifyResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, MoveClassifyResponse response) {
                if (response == null) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "关注失败");
                } else {
                    // 已关注
                    if (response.hasCollect) {
                        ToastManager.appDefaultToast(HomeUiUtil.getAppContext(), "已关注该店铺~");
                    } else {
                        if (response.success) {
                            // Builds the query; for example, shopId 123 gives
                            // shopId=123&originalClassifyId=0.
                            StringBuilder builder = new StringBuilder();
                            if (!TextUtils.isEmpty(request.shopId)) {
                                builder.append("shopId=" + request.shopId);
                            }
                            // The literal "0" is never empty, so this branch always runs.
                            if (!TextUtils.isEmpty("0")) {
                                builder.append("&originalClassifyId=0");
                            }
                            Nav.from(HomeUiUtil.getAppContext()).toUri("http://wdb/follow_group_select?" + builder.toString());
                        } else {
                            ToastManager.appDefaultToast(Globals.getApplication(), "关注失败");
                        }
                    }
                }

                // Runs after the UI handling in every success case, including a null response, so
                // callers also get the raw response.
                if (outerCallback != null) {
                    outerCallback.onSuccess(thorStatus, response);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // Failures show no toast here; reporting them is left to the outer callback.
                if (outerCallback != null) {
                    outerCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * 完全由外部来处理成功之后的toast
     */
    public void updateShopClassify(final UpdateShopToClassifyRequest request, final ThorCallback<MoveClassifyResponse> outerCallback) {

        // Sends the same request as followShop but with no toast or navigation, so the caller must
        // handle every outcome.
        ThorApiProvider.getApi().joinCollectGroup(request, new ThorCallback<MoveClassifyResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, MoveClassifyResponse response) {
                if (outerCallback != null) {
                    outerCallback.onSuccess(thorStatus, response);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (outerCallback != null) {
                    outerCallback.onFailure(e);
                }
            }
        });
    }

    public void updateCgShop(String shopId, final ThorCallback<SimpleResponse> outerCallback) {

        UpdateCGShopRequest request = new UpdateCGShopRequest();
        request.shopId = shopId;
        // The type is sent as the fixed string "1"; only the shop id varies per call.
        request.type = "1";
        ThorApiProvider.getApi().deleteCollectShop(request, new ThorCallback<SimpleResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SimpleResponse feedSimpleResponse) {

                // A null outer callback drops the result silently.
                if (outerCallback == null) return;
                outerCallback.onSuccess(thorStatus, feedSimpleResponse);
            }

            @Override
            public void onFailure(ThorException e) {

                if (outerCallback == null) return;
                outerCallback.onFailure(e);
            }
        });
    }


}
