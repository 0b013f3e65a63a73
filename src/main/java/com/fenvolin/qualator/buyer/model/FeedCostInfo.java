package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * What posting to an aggregation feed costs: whether it needs score, how much, how much the user
 * has, and where to get more.
 */
public class FeedCostInfo implements Serializable {
    public boolean needScore;
    public int costScore;
    public int userScore;
    public String buyUrl;
}
