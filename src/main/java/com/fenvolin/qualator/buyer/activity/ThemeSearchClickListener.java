package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.EditText;

/**
 * The search button of a local theme's typed coordinates: the theme's first page is asked for at
 * that longitude and latitude.
 */
public class ThemeSearchClickListener implements View.OnClickListener {

    private final LocalThemeItemsActivity page;
    private final EditText longitudeView;
    private final EditText latitudeView;

    public ThemeSearchClickListener(LocalThemeItemsActivity page, EditText longitudeView, EditText latitudeView) {
        this.page = page;
        this.longitudeView = longitudeView;
        this.latitudeView = latitudeView;
    }

    @Override
    public void onClick(View v) {
        page.longitude = longitudeView.getText().toString().trim();
        page.latitude = latitudeView.getText().toString().trim();
        page.requestData(true, 1);
    }
}
