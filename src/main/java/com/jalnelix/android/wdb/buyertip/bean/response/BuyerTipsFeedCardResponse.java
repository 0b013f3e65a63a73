package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * One page of buyer tip cards.
 */
public class BuyerTipsFeedCardResponse implements Serializable {
    public List<BuyerTipsFeedCardBean> buyerExperienceCards;
}
