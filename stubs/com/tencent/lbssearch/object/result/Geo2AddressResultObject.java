// Stand-in for the Tencent search SDK's Geo2AddressResultObject (com.tencent.lbssearch), not served: the address found for a point.
package com.tencent.lbssearch.object.result;

public class Geo2AddressResultObject {
    public ReverseAddressResult result = new ReverseAddressResult();

    public static class ReverseAddressResult {
        public String address;
        public AdInfo ad_info = new AdInfo();
    }

    public static class AdInfo {
        public String nation;
        public String province;
        public String city;
        public String district;
    }
}
