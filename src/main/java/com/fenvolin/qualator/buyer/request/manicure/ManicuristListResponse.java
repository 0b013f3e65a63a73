package com.fenvolin.qualator.buyer.request.manicure;

import java.util.ArrayList;

/**
 * The manicurists that a manicure order can be given to.
 */
public class ManicuristListResponse {

    private ArrayList list;

    public ArrayList getList() {
        return list;
    }

    public void setList(ArrayList list) {
        this.list = list;
    }
}
