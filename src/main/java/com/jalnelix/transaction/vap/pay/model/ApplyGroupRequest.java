package com.jalnelix.transaction.vap.pay.model;

public class ApplyGroupRequest implements java.io.Serializable {
}
