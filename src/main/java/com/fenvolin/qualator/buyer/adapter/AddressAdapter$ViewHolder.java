/*
 * Holds the default-marker icon and the two address text views of one row, filled by view
 * injection.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.fenvolin.qualator.buyer.R;

class AddressAdapter$ViewHolder {
    @InjectView(R.id.iv_default)
    ImageView ivDefault;
    @InjectView(R.id.text_address_name)
    TextView textAddressName;
    @InjectView(R.id.text_address)
    TextView textAddress;

}
