/*
 * Caches the views of one two-goods row, with a container, name, price and image for each side, so
 * that both row layouts of HouseworkExpandableAdapter can be bound without repeated lookups.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;

class HouseworkExpandableAdapter$ViewHolder {
  @InjectView(R.id.left_view) View leftView;
  @InjectView(R.id.text_name_left) TextView textNameLeft;
  @InjectView(R.id.text_price_left) TextView textPriceLeft;
  @InjectView(R.id.iv_left) SimpleDraweeView ivLeft;
  @InjectView(R.id.right_view) View rightView;
  @InjectView(R.id.text_name_right) TextView textNameRight;
  @InjectView(R.id.text_price_right) TextView textPriceRight;
  @InjectView(R.id.iv_right) SimpleDraweeView ivRight;
}
