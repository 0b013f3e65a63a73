/*
 * Response holding only the text descriptions of a shop's full-cut and full-free promotions, under
 * the full_cut_description and full_free_description keys. Unlike QueryCartPromotionRespDTO, it
 * carries no amounts or flags.
 */
package com.jalnelix.transaction.vap.cart.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;

public class QueryShopPromotionRespDTO extends BaseRequest implements Serializable {
    @JSONField(name = "full_cut_description")
    String fullCutDescription;
    @JSONField(name = "full_free_description")
    String fullFreeDescription;

    public String getFullCutDescription() {
        return fullCutDescription;
    }

    public void setFullCutDescription(String fullCutDescription) {
        this.fullCutDescription = fullCutDescription;
    }

    public String getFullFreeDescription() {
        return fullFreeDescription;
    }

    public void setFullFreeDescription(String fullFreeDescription) {
        this.fullFreeDescription = fullFreeDescription;
    }

}
