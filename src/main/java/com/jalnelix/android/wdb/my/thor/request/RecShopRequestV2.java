package com.jalnelix.android.wdb.my.thor.request;

import java.io.Serializable;

/**
 * A page of recommended shops (or users) for a list tab; source names the recommending scene.
 */
public class RecShopRequestV2 implements Serializable {
    public int page;
    public int limit;
    public String type;
    public String source;
}
