/*
 * Holder for a single boolean result, false until set.
 */
package com.fenvolin.qualator.buyer.request;

public class BooleanResult{
    public boolean result;
}
