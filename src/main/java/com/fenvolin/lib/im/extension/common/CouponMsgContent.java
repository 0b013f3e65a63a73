package com.fenvolin.lib.im.extension.common;

import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.Map;

/**
 * 优惠券消息内容：the coupon link kept in the detail attributes, as CouponMsgBody stores it; show type 6.
 */
public class CouponMsgContent extends AbsMsgContent {

    private static final String COUPON_URL = "couponUrl";

    public CouponMsgContent() {
    }

    public CouponMsgContent(String content, Map<String, Object> detailAttributes) {
        super(content, detailAttributes);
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
        return "[优惠券]";
    }

    public String getCouponUrl() {
        return getStrAttributeFromDetail(COUPON_URL);
    }
}
