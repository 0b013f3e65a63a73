/*
 * Result holder that carries a single imId as a long, 0 until set.
 */
package com.fenvolin.qualator.buyer.model;

public class IMResult{
    public long imId;
}
