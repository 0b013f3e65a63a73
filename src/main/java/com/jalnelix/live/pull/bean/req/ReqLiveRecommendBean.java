/*
 * Request type for recommendations; it adds no fields to BaseRequest.
 */
package com.jalnelix.live.pull.bean.req;

import com.jalnelix.vap.android.BaseRequest;

public class ReqLiveRecommendBean extends BaseRequest {
}
