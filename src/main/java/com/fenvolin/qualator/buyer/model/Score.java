/*
 * Plain holder for a reduce flag, cost and total counts, the getJiFenUrl string and a whitelist
 * flag, with no logic of its own.
 */
package com.fenvolin.qualator.buyer.model;

import com.android.internal.util.Predicate;

public class Score {
    /**
     *是否开启减免积分
     */
    public boolean needReduce;
    public int cost;
    public int total;
    public String getJiFenUrl;
    public boolean inWhiteList;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
