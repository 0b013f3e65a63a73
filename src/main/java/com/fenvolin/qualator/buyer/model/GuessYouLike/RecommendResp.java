package com.fenvolin.qualator.buyer.model.GuessYouLike;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this also needs every RecommendItemModel in items to be Serializable.
 */
public class RecommendResp implements Serializable {
    public boolean lastPage;

    public List<RecommendItemModel> items;

    public List<RecommendItemModel> getItems() {
        return items;
    }

    public void setItems(List<RecommendItemModel> items) {
        this.items = items;
    }
}
