package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.AdapterView;

import com.fenvolin.qualator.buyer.model.manicure.ManicureAddition;

/**
 * The manicure detail's grid of additions: a tapped addition becomes the selected one, is shown
 * selected, and the price and duration are recounted with it.
 */
class OrderPayClickHandler implements AdapterView.OnItemClickListener {

    private final ManicureProductActivity activity;

    OrderPayClickHandler(ManicureProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ManicureAddition item = activity.gridAdapter.getItem(position);
        activity.selectedItem = item;
        activity.gridAdapter.setSelectedId(item.getId());
        activity.updatePrice();
    }
}
