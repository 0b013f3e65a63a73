package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * An installment plan of a pay option.
 */
public class ConfirmOrderRespInstallmentInfo implements Serializable {
    public String installmentId;
    public int selected;
    public String instalmentAmount;
    public int installmentNum;
    public String promotion_label;
}
