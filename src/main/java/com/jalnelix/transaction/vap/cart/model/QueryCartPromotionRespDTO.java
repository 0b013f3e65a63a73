/*
 * Response body for a cart promotion query, holding the shop's full_cut and full_free promotions
 * as two ShopPromotionModel values. Like the other cart responses here, it extends BaseRequest.
 */
package com.jalnelix.transaction.vap.cart.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;

public class QueryCartPromotionRespDTO extends BaseRequest implements Serializable {
    @JSONField(name = "full_cut")
    public ShopPromotionModel shopFullCut;
    @JSONField(name = "full_free")
    public ShopPromotionModel shopFullFree;

    public ShopPromotionModel getShopFullCut() {
        return shopFullCut;
    }

    public void setShopFullCut(ShopPromotionModel shopFullCut) {
        this.shopFullCut = shopFullCut;
    }

    public ShopPromotionModel getShopFullFree() {
        return shopFullFree;
    }

    public void setShopFullFree(ShopPromotionModel shopFullFree) {
        this.shopFullFree = shopFullFree;
    }
}
