package com.jalnelix.transaction.vap.pay.model;

public class ApplyJoin implements java.io.Serializable {
}
