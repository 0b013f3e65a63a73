package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * The second-hand goods agreement the buyer accepts.
 */
public class SecondRefundAgreementInfo implements Serializable {
    public String secondHandTips;
    public String secondHandName;
    public String secondHandUrl;
}
