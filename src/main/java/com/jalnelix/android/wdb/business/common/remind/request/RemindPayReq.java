package com.jalnelix.android.wdb.business.common.remind.request;

import java.io.Serializable;

/** Asks for the buyer's order waiting for payment, of one seller when sellerId is set. */
public class RemindPayReq implements Serializable {
    public String sellerId;
}
