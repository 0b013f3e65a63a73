package com.fenvolin.qualator.buyer.adapter.search;

import android.content.Context;

import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an SPU's page: the SPU itself first, then the shops that sell it, as the goods search
 * results draw them.
 */
public class SpuResultAdapter extends SearchResultAdapter {

    public SpuResultAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        setItemClickListener(listener);
    }

    /** The first page: its rows replace those shown. */
    public void clearAndAppend(List<SearchItem> rows) {
        setNewData(rows == null ? new ArrayList<SearchItem>() : new ArrayList<>(rows));
    }

    /** A further page, after the rows shown. */
    public void append(List<SearchItem> rows) {
        if (rows != null) {
            addData(rows);
        }
    }
}
