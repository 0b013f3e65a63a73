package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a group's grid outside a cell's text picks that cell, as a tap on the text does.
 */
class AreaGroupItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchFilterAreaFragmentNew.AreaListAdapter list;

    AreaGroupItemClickListener(SearchFilterAreaFragmentNew.AreaListAdapter list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View label = view.findViewById(com.fenvolin.qualator.buyer.R.id.gridview_text);
        if (label != null) {
            label.performClick();
        }
        list.notifyDataSetChanged();
    }
}
