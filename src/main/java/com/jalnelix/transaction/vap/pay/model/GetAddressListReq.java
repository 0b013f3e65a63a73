package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;

/**
 * Request of a shop's pick-up addresses near a place.
 */
public class GetAddressListReq implements Serializable {
    public int page_num;
    public int page_size;
    public int type;
    public String seller_id;
    public String latitude;
    public String longitude;
    public String name_like;
}
