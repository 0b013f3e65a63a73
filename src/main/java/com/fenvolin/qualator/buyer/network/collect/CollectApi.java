package com.fenvolin.qualator.buyer.network.collect;

import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateCGShopRequest;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.b.GatewayCall;
import com.qualator.network.vap.core.BaseVapCallback;

/**
 * Changes to the user's collected shops through the gateway.
 */
public final class CollectApi {
    /**
     * Type of the collected-shop change that removes the shop.
     */
    private static final String TYPE_REMOVE = "1";

    interface Api {
        @ThorApi(name = "my.deleteCollectShop", scope = "ares", version = "1.0")
        void deleteCollectShop(UpdateCGShopRequest request, ThorCallback<SimpleResponse> callback);

        @ThorApi(name = "join.collectGroup", scope = "ares", version = "1.0")
        void moveShopClassify(UpdateShopToClassifyRequest request, ThorCallback<MoveClassifyResponse> callback);
    }

    private static final CollectApi INSTANCE = new CollectApi();

    private CollectApi() {
    }

    public static CollectApi getInstance() {
        return INSTANCE;
    }

    /**
     * Removes the shop from the user's collected shops.
     */
    public void removeCollect(String shopId, ThorCallback<SimpleResponse> callback) {
        UpdateCGShopRequest request = new UpdateCGShopRequest();
        request.shopId = shopId;
        request.type = TYPE_REMOVE;
        ThorManager.getInstance().getService(Api.class).deleteCollectShop(request, callback);
    }

    /**
     * Collects the shop into the group the request names (none: the default group).
     */
    public void updateShopToClassify(UpdateShopToClassifyRequest request, BaseVapCallback<MoveClassifyResponse> callback) {
        ThorManager.getInstance().getService(Api.class).moveShopClassify(request, vap("/ares/join.collectGroup/1.0", callback));
    }

    /**
     * Removes the shop from the user's collected shops, answering a vap callback.
     */
    public void cancelSyveVan(String shopId, BaseVapCallback<SimpleResponse> callback) {
        UpdateCGShopRequest request = new UpdateCGShopRequest();
        request.shopId = shopId;
        request.type = TYPE_REMOVE;
        ThorManager.getInstance().getService(Api.class).deleteCollectShop(request, vap("/ares/my.deleteCollectShop/1.0", callback));
    }

    /** Hands a gateway answer on to a vap callback: the result, or the failure as a status. */
    private static <T> ThorCallback<T> vap(String path, final BaseVapCallback<T> callback) {
        final GatewayCall call = new GatewayCall(path);
        return new ThorCallback<T>() {
            @Override
            public void onSuccess(ThorStatus status, T result) {
                callback.onResponse(call, result);
            }

            @Override
            public void onFailure(ThorException ex) {
                Status status = new Status(ex.getCode(), ex.getMessage(), ex.getDescription());
                status.setSubCode(ex.getSubCode());
                callback.onError(call, status);
            }
        };
    }
}
