/*
 * Cancels the favorite status of products through one shared instance. cancelCollect copies the
 * caller's product ids into a new CancelCollectCommodityRequest, sends it through ClassifyService
 * and passes the reply to the caller's callback. On success it can also post a "goods_collect"
 * event with collected set to false. Failures reach only the callback.
 */
package com.fenvolin.qualator.buyer.network.collect;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenvolin.qualator.buyer.event.CollectEvent;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.request.CancelCollectCommodityRequest;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 取消商品收藏Center协议
 */
public class CommodityCollectControlCenter {
    /**
     * Created eagerly. The private constructor makes getInstance the only way to obtain it.
     */
    private static final CommodityCollectControlCenter instance = new CommodityCollectControlCenter();

    public static class CommodityCollectParam implements Serializable {
        /**
         * 产品id
         */
        public List<String> productIds;
    }
    private CommodityCollectControlCenter() {}

    public static CommodityCollectControlCenter getInstance() {
        return instance;
    }

    /**
     * @param p
     * @param callback
     * @param postCollectEvent
     */
    public void cancelCollect(final CommodityCollectParam p, final ThorCallback<CollectCommodityRecordBean> callback, final boolean postCollectEvent) {
        CancelCollectCommodityRequest cancelCollectCommodityRequest = new CancelCollectCommodityRequest();
        // With null or empty productIds the request is still sent, only without item ids set.
        if(p.productIds != null && p.productIds.size() > 0) {
            // A fresh list, so the request does not share the caller's list object.
            List<String> items = new ArrayList<String>();
            for(String itemId : p.productIds) {
                items.add(itemId);
            }
            cancelCollectCommodityRequest.setItemId(items);
        }
        ClassifyService.getInstance().cancelCollectItem(cancelCollectCommodityRequest, new ThorCallback<CollectCommodityRecordBean>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable CollectCommodityRecordBean collectCommodityRecordBean) {
                deliverResult(status,collectCommodityRecordBean);
            }

            // Runs the callback before posting the event. A null callback skips only the callback
            // step, not the event.
            public void deliverResult(@NonNull ThorStatus status, @Nullable CollectCommodityRecordBean collectCommodityRecordBean){
                if(callback != null) {
                    callback.onSuccess(status, collectCommodityRecordBean);
                }
                if(postCollectEvent){
                    CollectEvent collectEvent = new CollectEvent();
                    collectEvent.collected = false;
                    // The event carries the caller's own list, not the copy that went into the
                    // request.
                    collectEvent.productIds = p.productIds;
                    WDMessager.getInstance().post("goods_collect",collectEvent);
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                // No event is posted on failure, whatever postCollectEvent says.
                if(callback != null) {
                    callback.onFailure(exception);
                }
            }


        });
    }

}
