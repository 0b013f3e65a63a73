/*
 * Caches the views of one manicurist row: photo, name, distance, rating, service count, tags, the
 * selection icon and the info area. ManicuristAdapter attaches click listeners to the last two
 * when it inflates a row.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.widget.tag.TagView;

class ManicuristAdapter$ViewHolder {
  @InjectView(R.id.iv_manicurist) SimpleDraweeView ivManicurist;
  @InjectView(R.id.text_manicurist) TextView textManicurist;
  @InjectView(R.id.text_manicurist_distance) TextView textManicuristDistance;
  @InjectView(R.id.ratingBar) RatingBar ratingBar;
  @InjectView(R.id.text_manicurist_serve_time) TextView textManicuristServeTimes;
  @InjectView(R.id.tag_view) TagView tagView;
  @InjectView(R.id.iv_manicurist_selection) ImageView ivManicuristSelection;
  @InjectView(R.id.manicurist_info_view) View manicuristInfoView;
}
