package com.fenvolin.qualator.buyer.fragment;

import android.view.View;
import android.widget.EditText;

/**
 * The debug coordinates' button on the find page: the typed latitude and longitude are taken as
 * the located place.
 */
class LocationInputListener implements View.OnClickListener {
    private final FindFragment fragment;
    private final EditText latitudeView;
    private final EditText longitudeView;

    LocationInputListener(FindFragment fragment, EditText latitudeView, EditText longitudeView) {
        this.fragment = fragment;
        this.latitudeView = latitudeView;
        this.longitudeView = longitudeView;
    }

    @Override
    public void onClick(View v) {
        try {
            double latitude = Double.parseDouble(latitudeView.getText().toString().trim());
            double longitude = Double.parseDouble(longitudeView.getText().toString().trim());
            fragment.onLocationResult(true, latitude, longitude);
        } catch (NumberFormatException e) {
            fragment.onLocationResult(false, 0, 0);
        }
    }
}
