/*
 * Serializable vcoin result: success flag plus current and target counts.
 */
package com.jalnelix.android.wdb.goods.model.vcoin;

import java.io.Serializable;

public class VCoinResult implements Serializable{
    public double myVcoinCount;
    public boolean success;
    public double targetVcoinCount;
}
