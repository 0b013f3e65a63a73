package com.fenvolin.qualator.buyer.request.manicure;

import com.fenvolin.qualator.buyer.request.RequestResult;

import java.util.ArrayList;

/**
 * A page of the manicure list; cancelled when its request was cancelled.
 */
public class ManicureListResponse extends RequestResult {

    private ArrayList list;

    public ArrayList getList() {
        return list;
    }

    public void setList(ArrayList list) {
        this.list = list;
    }

    public boolean isCancelled() {
        return isCancel();
    }
}
