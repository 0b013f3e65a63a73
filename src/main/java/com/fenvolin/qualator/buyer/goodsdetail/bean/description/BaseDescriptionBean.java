/*
 * Base for the serializable sections of a goods description. contentType names the section kind
 * using the ten constants below, and each subclass adds the fields for one kind.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.description;

import java.io.Serializable;

public class BaseDescriptionBean implements Serializable {

    //头部商品描述
    public static final int COMMODITY_DESCRIPTION_HEADER = 0;
    //文本图文描述
    public static final int COMMODITY_DESCRIPTION_TXT = 1;
    //图片图文描述
    public static final int COMMODITY_DESCRIPTION_IMG = 2;
    //商品混图描述
    public static final int COMMODITY_DESCRIPTION_GOODS = 3;
    //视频图文段
    public static final int COMMODITY_DESCRIPTION_VIDEO = 4;
    //描述分割线 图标
    public static final int COMMODITY_DESCRIPTION_DIVIDER = 5;
    //买家须知
    public static final int COMMODITY_DESCRIPTION_NOTES = 6;
    //优惠券信息
    public static final int COMMODITY_DESCRIPTION_COUPONS = 7;
    //拼团信息
    public static final int COMMODITY_DESCRIPTION_GROUP = 8;
    //标签信息
    public static final int COMMODITY_DESCRIPTION_TAGS = 9;

    /**
     * Nothing here checks that the value is one of the constants; the no-argument constructor
     * leaves it 0, the header kind.
     */
    public int contentType;
    public String contentTypeDesc;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public BaseDescriptionBean() {

    }

    public BaseDescriptionBean(int contentType) {
        this.contentType = contentType;
    }
}
