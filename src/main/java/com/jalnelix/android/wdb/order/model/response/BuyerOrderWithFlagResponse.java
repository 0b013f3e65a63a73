package com.jalnelix.android.wdb.order.model.response;

import com.jalnelix.android.wdb.order.model.CommodityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the buyer's orders, whether it is the last one, and the id to continue from.
 */
public class BuyerOrderWithFlagResponse extends CommodityItem {
    private List<BuyerOrderResponse> listRespDTOList = new ArrayList<>();
    private boolean lastPage;
    private String statusOrderId;

    public List<BuyerOrderResponse> getListRespDTOList() {
        return listRespDTOList;
    }

    public void setListRespDTOList(List<BuyerOrderResponse> listRespDTOList) {
        this.listRespDTOList = listRespDTOList;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public String getStatusOrderId() {
        return statusOrderId;
    }

    public void setStatusOrderId(String statusOrderId) {
        this.statusOrderId = statusOrderId;
    }
}
