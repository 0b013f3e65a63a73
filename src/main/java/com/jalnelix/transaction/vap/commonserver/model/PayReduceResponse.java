package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

/**
 * The random reduction a payment won, with the picture and the share texts for it.
 */
public class PayReduceResponse implements Serializable {
    public String imgUrl;
    public String shareAlertImgUrl;
    public String shareTitle;
    public String shareContent;
    public String shareIconUrl;
    public String shareUrl;
}
