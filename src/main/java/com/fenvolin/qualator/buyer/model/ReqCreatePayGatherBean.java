/*
 * Request with a numeric type, a price kept as text, and a note.
 */
package com.fenvolin.qualator.buyer.model;

import com.jalnelix.vap.android.BaseRequest;

public class ReqCreatePayGatherBean extends BaseRequest {

    public int type;
    public String price;
    public String note;

}
