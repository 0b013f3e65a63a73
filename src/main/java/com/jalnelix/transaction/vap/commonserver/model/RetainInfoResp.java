package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

/**
 * What the page shows to keep a buyer who leaves before paying.
 */
public class RetainInfoResp implements Serializable {
    public int strategyType;
    public String titleText;
    public String itemTitle;
    public String imgHead;
    public String leftText;
    public String middleText;
    public String rightText;
}
