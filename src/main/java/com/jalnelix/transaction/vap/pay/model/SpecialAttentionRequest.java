package com.jalnelix.transaction.vap.pay.model;

public class SpecialAttentionRequest implements java.io.Serializable {
}
