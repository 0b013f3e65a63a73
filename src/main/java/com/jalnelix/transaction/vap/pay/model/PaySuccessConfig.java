package com.jalnelix.transaction.vap.pay.model;

public class PaySuccessConfig implements java.io.Serializable {
}
