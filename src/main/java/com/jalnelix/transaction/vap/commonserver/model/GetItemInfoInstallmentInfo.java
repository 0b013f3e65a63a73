package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

/**
 * One installment plan: amount a term (cents), terms, fee.
 */
public class GetItemInfoInstallmentInfo implements Serializable {
    public String instalmentId;
    public boolean isSelect;
    public long instalmentAmount;
    public int instalmentNum;
    public Long serviceFee;
    public String promotionLabel;
}
