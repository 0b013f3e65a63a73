package com.fenvolin.qualator.buyer.model.search;

import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the goods of one SPU in the search: the rows and whether more pages follow.
 */
public class ResultSearchSubPageItemDO implements Serializable {
    private ArrayList<SearchItem> searchItems;
    private boolean hasNext;

    public ArrayList<SearchItem> getSearchItems() {
        return searchItems;
    }

    public void setSearchItems(ArrayList<SearchItem> searchItems) {
        this.searchItems = searchItems;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
