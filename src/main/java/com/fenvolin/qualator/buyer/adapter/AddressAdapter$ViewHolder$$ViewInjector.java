/*
 * Binds the three views of an address row to its holder by id, failing with the field name when
 * one is absent; reset clears them again.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;

public class AddressAdapter$ViewHolder$$ViewInjector {

    public static void inject(Finder finder, final AddressAdapter$ViewHolder target, Object source) {
        target.ivDefault = (ImageView) finder.findRequiredView(source, R.id.iv_default, "field 'ivDefault'");
        target.textAddressName = (TextView) finder.findRequiredView(source, R.id.text_address_name, "field 'textAddressName'");
        target.textAddress = (TextView) finder.findRequiredView(source, R.id.text_address, "field 'textAddress'");
    }

    /**
     * Nulls every field so the holder no longer references the row's views.
     */
    public static void reset(AddressAdapter$ViewHolder target) {
        target.ivDefault = null;
        target.textAddressName = null;
        target.textAddress = null;
    }
}
