package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.feed.FeedBaseItem;

import java.util.ArrayList;

/**
 * One page of a goods cluster (a category's hot sellers), in the order of the reply.
 */
public class ProductClusterResult {
    public ArrayList<FeedBaseItem> items = new ArrayList<>();
}
