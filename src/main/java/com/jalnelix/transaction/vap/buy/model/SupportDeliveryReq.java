package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request: does the shop deliver to this address?
 */
public class SupportDeliveryReq implements Serializable {
    public String shopId;
    public AddressDTO addressDTO;
    public static class AddressDTO implements Serializable {
        public int province;
        public int city;
        public int area;
        public int town;
        public String street;
        public String lng;
        public String lat;
    }
}
