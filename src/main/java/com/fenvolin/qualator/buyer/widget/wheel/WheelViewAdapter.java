package com.fenvolin.qualator.buyer.widget.wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a {@link WheelView}.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of the item at index; convertView is a view this adapter made before, or null. */
    View getItem(int index, View convertView, ViewGroup parent);
}
