package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.feed.FeedBaseItem;

import java.util.ArrayList;

/**
 * One page of a local theme's goods, in the order of the reply.
 */
public class ThemeItemsResponse {
    public ArrayList<FeedBaseItem> items = new ArrayList<>();
}
