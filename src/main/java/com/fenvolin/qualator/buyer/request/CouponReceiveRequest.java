/*
 * Request model naming a coupon by ID and type, plus the retail shop and the shop that owns the
 * coupon.
 */
package com.fenvolin.qualator.buyer.request;

public class CouponReceiveRequest extends BaseVapRequest {

	public String    retailShopId;//零售店ID
	public String    supplyShopId;//优惠卷所属店铺ID
	public String 	couponId;//优惠卷ID
	public String 	couponType;//优惠卷类型

}
