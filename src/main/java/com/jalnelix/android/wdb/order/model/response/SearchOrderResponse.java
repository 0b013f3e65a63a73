package com.jalnelix.android.wdb.order.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the orders matching a search, and the sort list to send for the next page.
 */
public class SearchOrderResponse implements Serializable {
    private List<BuyerOrderResponse> listRespDTOList = new ArrayList<>();
    private List<String> sortList;

    public List<BuyerOrderResponse> getListRespDTOList() {
        return listRespDTOList;
    }

    public void setListRespDTOList(List<BuyerOrderResponse> listRespDTOList) {
        this.listRespDTOList = listRespDTOList;
    }

    public List<String> getSortList() {
        return sortList;
    }

    public void setSortList(List<String> sortList) {
        this.sortList = sortList;
    }
}
