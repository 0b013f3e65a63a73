/*
 * A coupon message body that keeps the coupon ID, content and URL as detail attributes, and
 * reports fixed media type, show type and summary.
 */
package com.fenvolin.lib.im.body;

import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.Map;

/**
 * 优惠券消息
 */
public class CouponMsgBody extends AbsMsgBody {

    private static final String COUPON_ID = "couponID";
    private static final String COUPON_CONTENT = "couponContent";
    private static final String COUPON_URL = "couponUrl";
    public CouponMsgBody(){

    }

    public CouponMsgBody(Map<String, Object> userData, String msgBody, Map<String, Object> detailAttributes) {
        // No extra attributes are given; they stay null until something adds one.
        super(userData,msgBody, detailAttributes,null);
    }

    @Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_COUPON.getValue();
    }

    @Override
    public int getShowType() {
        return 6;
    }

    @Override
    public String getSummary() {
        // Always this fixed text, whatever the body holds.
        return "[优惠券]";
    }

    /**
     * 设置优惠券id
     */
    public void setCouponID(String couponID){
        addAttributeToDetail(COUPON_ID,couponID);
    }

    /**
     * 设置优惠券链接
     */
    public void setCouponUrl(String couponUrl){
        addAttributeToDetail(COUPON_URL,couponUrl);
    }

    public void setCouponContent(String couponContent){
        addAttributeToDetail(COUPON_CONTENT,couponContent);
    }


    /**
     * 获取优惠券id
     */
    public String getCouponID(){
        // Returns null when the ID was never set.
        return getStrAttributeFromDetail(COUPON_ID);
    }

    /**
     * 获取优惠券链接
     */
    public String getCouponUrl(){
        return getStrAttributeFromDetail(COUPON_URL);
    }

    public String getCouponContent(){
        return getStrAttributeFromDetail(COUPON_CONTENT);
    }


}
