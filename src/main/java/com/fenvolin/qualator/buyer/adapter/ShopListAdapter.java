package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The shop list of the service-shop and shopping-area pages, loaded page by page (the first page
 * is 1). Shop adapters of a kind (fast food...) override newView and bindView; this one shows each
 * shop as one line of text.
 */
public class ShopListAdapter extends ListItemAdapter {
    private static final int FIRST_PAGE = 1;
    private int page = FIRST_PAGE;

    public ShopListAdapter() {
    }

    public ShopListAdapter(Context context) {
    }

    public int getPage() {
        return page;
    }

    public void increasePage() {
        page++;
    }

    public void resetPage() {
        page = FIRST_PAGE;
    }

    public void clearData() {
        clear();
    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    protected void bindView(int position, View view, Object item) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(item));
    }
}
