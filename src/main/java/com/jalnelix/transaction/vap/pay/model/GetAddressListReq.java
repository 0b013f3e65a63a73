package com.jalnelix.transaction.vap.pay.model;

public class GetAddressListReq implements java.io.Serializable {
}
