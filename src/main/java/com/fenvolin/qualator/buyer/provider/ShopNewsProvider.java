package com.fenvolin.qualator.buyer.provider;

import com.fenvolin.qualator.buyer.model.ShopNewsFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the shop news' last first page, kept while the app runs so that a page coming back shows them
 * before its request answers.
 */
public class ShopNewsProvider {
    private static final List<ShopNewsFeed> FIRST_PAGE = new ArrayList<>();

    public List<ShopNewsFeed> getFirstPage() {
        synchronized (FIRST_PAGE) {
            return new ArrayList<>(FIRST_PAGE);
        }
    }

    public void putFirstPage(List<? extends ShopNewsFeed> rows) {
        synchronized (FIRST_PAGE) {
            FIRST_PAGE.clear();
            FIRST_PAGE.addAll(rows);
        }
    }
}
