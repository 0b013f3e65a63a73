/*
 * Caches the two TextViews of one address row, so a recycled row need not look them up again.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import butterknife.InjectView;

import com.fenvolin.qualator.buyer.R;

class SeachAddressAdapter$ViewHolder
{

    @InjectView(R.id.text_poi_name)
    TextView textPoiName;
    @InjectView(R.id.text_poi_address)
    TextView textPoiAddress;

    SeachAddressAdapter$ViewHolder()
    {
    }
}
