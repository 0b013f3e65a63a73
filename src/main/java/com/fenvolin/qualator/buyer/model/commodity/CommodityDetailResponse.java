/*
 * Pairs product detail with shop detail from one response.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.util.Collections;
import java.util.List;

public class CommodityDetailResponse {

    public CommodityDetailBean itemDetail;
    
    public CommodityShopInfoBean shopDetail;

    /**
     * Returns an immutable empty list instead of null when imgDescription is missing. itemDetail
     * itself must be non-null, or this throws.
     */
    public List<String> getImgDetails() {
        List<String> imgDescription = itemDetail.imgDescription;
        if(imgDescription == null) {
            return Collections.emptyList();
        }
        return imgDescription;
    }
}
