package com.fenvolin.payment.model;

import java.util.ArrayList;

/**
 * The password-free limits offered to the buyer, in yuan.
 */
public class PwdFreeDetail {
    public ArrayList<Integer> amounts;
    public int defaultAmount;
    public int currentAmount;
}
