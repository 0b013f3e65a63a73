/*
 * Holds a count and a favorite flag, with hasFavorite starting false.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

public class ActionResponse {

    public long number;

    public boolean hasFavorite = false;
}
