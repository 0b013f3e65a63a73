package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * The quick pay offer of the order page.
 */
public class QuickPay implements Serializable {
    public String title;
    public int open;
}
