/*
 * Serializable result holding a vcoin count and the vcoinVmsUrl string.
 */
package com.jalnelix.android.wdb.goods.model.vcoin;

import java.io.Serializable;

public class VCoinMyResult implements Serializable{
    public double myVcoinCount;
    public String vcoinVmsUrl;
}
