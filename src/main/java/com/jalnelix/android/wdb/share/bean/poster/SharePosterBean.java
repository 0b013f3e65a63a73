/*
 * Base type for share poster data: postType holds one of the int style constants declared here and
 * desc holds the poster text, while each template model extends it and adds its own typed content
 * field.
 */
package com.jalnelix.android.wdb.share.bean.poster;

import java.io.Serializable;

public class SharePosterBean implements Serializable {

    /**
     * int:默认0 普通分享样式 100. 长截图样式
     */
    public static final int SHARE_POST_DEFAULT = 0x00;
    /**
     * Its value is 100, which keeps it apart from the template values 1 to 11, so a screenshot
     * post never collides with a template style.
     */
    public static final int SHARE_POST_SHOT = 0x64;

    /**
     * int:海报样式
     */
    public static final int SHARE_POST_TEMPLATE_ONE = 0x01;
    public static final int SHARE_POST_TEMPLATE_TWO = 0x02;
    public static final int SHARE_POST_TEMPLATE_THREE = 0x03;

    public static final int SHARE_POST_TEMPLATE_GOODS = 0x04;
    public static final int SHARE_POST_TEMPLATE_SHOP = 0x05;

    public static final int SHARE_POST_TEMPLATE_FEED_IMG = 0x06;
    public static final int SHARE_POST_TEMPLATE_CIRCLE = 0x07;
    public static final int SHARE_POST_TEMPLATE_USER = 0x08;
    public static final int SHARE_POST_TEMPLATE_TALK = 0x09;
    public static final int SHARE_POST_TEMPLATE_MAGAZINE = 0x0A;
    public static final int SHARE_POST_TEMPLATE_NFC_GOODS = 0x0B;

    /**
     * 模板分享类型
     */
    public int postType;

    /**
     * 海报描述
     */
    public String desc;

}
