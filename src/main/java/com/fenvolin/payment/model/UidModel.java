package com.fenvolin.payment.model;

/**
 * The buyer's id at the cashier server.
 */
public class UidModel {
    public String id;
}
