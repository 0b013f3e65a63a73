/*
 * Caches a row's outer container and its two item slots for ManicureAdapter's getView.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;

import butterknife.InjectView;

import com.fenvolin.qualator.buyer.R;

class ManicureAdapter$ViewHolder {
  @InjectView(R.id.outerItem) View itemView;
  @InjectView(R.id.sub_item_1) View subItem1;
  @InjectView(R.id.sub_item_2) View subItem2;
}
