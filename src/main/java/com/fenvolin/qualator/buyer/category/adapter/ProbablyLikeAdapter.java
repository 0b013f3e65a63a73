package com.fenvolin.qualator.buyer.category.adapter;

import com.fenvolin.qualator.buyer.category.bean.response.CategoryInfoResponse;

import java.util.List;

/**
 * Streets the buyer probably likes, on the recommend tab; the data comes after the section is
 * placed.
 */
public class ProbablyLikeAdapter extends CategoryRowAdapter<CategoryInfoResponse.ProbablyLike> {

    public ProbablyLikeAdapter() {
        super(null);
    }

    public void setData(List<CategoryInfoResponse.ProbablyLike> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    protected String imageOf(CategoryInfoResponse.ProbablyLike item) {
        return item.getStreetLogo();
    }

    @Override
    protected String titleOf(CategoryInfoResponse.ProbablyLike item) {
        return item.getStreetName();
    }

    @Override
    protected String descOf(CategoryInfoResponse.ProbablyLike item) {
        return item.getViewCount() + "人看过 · " + (item.getStreetDesc() == null ? "" : item.getStreetDesc());
    }

    @Override
    protected String linkOf(CategoryInfoResponse.ProbablyLike item) {
        return item.getLinkUrl();
    }
}
