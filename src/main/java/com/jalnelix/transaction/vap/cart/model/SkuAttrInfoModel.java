package com.jalnelix.transaction.vap.cart.model;

import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoInstallment;
import java.io.Serializable;
import java.util.List;

/**
 * A sku with the attribute values that make it.
 */
public class SkuAttrInfoModel implements Serializable {
    public SkuModel skuInfo;
    public List<String> attrIds;
    public GetItemInfoInstallment instalmentInfo;
    public GetItemInfoInstallment pointInstalmentInfo;
    public SkuModel getSkuInfo() {
        return skuInfo;
    }
    public List<String> getAttrIds() {
        return attrIds;
    }
}
