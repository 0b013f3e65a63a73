package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

/**
 * One banner of the buyer tips home: its picture and the link a tap opens.
 */
public class BuyerTipsHomeBannerBean implements Serializable {
    public String bannerPic;
    public String bannerUrl;
}
