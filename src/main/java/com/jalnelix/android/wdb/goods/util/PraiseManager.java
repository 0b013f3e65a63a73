/*
 * Sends like and unlike requests for an item through the GoodsThorApi service, forwards results to
 * the caller's callback, and shows toasts on failure. The two methods mirror each other and differ
 * only in request type, service call and toast text. The single instance is created eagerly when
 * the class loads.
 */
package com.jalnelix.android.wdb.goods.util;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.goods.bean.request.GoodsCancelPraiseParam;
import com.jalnelix.android.wdb.goods.bean.request.GoodsPraiseParam;
import com.jalnelix.android.wdb.goods.bean.response.GoodsPraiseResponse;

import melrelor.api2.GoodsThorApi;

/**
 * 点赞/取消点赞管理器
 */

public class PraiseManager {
    private static PraiseManager instance = new PraiseManager();

    public static PraiseManager getInstance() {
        return instance;
    }

    private PraiseManager() {

    }
    /**
     * onSuccess runs for every server reply, including a null one or one whose result is false. In
     * that case the caller still gets onSuccess and must check response.result itself, while a
     * failure toast is shown.
     */
    public void praise(String itemId, final ThorCallback<GoodsPraiseResponse> callback) {
        final GoodsPraiseParam param = new GoodsPraiseParam();
        param.setId(itemId);
        ThorManager.getInstance().getService(GoodsThorApi.class).praiseGoods(param, new ThorCallback<GoodsPraiseResponse>(){

            @Override
            public void onSuccess(ThorStatus thorStatus, GoodsPraiseResponse response) {
                // With a null callback this returns before the result check, so no failure toast
                // appears for a false result.
                if (callback == null) {
                    return;
                }

                if (response != null && response.result) {
                    callback.onSuccess(thorStatus, response);
                } else {
                    callback.onSuccess(thorStatus, response);
                    ToastManager.appDefaultToast(Globals.getApplication(), "点赞失败");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // Request failures always toast the exception, even when there is no callback.
                ToastManager.appDefaultToast(Globals.getApplication(), e);
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Same flow as praise, sent to the cancel endpoint and with its own failure text.
     */
    public void cancelPraise(String itemId, final ThorCallback<GoodsPraiseResponse> callback) {
        final GoodsCancelPraiseParam param = new GoodsCancelPraiseParam();
        param.setId(itemId);
        ThorManager.getInstance().getService(GoodsThorApi.class).cancelGoodsPraise(param, new ThorCallback<GoodsPraiseResponse>(){

            @Override
            public void onSuccess(ThorStatus thorStatus, GoodsPraiseResponse response) {
                if (callback == null) {
                    return;
                }

                if (response != null && response.result) {
                    callback.onSuccess(thorStatus, response);
                } else {
                    callback.onSuccess(thorStatus, response);
                    ToastManager.appDefaultToast(Globals.getApplication(), "取消点赞失败");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(Globals.getApplication(), e);
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }
}
