/*
 * Singleton that wraps shop follow operations on CommonService: moving a shop into a follow
 * classify, cancelling a follow, and setting or clearing special attention. Each method builds its
 * request and passes an anonymous raw ThorCallback. That callback casts the response and forwards
 * success or failure to the caller's listener when it is not null. Only collectShop adds side
 * effects of its own on success: a toast for an already-followed or failed result, or an optional
 * jump to the group selection page, all before the listener is called. The instance keeps no state
 * between calls.
 */
package com.jalnelix.android.wdb.business.common.group.collect;

import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.SpecialAttentionRequest;
import com.fenvolin.qualator.buyer.request.UpdateCGShopRequest;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.business.tool.AppUtil;

public class SyveVanControlCenter {
    private static final SyveVanControlCenter controlCenter = new SyveVanControlCenter();

    private SyveVanControlCenter() {

    }

    public static SyveVanControlCenter getInstance() {
        return controlCenter;
    }

    /**
     * navigate decides whether a successful, not yet followed result opens the group selection
     * page. The listener's onSuccess runs after every success branch, following any toast or
     * navigation.
     */
    public void collectShop(final UpdateShopToClassifyRequest request, final ThorCallback<MoveClassifyResponse> listener, final boolean navigate) {
        ThorManager.getInstance().getService(CommonService.class).moveShopClassify(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                MoveClassifyResponse moveClassifyResponse = (MoveClassifyResponse) o;
                handleCollectShopResponse(status, moveClassifyResponse);
            }

            @Override
            public void onFailure(ThorException e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            private void handleCollectShopResponse(ThorStatus status, MoveClassifyResponse moveClassifyResponse) {
                // hasCollect is checked before success, so an already-followed shop only gets the
                // toast and never navigates, whatever success holds.
                if (moveClassifyResponse.hasCollect) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "已关注该店铺~");
                } else {
                    if (moveClassifyResponse.success) {
                        if (navigate) {
                            // Builds the query string. With shopId "s1" it becomes
                            // shopId=s1&originalClassifyId=0; with an empty shopId it starts with
                            // &originalClassifyId=0.
                            StringBuilder builder = new StringBuilder();
                            if (!TextUtils.isEmpty(request.shopId)) {
                                builder.append("shopId" + "=" + request.shopId);
                            }
                            if (!TextUtils.isEmpty("0")) {
                                builder.append("&originalClassifyId" + "=" + "0");
                            }
                            // The query follows a question mark on the fixed group selection uri
                            // and is opened through Nav with the application context.
                            Nav.from(AppUtil.getAppContext()).toUri("http://wdb/follow_group_select" + "?" + builder.toString());
                        }
                    } else {
                        // This failure toast takes Globals.getApplication() as its context, while
                        // the already-followed toast takes AppUtil.getAppContext().
                        ToastManager.appDefaultToast(Globals.getApplication(), "关注失败");
                    }
                }
                if (listener != null) {
                    listener.onSuccess(status, moveClassifyResponse);
                }
            }
        });
    }

    public void collectShop(final UpdateShopToClassifyRequest request, final ThorCallback<MoveClassifyResponse> listener) {
        // Defaults navigate to true.
        collectShop(request, listener, true);
    }

    public void cancelSyveVan(final String shopId, final ThorCallback<SimpleResponse> listener) {
        UpdateCGShopRequest request = new UpdateCGShopRequest();
        request.shopId = shopId;
        // Sends the given shopId with type "1" to updateCollectGroupShop; no other request fields
        // are set here.
        request.type = "1";
        ThorManager.getInstance().getService(CommonService.class).updateCollectGroupShop(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                SimpleResponse response = (SimpleResponse) o;
                handleCancelSyveVanResponse(status, response);
            }

            @Override
            public void onFailure(ThorException e) {
                // Without a listener, a failure is simply dropped.
                if (listener == null) {
                    return;
                }
                listener.onFailure(e);
            }

            private void handleCancelSyveVanResponse(ThorStatus status, SimpleResponse response) {
                if (listener == null) {
                    return;
                }
                listener.onSuccess(status, response);
            }
        });
    }

    /**
     * The listener receives the Boolean response as is, so a null response reaches it as null.
     */
    public void specialFollowShop(final String shopId,final ThorCallback<Boolean> listener) {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;
        ThorCallback<Boolean> thorCallback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                Boolean needRefresh = (Boolean)o;
                handleSpecialFollowResult(status,needRefresh);

            }

            @Override
            public void onFailure(ThorException e) {
                if (listener == null) {
                    return;
                }
                listener.onFailure(e);
            }

            private void handleSpecialFollowResult(ThorStatus status,Boolean needRefresh) {
                if (listener == null) {
                    return;
                }
                listener.onSuccess(status,needRefresh);
            }
        };
        ThorManager.getInstance().getService(CommonService.class).specialAttention(request,thorCallback);
    }

    /**
     * Uses the same SpecialAttentionRequest type as specialFollowShop; only the service method
     * called differs.
     */
    public void cancelSpecialFollowShop(final String shopId,final ThorCallback<Boolean> listener) {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;
        ThorCallback<Boolean> thorCallback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                Boolean needRefresh = (Boolean)o;
                handleCancelSpecialFollowResult(status,needRefresh);

            }

            @Override
            public void onFailure(ThorException e) {
                if (listener == null) {
                    return;
                }
                listener.onFailure(e);
            }

            private void handleCancelSpecialFollowResult(ThorStatus status,Boolean needRefresh) {
                if (listener == null) {
                    return;
                }
                listener.onSuccess(status,needRefresh);
            }
        };
        ThorManager.getInstance().getService(CommonService.class).cancelSpecialAttention(request,thorCallback);
    }
}
