/*
 * Records and sends requests that remove products from the user's collection.
 * cancelCollectWithCallback first inserts a pending record with status 0 and finish 0 that holds
 * the product ids as a JSON array. Only when that insert succeeds does it build the server
 * request. Without network the request is queued with BlockRequestManager under
 * CancelCollectCommodityRequestControl. Otherwise it goes to the Ares server with a
 * CancelCommodityRequestCallback that holds this center, the caller's callback and the record, and
 * saveCancelRecord and saveCancelFailure then settle the stored record.
 */
package com.fenvolin.qualator.buyer.network.collect;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.network.blockrequest.BlockRequestManager;
import com.fenvolin.qualator.buyer.network.blockrequest.CancelCollectCommodityRequestControl;
import com.fenvolin.qualator.buyer.provider.CollectCommodityProvider;
import com.fenvolin.qualator.buyer.request.CancelCollectCommodityRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.jalnelix.vap.android.Status;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Description 移除商品 收藏 服务器控制器
 */
public class CancelCommodityCollectCenter extends BaseCollectCenter<CancelCommodityCollectCenter.CancelCommodityCollectParam> {

    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it.
     */
    private static CancelCommodityCollectCenter instance = new CancelCommodityCollectCenter();

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    private CancelCommodityCollectCenter() {
    }

    public static CancelCommodityCollectCenter getInstance() {
        return CancelCommodityCollectCenter.instance;
    }

    @Override
    protected void execute(final CancelCommodityCollectParam param) {
        // The boolean from cancelCollect is dropped here, so a failed local insert is not reported
        // through this path.
        this.cancelCollect(param);
    }

    // 根据返回码删除记录，或标记为已结束
    public void saveCancelRecord(final CollectCommodityRecordBean record) {
        // A code of 0 removes the record outright; any other code keeps the row and marks it
        // settled.
        if(0 == record.code) {
            CollectCommodityProvider.delete(record);
            return;
        }
        // Status moves from the pending 0 written by cancelCollectWithCallback to 1, and finish 1
        // marks the attempt as done, so the row is kept rather than deleted.
        record.status = 1;
        record.finish = 1;
        CollectCommodityProvider.update(record);
    }

    public void saveCancelFailure(final Status status, final CollectCommodityRecordBean record) {
        // Ends in the same state as a non-zero code in saveCancelRecord: status 1, finish 1, row
        // kept.
        record.status = 1;
        record.finish = 1;
        CollectCommodityProvider.update(record);
    }

    public boolean cancelCollect(final CancelCommodityCollectParam param) {

        return this.cancelCollectWithCallback(param, null);
    }

    public boolean cancelCollectWithCallback(final CancelCommodityCollectParam param, final CancelCommodityCollectCallback collectCallback) {
        // The id list is serialized once for storage; for example, ids a and b are stored as
        // ["a","b"].
        JSONArray jsArray = new JSONArray(param.productIds);
        CollectCommodityRecordBean record = new CollectCommodityRecordBean();
        record.productId = jsArray.toString();
        record.userId = AccountStore.getUserId(AppUtil.getAppContext());
        record.reqId = param.reqId;
        record.status = 0;
        record.finish = 0;
        record.systemTime = System.currentTimeMillis();

        CancelCollectCommodityRequest request = new CancelCollectCommodityRequest();

        // The record must exist before any request is sent, so a failed insert sends nothing and
        // the method returns false.
        boolean result = CollectCommodityProvider.insert(record);
        if(result) {
            List<String> listData = new ArrayList<>();
            // With a null or empty list no item ids are set on the request, though the record has
            // already been inserted.
            if(param.productIds != null && param.productIds.size() > 0) {
                Iterator<String> iterator = param.productIds.iterator();

                while(iterator.hasNext()) {
                    String item = iterator.next();
                    listData.add(item);
                }
                request.setItemId(listData);
            }

            request.setBaseRequestParams(param.reqId, "");
            if(!AppUtil.hasNetWork(AppUtil.getAppContext())) {
                // 无网络时暂存请求
                BlockRequestManager.getInstance().addRequest(CancelCollectCommodityRequestControl.class, request);
                if(collectCallback != null) {
                    // When offline, the caller is told at once with a null record instead of a
                    // server result, and the stored record stays pending at status 0, finish 0.
                    collectCallback.onResult((CollectCommodityRecordBean)null);
                }
            } else {
                VapService.getAresServer().cancelCollectItem(request, new CancelCommodityRequestCallback(this, collectCallback, record));
            }
        }

        // True only means the local record was stored; the network outcome arrives later through
        // the request callback.
        return result;
    }

    public static final class CancelCommodityCollectParam implements Serializable {
        public String reqId;
        public List<String> productIds;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    public interface CancelCommodityCollectCallback {
        boolean preverified = preverify();

        static boolean preverify() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            return true;
        }

        void onResult(CollectCommodityRecordBean record);

        void onError(Status status);
    }
}
