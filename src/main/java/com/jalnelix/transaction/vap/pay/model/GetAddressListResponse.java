package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;
import java.util.List;

/**
 * A shop's pick-up addresses.
 */
public class GetAddressListResponse implements Serializable {
    public List<AddressDetail> shopAddressDetailRespDTOList;
    public static class AddressDetail implements Serializable {
        public String id;
        public String name;
        public String address_str;
        public String distance;
        public Business business;
    }

    /**
     * When a pick-up point is open: its days and its hours.
     */
    public static class Business implements Serializable {
        public String business_date_ch;
        public String business_time;
    }
}
