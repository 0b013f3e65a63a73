package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Charge one paid click on a promoted tip.
 */
public class DeductCpcRequest implements Serializable {
    public String adsk;
}
