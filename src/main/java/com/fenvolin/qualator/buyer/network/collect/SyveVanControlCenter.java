/*
 * Records and sends requests that add a shop to the user's collection, following the same steps as
 * CancelSyveVanCenter but with the status values swapped. collect inserts a record with status 1
 * and finish 0. Only if the insert succeeds does it queue the CollectShopRequest under
 * CollectShopRequestControl when offline, or send it through collectShop with a
 * SyveVanRequestCallback. saveCollectFailure writes status 0 and finish 1.
 */
package com.fenvolin.qualator.buyer.network.collect;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.model.shop.CollectShopRecordBean;
import com.fenvolin.qualator.buyer.network.blockrequest.BlockRequestManager;
import com.fenvolin.qualator.buyer.network.blockrequest.CollectShopRequestControl;
import com.fenvolin.qualator.buyer.provider.CollectShopProvider;
import com.fenvolin.qualator.buyer.request.CollectShopRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.jalnelix.vap.android.Status;

import java.io.Serializable;

public class SyveVanControlCenter extends BaseCollectCenter {


    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it.
     */
    private static SyveVanControlCenter instance = new SyveVanControlCenter();

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }


    private SyveVanControlCenter() {
    }

    public static SyveVanControlCenter getInstance() {
        return instance;
    }

    @Override
    protected void execute(Serializable serializable) {
        // Because BaseCollectCenter is extended raw here, the parameter arrives as Serializable
        // and is cast; any other type throws ClassCastException.
        SyveVanParam param = (SyveVanParam) serializable;
        runCollect(param);
    }

    protected void runCollect(final SyveVanParam param) {
        this.collect(param);
    }

    private void saveCollectRecord(final CollectShopRecordBean record) {
        // With hasFavorite set the row is deleted; otherwise it is kept through
        // saveCollectFailure, which receives a fresh Status.
        if (record.hasFavorite){
            CollectShopProvider.delete(record);
        }else{
            saveCollectFailure(new Status(),record);
        }
    }

    final void saveCollectFailure(final Status status, final CollectShopRecordBean record) {
        // Status drops back from the 1 written by collect to 0, and finish 1 marks the attempt as
        // done; for example, a record inserted as 1/0 ends as 0/1.
        record.status = 0;
        record.finish = 1;
        CollectShopProvider.update(record);
    }

    public boolean collect(final SyveVanParam param) {
        CollectShopRecordBean record = new CollectShopRecordBean();
        record.shopId = param.shopId;
        record.appId = param.appId;
        record.userId = AccountStore.getUserId(AppUtil.getAppContext());
        record.reqId = param.reqId;
        // Status 1 is written before the server answers, and finish 0 marks the record as not yet
        // settled.
        record.status = 1;
        record.finish = 0;
        record.systemTime = System.currentTimeMillis();
        boolean result = CollectShopProvider.insert(record);

        if(result) {
            CollectShopRequest request = new CollectShopRequest();
            request.setShopId(param.shopId);
            request.setBaseRequestParams(param.reqId, "");
            if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
                // 无网络时暂存请求
                BlockRequestManager.getInstance().addRequest(CollectShopRequestControl.class, request);
            } else {
                VapService.getAresServer().collectShop(request, new SyveVanRequestCallback(this, record));
            }
        }

        // True only means the local record was stored; the server result is handled by the request
        // callback.
        return result;
    }

    public static class SyveVanParam implements Serializable {
        /**
         * shopId and appId default to empty strings so they are non-null when unset, while reqId
         * starts as null.
         */
        public String shopId = "";
        public String appId = "";
        public String reqId;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

}
