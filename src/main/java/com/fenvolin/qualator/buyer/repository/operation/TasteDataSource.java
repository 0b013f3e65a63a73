package com.fenvolin.qualator.buyer.repository.operation;

import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteBean;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * The free tasting's dishes, a page at a time (ares operation.getFreeFoodTasteList); once cancelled,
 * the answer of the running request is dropped.
 */
public class TasteDataSource {

    private ThorCallback<FreeFoodTasteBean> pending;

    public void getTasteList(String themeId, int page, int limit, final ThorCallback<FreeFoodTasteBean> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("themeId", themeId);
        request.put("page", String.valueOf(page));
        request.put("limit", String.valueOf(limit));
        synchronized (this) {
            pending = callback;
        }
        ThorManager.getInstance().getService(AresService.class).getFreeFoodTasteList(request, new ThorCallback<FreeFoodTasteBean>() {
            @Override
            public void onSuccess(ThorStatus status, FreeFoodTasteBean result) {
                if (release(callback)) {
                    callback.onSuccess(status, result);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (release(callback)) {
                    callback.onFailure(e);
                }
            }
        });
    }

    public synchronized void cancel() {
        pending = null;
    }

    private synchronized boolean release(ThorCallback<FreeFoodTasteBean> callback) {
        if (pending != callback) {
            return false;
        }
        pending = null;
        return true;
    }
}
