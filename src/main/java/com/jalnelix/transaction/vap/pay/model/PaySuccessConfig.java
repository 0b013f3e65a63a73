package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;

/**
 * How the pay success page is laid out (new or old style).
 */
public class PaySuccessConfig implements Serializable {
    public boolean newStyle;
}
