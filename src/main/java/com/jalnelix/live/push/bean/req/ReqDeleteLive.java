/*
 * Request that names the live to delete by its integer id.
 */
package com.jalnelix.live.push.bean.req;

import com.jalnelix.vap.android.BaseRequest;

public class ReqDeleteLive extends BaseRequest {

    public int id;
}
