package com.fenvolin.qualator.buyer.adapter;

import android.content.Intent;
import android.view.View;

import com.fenvolin.qualator.buyer.activity.ManicureProductActivity;
import com.fenvolin.qualator.buyer.model.manicure.BeautyServiceItem;

/**
 * A manicure cell's tap: opens that manicure's detail page (activity/ManicureProductActivity),
 * handing it the item as "manicure_product".
 */
class ManicureItemClickListener implements View.OnClickListener {

    private final ManicureAdapter adapter;
    private final BeautyServiceItem entry;

    ManicureItemClickListener(ManicureAdapter adapter, BeautyServiceItem entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, ManicureProductActivity.class);
        intent.putExtra("manicure_product", entry);
        adapter.context.startActivity(intent);
    }
}
