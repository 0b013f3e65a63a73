package com.fenvolin.qualator.buyer.model.pay;

import java.io.Serializable;

/**
 * The receiver of a paid order, as the pay result page shows it.
 */
public class PayInfoResult implements Serializable {
    public String receiverName;
    public String receiverPhone;
    public String receiverAddress;
}
