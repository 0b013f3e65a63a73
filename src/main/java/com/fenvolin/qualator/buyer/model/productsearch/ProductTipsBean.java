/*
 * Product entry whose tips list is static, so every instance reads, replaces and clears one shared
 * list.
 */
package com.fenvolin.qualator.buyer.model.productsearch;

import java.util.ArrayList;
import java.util.List;

public class ProductTipsBean extends BaseProductBeen {

    private static List<String> mTipsData = new ArrayList<String>();

    public void setmTipsData(List<String> mTipsData) {
        ProductTipsBean.mTipsData = mTipsData;
    }

    public List<String> getmTipsData() {
        return mTipsData;
    }

    /**
     * Empties the shared list in place, and any code holding a reference to that list sees the
     * change.
     */
    public void clear(){
        mTipsData.clear();
    }
}
