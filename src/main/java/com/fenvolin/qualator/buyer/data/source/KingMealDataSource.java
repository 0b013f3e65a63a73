package com.fenvolin.qualator.buyer.data.source;

import com.fenvolin.qualator.buyer.model.operation.KingMealIsEnrollResult;
import com.fenvolin.qualator.buyer.model.operation.KingMealItem;
import com.fenvolin.qualator.buyer.model.operation.KingMealListResult;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The king-meal album's requests (ares operation.getOverloadMealList and operation.kingMealIsEnroll),
 * each under its page's tag: once the tag is cancelled, the answers of its requests are dropped.
 */
public class KingMealDataSource {

    private final Map<String, List<ThorCallback<?>>> pending = new HashMap<>();

    public void getKingMealList(String tag, String themeId, int page, int limit, ThorCallback<KingMealListResult> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("themeId", themeId);
        request.put("page", String.valueOf(page));
        request.put("limit", String.valueOf(limit));
        ThorManager.getInstance().getService(AresService.class).getKingMealList(request, track(tag, callback));
    }

    public void checkEnroll(String tag, String themeId, KingMealItem item, ThorCallback<KingMealIsEnrollResult> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("themeId", themeId);
        request.put("kingMealId", item.kingMealId);
        request.put("shopId", item.shopId);
        ThorManager.getInstance().getService(AresService.class).kingMealIsEnroll(request, track(tag, callback));
    }

    public synchronized void cancel(String tag) {
        pending.remove(tag);
    }

    private synchronized <T> ThorCallback<T> track(final String tag, final ThorCallback<T> callback) {
        List<ThorCallback<?>> callbacks = pending.get(tag);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            pending.put(tag, callbacks);
        }
        callbacks.add(callback);
        return new ThorCallback<T>() {
            @Override
            public void onSuccess(ThorStatus status, T result) {
                if (release(tag, callback)) {
                    callback.onSuccess(status, result);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (release(tag, callback)) {
                    callback.onFailure(e);
                }
            }
        };
    }

    private synchronized boolean release(String tag, ThorCallback<?> callback) {
        List<ThorCallback<?>> callbacks = pending.get(tag);
        return callbacks != null && callbacks.remove(callback);
    }
}
