package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * One voucher code of a virtual order and its state.
 */
public class Encode implements Serializable {
    public String code;
    public int status;
    public String statusDesc;
}
