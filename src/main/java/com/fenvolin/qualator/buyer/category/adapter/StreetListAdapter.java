package com.fenvolin.qualator.buyer.category.adapter;

import android.view.View;

import com.fenvolin.qualator.buyer.category.bean.response.RecStreet;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The streets recommended at the top of a category tab.
 */
public class StreetListAdapter extends CategoryRowAdapter<RecStreet> {
    private final int categoryType;

    public StreetListAdapter(List<RecStreet> streets, int categoryType) {
        super(streets);
        this.categoryType = categoryType;
    }

    @Override
    protected String imageOf(RecStreet item) {
        return item.getStreetLogo();
    }

    @Override
    protected String titleOf(RecStreet item) {
        return item.getStreetName();
    }

    @Override
    protected String descOf(RecStreet item) {
        return item.getShopCount() + "家店 · " + (item.getStreetDesc() == null ? "" : item.getStreetDesc());
    }

    @Override
    protected String linkOf(RecStreet item) {
        return item.getLinkUrl();
    }

    @Override
    protected void onRowClick(View view, RecStreet item) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(categoryType));
        params.put("streetName", "" + item.getStreetName());
        WDUT.commitClickEvent("category_street", params);
        super.onRowClick(view, item);
    }
}
