package com.fenvolin.qualator.buyer.network.collect;

import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateCGShopRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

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
}
