/*
 * Pairs the full threshold and the reduce amount strings of one full-reduction rule.
 */
package com.fenvolin.qualator.buyer.model.shop;

import java.io.Serializable;

public class PromotionBean implements Serializable{
    public String reduce;
    public String full;
}
