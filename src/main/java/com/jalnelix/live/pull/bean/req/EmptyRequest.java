/*
 * Empty request body for calls that need no parameters beyond those of BaseRequest.
 */
package com.jalnelix.live.pull.bean.req;

import com.jalnelix.vap.android.BaseRequest;

public class EmptyRequest extends BaseRequest {
}
