/*
 * Holds one success flag as the whole result of the update.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

public class UpdateCollectGroupRsp {
    public boolean success;
}
