/*
 * Caches the check icon and the title and subtitle text views of one ExtraAdapter row, filled by
 * id through ButterKnife injection.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.fenvolin.qualator.buyer.R;

class ExtraAdapter$ViewHolder {
  @InjectView(R.id.cb_state) ImageView cbState;
  @InjectView(R.id.text_selection) TextView textSelection;
  @InjectView(R.id.text_sub_selection) TextView textSubSelection;
}
