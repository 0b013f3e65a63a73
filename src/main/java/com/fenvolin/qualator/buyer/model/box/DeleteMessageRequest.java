/*
 * Request type that adds a shopId field to BaseRequest.
 */
package com.fenvolin.qualator.buyer.model.box;

import com.jalnelix.vap.android.BaseRequest;

public class DeleteMessageRequest extends BaseRequest {

    public String shopId;
}
