/*
 * Request that names a group and a shop by string ids, with a type code and a shop note.
 */
package com.fenvolin.qualator.buyer.model;

import com.jalnelix.vap.android.BaseRequest;

public class ReqUpdateCollectGroupShop  extends BaseRequest {

    public int type;

    public String groupId;

    public String shopId;

    public String shopNote;
}
