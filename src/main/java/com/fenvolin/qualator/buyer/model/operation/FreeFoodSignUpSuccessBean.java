package com.fenvolin.qualator.buyer.model.operation;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;

import java.util.List;

/**
 * @package com.fenvolin.qualator.buyer.model.operation
 * @description 分享信息
 */
public class FreeFoodSignUpSuccessBean {

    public String userId; // 报名转发者id
    public String shopId;	// 店铺id
    /**
     * Epoch milliseconds in a primitive long, so an unset value reads 0.
     */
    public long date;	// 开始时间 毫秒时间戳
    public String pic;	// 分享的图片url
    public String htmlUrl; // 分享出去的url
    public String sharePic; // 分享出去的图片

    public String sellerId;	// 商ID
    public String shopName; // 店铺名称
    public String shopLogo;	// 店铺logo
    public boolean isFollow; // 是否已经关注过此店铺（false代表未关注，true表示已关注）
	/**
	 * Null until assigned, so callers must check before iterating.
	 */
	public List<WeiShopCommodityBean> commodities; // 可0元购商品

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
