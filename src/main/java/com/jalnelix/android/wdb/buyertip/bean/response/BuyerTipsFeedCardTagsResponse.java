package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Cards of one tag, with the tag's banner and buy count.
 */
public class BuyerTipsFeedCardTagsResponse implements Serializable {
    public String tagName;
    public String tagBannerPic;
    public long totalBuyNum;
    public List<BuyerTipsTagBean> buyerExperienceCards;
}
