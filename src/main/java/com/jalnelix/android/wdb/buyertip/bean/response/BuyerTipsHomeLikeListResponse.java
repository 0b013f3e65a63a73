package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeBannerBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeExpBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeTagBean;

import java.io.Serializable;
import java.util.List;

/**
 * The buyer tips home: header picture, tags, banners and one page of the list.
 */
public class BuyerTipsHomeLikeListResponse implements Serializable {
    public String backgroundPic;
    public String jumpUrl;
    public List<BuyerTipsHomeTagBean> contentTagList;
    public List<BuyerTipsHomeBannerBean> bannerList;
    public List<BuyerTipsHomeExpBean> experienceLikeList;
    public long currentTime;
    public int recommendNewCount;
    public boolean isRecommend;
    public boolean hasNext;
}
