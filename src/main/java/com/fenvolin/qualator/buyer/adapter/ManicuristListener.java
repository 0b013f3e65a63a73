package com.fenvolin.qualator.buyer.adapter;

import com.fenvolin.qualator.buyer.model.manicure.Manicurist;

/**
 * Told when a manicurist row is chosen for the order and when the buyer asks to see who it is.
 */
public interface ManicuristListener {
    void onManicuristSelected(Manicurist manicurist);

    void onManicuristInfoClick(Manicurist manicurist);
}
