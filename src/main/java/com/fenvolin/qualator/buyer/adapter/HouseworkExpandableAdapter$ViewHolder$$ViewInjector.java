/*
 * Connects the eight widgets of a HouseworkExpandableAdapter holder: for each of the left and
 * right goods in a row, a clickable container, a name, a price and an image. inject looks up every
 * view by id in the source, casts it to the field's type and stores it. reset sets the same eight
 * fields back to null.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

public class HouseworkExpandableAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HouseworkExpandableAdapter$ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131296445, "field 'leftView'");
    // The containers stay plain View because the adapter only sets click listeners, tags and
    // visibility on them.
    target.leftView = view;
    view = finder.findRequiredView(source, 2131296446, "field 'textNameLeft'");
    target.textNameLeft = (TextView) view;
    view = finder.findRequiredView(source, 2131296447, "field 'textPriceLeft'");
    target.textPriceLeft = (TextView) view;
    view = finder.findRequiredView(source, 2131296448, "field 'ivLeft'");
    target.ivLeft = (SimpleDraweeView) view;
    view = finder.findRequiredView(source, 2131296449, "field 'rightView'");
    target.rightView = view;
    view = finder.findRequiredView(source, 2131296450, "field 'textNameRight'");
    target.textNameRight = (TextView) view;
    view = finder.findRequiredView(source, 2131296451, "field 'textPriceRight'");
    target.textPriceRight = (TextView) view;
    view = finder.findRequiredView(source, 2131296452, "field 'ivRight'");
    target.ivRight = (SimpleDraweeView) view;
  }

  public static void reset(HouseworkExpandableAdapter$ViewHolder target) {
    target.leftView = null;
    target.textNameLeft = null;
    target.textPriceLeft = null;
    target.ivLeft = null;
    target.rightView = null;
    target.textNameRight = null;
    target.textPriceRight = null;
    target.ivRight = null;
  }
}
