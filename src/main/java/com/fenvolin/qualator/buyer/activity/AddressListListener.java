package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenvolin.qualator.buyer.model.address.PoiAddress;

/**
 * A tap on a place of the older place picker hands it back to the opener as "selected_poi" and
 * closes the picker.
 */
public class AddressListListener implements AdapterView.OnItemClickListener {

    private final Activity picker;

    public AddressListListener(Activity picker) {
        this.picker = picker;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof PoiAddress) {
            Intent intent = new Intent();
            intent.putExtra("selected_poi", (PoiAddress) item);
            picker.setResult(Activity.RESULT_OK, intent);
            picker.finish();
        }
    }
}
