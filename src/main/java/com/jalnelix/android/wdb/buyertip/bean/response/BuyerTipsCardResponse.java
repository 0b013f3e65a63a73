package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;

/**
 * The detail card of one buyer tip.
 */
public class BuyerTipsCardResponse implements Serializable {
    public BuyerTipsFeedCardBean buyerExperienceCard;
}
