package com.jalnelix.transaction.vap.commonserver.model;

import com.jalnelix.transaction.vap.buy.model.IconData;
import java.io.Serializable;
import java.util.List;

/**
 * An item's installment offer: its plans, and whether it can be opened.
 */
public class GetItemInfoInstallment implements Serializable {
    public String itemId;
    public String itemSkuId;
    public String instalmentDescription;
    public int canOpen;
    public int ispen;
    public String closeReason;
    public boolean instalmentShop;
    public List<IconData> iconList;
    public List<GetItemInfoInstallmentInfo> instalmentList;
}
