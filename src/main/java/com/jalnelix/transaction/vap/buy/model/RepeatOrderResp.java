/*
 * Holds a single repeat flag that is false unless JSON sets it.
 */
package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

public class RepeatOrderResp implements Serializable {
    public boolean repeat;
}
