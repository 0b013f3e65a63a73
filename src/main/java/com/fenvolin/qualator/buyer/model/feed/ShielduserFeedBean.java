/*
 * Response holding one success flag, false by default.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

public class ShielduserFeedBean implements Serializable {
    public boolean success;
}
