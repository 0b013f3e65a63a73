/*
 * Base for feed entries; dataType holds one of the three type constants below.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

public class BuyerTipsFeedBase {
    public static final int NORMAL_TYPE = 0;
    public static final int AD_TYPE = 1;
    public static final int TAG_TYPE = 2;

    public int dataType; //0 正常数据类型； 1 广告数据类型

}
