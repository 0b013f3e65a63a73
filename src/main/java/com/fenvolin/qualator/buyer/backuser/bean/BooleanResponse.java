/*
 * Holds a single boolean result for replies that carry only one flag.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

public class BooleanResponse implements Serializable {
    public boolean result;
}
