/*
 * Empty subclass of BaseRequest that adds no fields or behavior.
 */
package com.fenvolin.qualator.buyer.request;

import com.jalnelix.vap.android.BaseRequest;

public class BaseVapRequest extends BaseRequest {
}
