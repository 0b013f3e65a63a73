package com.jalnelix.android.wdb.shop.thor;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.shop.request.CancelFollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.request.FetchShopCouponRequest;
import com.jalnelix.android.wdb.shop.request.FollowUserInfoRequest;

import melrelor.service3.ShopThorApi;

/**
 * Sends a shop request to the shop API that takes its type, handing the result to a
 * ShopThorCallback.
 */
public class ShopThorClient {

    private static final ShopThorClient INSTANCE = new ShopThorClient();

    public static ShopThorClient getInstance() {
        return INSTANCE;
    }

    public void request(Object request, ShopThorCallback callback) {
        execute(request, callback);
    }

    /** @throws IllegalArgumentException when no shop API takes the request's type */
    public void execute(Object request, ShopThorCallback callback) {
        ShopThorApi api = ThorServices.getShopService();
        if (request instanceof FollowUserInfoRequest) {
            api.collectUser((FollowUserInfoRequest) request, adapt(callback));
        } else if (request instanceof CancelFollowUserInfoRequest) {
            api.cancelFollowUser((CancelFollowUserInfoRequest) request, adapt(callback));
        } else if (request instanceof FetchShopCouponRequest) {
            api.fetchShopCoupon((FetchShopCouponRequest) request, adapt(callback));
        } else {
            throw new IllegalArgumentException("No shop API takes " + (request == null ? "null" : request.getClass().getName()));
        }
    }

    private static <T> ThorCallback<T> adapt(final ShopThorCallback callback) {
        return new ThorCallback<T>() {
            @Override
            public void onSuccess(ThorStatus status, T result) {
                if (callback != null) {
                    callback.onThorSuccess(status, result);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (callback != null) {
                    callback.onThorFailure(e);
                }
            }
        };
    }
}
