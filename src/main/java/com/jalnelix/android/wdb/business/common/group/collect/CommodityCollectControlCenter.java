/*
 * Singleton that sends collect and cancel-collect requests for commodities through the Thor
 * CommonService and passes the outcome back. Each call builds its request from a
 * CommodityCollectParam and hands it to the service with an anonymous callback. That callback
 * casts the response to CollectCommodityRecordBean and forwards success or failure to the caller's
 * ThorCallback when one is given. After a success it posts a CommodityCollectEvent on the
 * "goods_collect" channel through WDMessager. Collecting sends only the first product id, while
 * cancelling sends all of them; the instance keeps no state between calls.
 */
package com.jalnelix.android.wdb.business.common.group.collect;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.group.collect.bean.CancelCollectCommodityRequest;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.request.CollectCommodityRequest;
import com.jalnelix.android.wdb.business.common.group.collect.bean.CommodityCollectEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommodityCollectControlCenter {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final CommodityCollectControlCenter controlCenter = new CommodityCollectControlCenter();

    private CommodityCollectControlCenter() {

    }

    public static CommodityCollectControlCenter getInstance() {
        return controlCenter;
    }

    public void collectCommodity(CommodityCollectParam param, final ThorCallback<CollectCommodityRecordBean> listener) {
        CollectCommodityRequest request = new CollectCommodityRequest();
        // Only the first id is sent and any later ids are ignored; with a null or empty list the
        // request goes out with no item id set.
        if (param.productIds != null && param.productIds.size() > 0) {
            request.setItemId(param.productIds.get(0));
        }
        // The inner callback is raw, so the response arrives as Object and is cast; a response of
        // another type would throw ClassCastException inside onSuccess.
        ThorManager.getInstance().getService(CommonService.class).collectItem(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                CollectCommodityRecordBean collectCommodityRecordBean = (CollectCommodityRecordBean) o;
                handleCollectSuccess(status, collectCommodityRecordBean);
            }

            @Override
            public void onFailure(ThorException e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            private void handleCollectSuccess(ThorStatus status, CollectCommodityRecordBean collectCommodityRecordBean) {
                if (listener != null) {
                    listener.onSuccess(status, collectCommodityRecordBean);
                }
                // Posted after the caller's onSuccess has run; on collect the event sets only
                // collected and carries no ids.
                CommodityCollectEvent collectEvent = new CommodityCollectEvent();
                collectEvent.collected = true;
                WDMessager.getInstance().post("goods_collect", collectEvent);
            }
        });
    }

    public void cancelCollectItem(final CommodityCollectParam param, ThorCallback<CollectCommodityRecordBean> callback) {
        // Defaults postEvent to true, so a successful cancel posts the goods_collect event.
        cancelCollectItem(param, callback, true);
    }

    public void cancelCollectItem(final CommodityCollectParam param, final ThorCallback<CollectCommodityRecordBean> listener, final boolean postEvent) {
        CancelCollectCommodityRequest request = new CancelCollectCommodityRequest();
        if (param.productIds != null && param.productIds.size() > 0) {

            // Copies the ids into a new list, so the request does not hold the caller's list
            // object.
            List<String> tempList = new ArrayList<>();
            for (String pid : param.productIds) {
                tempList.add(pid);
            }
            request.setItemId(tempList);
        }

        ThorManager.getInstance().getService(CommonService.class).cancelCollectItem(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                CollectCommodityRecordBean collectCommodityRecordBean = (CollectCommodityRecordBean) o;
                handleCancelCollectSuccess(status, collectCommodityRecordBean);
            }

            @Override
            public void onFailure(ThorException e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            private void handleCancelCollectSuccess(ThorStatus status, CollectCommodityRecordBean collectCommodityRecordBean) {
                if (listener != null) {
                    listener.onSuccess(status, collectCommodityRecordBean);
                }
                //取消收藏后发送通知
                if (postEvent) {
                    CommodityCollectEvent collectEvent = new CommodityCollectEvent();
                    collectEvent.collected = false;
                    // The event carries the caller's own list, not the copy sent in the request,
                    // so later changes to param.productIds show up in the event.
                    collectEvent.ids = param.productIds;
                    WDMessager.getInstance().post("goods_collect", collectEvent);
                }
            }
        });
    }


    /**
     * Input for both operations: collect reads only the first element, while cancel sends every
     * element.
     */
    public static class CommodityCollectParam implements Serializable {
        public List<String> productIds;
    }

}
