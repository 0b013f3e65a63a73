package com.fenvolin.qualator.buyer.activity.lifeservice.coffee;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenvolin.qualator.buyer.model.coffee.CoffeeBrand;

/**
 * A tap on a brand that can be ordered now hands it back to the opening page as "brand" and
 * closes the list; the others are greyed out and do nothing.
 */
final class BrandClickListener implements AdapterView.OnItemClickListener {
    private final CoffeeBrandListActivity activity;

    BrandClickListener(CoffeeBrandListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof CoffeeBrand && ((CoffeeBrand) item).available) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("brand", (CoffeeBrand) item));
            activity.finish();
        }
    }
}
