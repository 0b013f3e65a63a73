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
        public String address;
        public String distance;
        public String businessHour;
    }
}
