/*
 * Cart query response: purchasable and invalid items, shops and other shops, recommendations, a
 * top tip and a coupon-page link, plus client-side flags.
 */
package com.jalnelix.transaction.vap.cart.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.transaction.vap.njord.GetRecommendByServiceResponse;

import java.io.Serializable;
import java.util.List;

public class QueryCartProxyRespDTO2 implements Serializable {


    public List<PurchaseItem> purchaseItems;
    public List<ShopItemModel2> shops;

    public List<ItemCartModel2> invalidItems;

    public int reduceItemsNum;

    public String topTip;

    public OtherShops otherShops;

    /**
     * Fields with serialize = false, such as recommendItemList, showPro and isExpireFold, are not
     * written out; showPro and isExpireFold start as true.
     */
    @JSONField(serialize = false)
    public List<RecommendItemModel> recommendItemList;
    public List<GetRecommendByServiceResponse.ItemInfo> itemInfoList;

    /*是否展示已选商品，无效商品标题，清除按钮*/
    @JSONField(serialize = false)
    public boolean showPro = true;

    @JSONField(serialize = false)
    public boolean          isExpireFold = true;//是否折叠失效商品
    /*券中心跳转链接*/
    public String cashCouponPage;

}
