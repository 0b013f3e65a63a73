/*
 * Serializable response whose single flag reports whether the privacy change succeeded.
 */
package com.fenvolin.qualator.buyer.buyertips.bean;

import java.io.Serializable;

public class BuyerTipsPrivacyResponse implements Serializable {

    // 是否成功
    public boolean result;
}
