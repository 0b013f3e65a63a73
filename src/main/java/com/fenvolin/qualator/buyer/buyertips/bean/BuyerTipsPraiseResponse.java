/*
 * Serializable response whose single flag reports whether the praise succeeded.
 */
package com.fenvolin.qualator.buyer.buyertips.bean;

import java.io.Serializable;

public class BuyerTipsPraiseResponse implements Serializable {

    // 是否成功
    public boolean result;
}
