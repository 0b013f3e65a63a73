package com.jalnelix.transaction.vap.pay.model;

public class GetAddressListResponse implements java.io.Serializable {
}
