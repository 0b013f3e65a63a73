/*
 * Binds a PickTimeDialog's views for ButterKnife: inject looks up each required view by id in
 * source, casts it into the dialog's fields and wires the two buttons to onSure and onCancel,
 * while reset clears those fields again.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.widget.wheel.WheelView;

public class PickTimeDialog$$ViewInjector {
  public static void inject(Finder finder, final com.fenvolin.qualator.buyer.dialog.PickTimeDialog target, Object source) {
    target.wheelDay = (WheelView) finder.findRequiredView(source, R.id.wheel_day, "field 'wheelDay'");
    target.wheelTime = (WheelView) finder.findRequiredView(source, R.id.wheel_time, "field 'wheelTime'");
    View view;
    // The description string names the field and method this view serves, for the message reported
    // if the view is missing from source.
    view = finder.findRequiredView(source, R.id.btn_sure, "field 'btnSure' and method 'onSure'");
    target.btnSure = (Button) view;
    // The debouncing listener ignores a further click that arrives before the previous one has
    // been handled, so a fast double tap calls onSure once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSure();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancel'");
    target.btnCancel = (Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCancel();
        }
      });
    target.textTimeDisable = (TextView) finder.findRequiredView(source, R.id.textTimeDisable, "field 'textTimeDisable'");
  }

  /**
   * Drops every view reference so the dialog no longer holds views that are gone.
   */
  public static void reset(com.fenvolin.qualator.buyer.dialog.PickTimeDialog target) {
    target.wheelDay = null;
    target.wheelTime = null;
    target.btnSure = null;
    target.btnCancel = null;
    target.textTimeDisable = null;
  }
}
