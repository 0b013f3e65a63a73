package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * One page of tips of a home tag.
 */
public class BuyerTipsHomeListResponse implements Serializable {
    public List<BuyerTipsRecommendBean> recExperienceList;
    public boolean hasNext;
}
