package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Tips recommended around the carousel item.
 */
public class BuyerTipsListResponse implements Serializable {
    public List<BuyerTipsRecommendBean> recExperienceList;
}
