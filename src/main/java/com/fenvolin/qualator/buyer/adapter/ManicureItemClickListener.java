package com.fenvolin.qualator.buyer.adapter;

import android.content.Intent;
import android.view.View;

import com.fenvolin.qualator.buyer.model.manicure.BeautyServiceItem;

/**
 * A manicure cell's tap: opens that manicure's detail page (activity/ManicureProductActivity,
 * named here as it is not in the build yet), handing it the item as "manicure_product".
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
        Intent intent = new Intent();
        intent.setClassName(adapter.context, "com.fenvolin.qualator.buyer.activity.ManicureProductActivity");
        intent.putExtra("manicure_product", entry);
        adapter.context.startActivity(intent);
    }
}
