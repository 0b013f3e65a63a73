/*
 * Records and sends requests that remove a shop from the user's collection. cancelCollect inserts
 * a pending record with status 0 and finish 0 for the shop and app ids, and builds a
 * CollectShopRequest only after a successful insert. When offline the request is queued with
 * BlockRequestManager under CancelCollectShopRequestControl. When online it goes to
 * cancelCollectShop with a CancelShopRequestCallback that holds this center and the record, and
 * saveCancelFailure marks the record finished with status 1.
 */
package com.fenvolin.qualator.buyer.network.collect;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.model.shop.CollectShopRecordBean;
import com.fenvolin.qualator.buyer.network.blockrequest.BlockRequestManager;
import com.fenvolin.qualator.buyer.network.blockrequest.CancelCollectShopRequestControl;
import com.fenvolin.qualator.buyer.provider.CollectShopProvider;
import com.fenvolin.qualator.buyer.request.CollectShopRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.jalnelix.vap.android.Status;

import java.io.Serializable;

public class CancelSyveVanCenter extends BaseCollectCenter<CancelSyveVanCenter.CancelSyveVanParam> {


    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it.
     */
    private static CancelSyveVanCenter instance = new CancelSyveVanCenter();

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }


    private CancelSyveVanCenter() {
    }

    public static CancelSyveVanCenter getInstance() {
        return CancelSyveVanCenter.instance;
    }

    @Override
    protected void execute(final CancelSyveVanParam param) {
        // The boolean result of cancelCollect is dropped on this path.
        this.cancelCollect(param);
    }

    private void saveCancelRecord(final CollectShopRecordBean record) {
        // A record without hasFavorite is deleted; one that still has it is kept through
        // saveCancelFailure, which receives a fresh Status.
        if (!record.hasFavorite) {
            CollectShopProvider.delete(record);
        } else {
            saveCancelFailure(new Status(), record);
        }
    }

    final void saveCancelFailure(final Status status, final CollectShopRecordBean record) {
        // Status 1 with finish 1 leaves the row stored and settled, in place of the pending 0/0
        // written by cancelCollect.
        record.status = 1;
        record.finish = 1;
        CollectShopProvider.update(record);
    }


    public boolean cancelCollect(final CancelSyveVanParam param) {
        CollectShopRecordBean record = new CollectShopRecordBean();
        record.shopId = param.shopId;
        record.appId = param.appId;
        record.userId = AccountStore.getUserId(AppUtil.getAppContext());
        record.reqId = param.reqId;
        record.status = 0;
        record.finish = 0;
        record.systemTime = System.currentTimeMillis();
        // The request is built only after this insert succeeds, so the record always exists before
        // anything is sent or queued.
        boolean result = CollectShopProvider.insert(record);

        if(result) {
            // This is the same request type SyveVanControlCenter sends to collect a shop; here
            // only the server call and the queue control class differ.
            CollectShopRequest request = new CollectShopRequest();
            request.setShopId(param.shopId);
            request.setBaseRequestParams(param.reqId, "");
            if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
                // 无网络时暂存请求
                BlockRequestManager.getInstance().addRequest(CancelCollectShopRequestControl.class, request);
            } else {
                VapService.getAresServer().cancelCollectShop(request, new CancelShopRequestCallback(this, record));
            }
        }

        // True only means the local record was stored, not that the server accepted the cancel.
        return result;
    }

    public static final class CancelSyveVanParam implements Serializable {
        public String shopId;
        public String appId;
        public String reqId;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

}
