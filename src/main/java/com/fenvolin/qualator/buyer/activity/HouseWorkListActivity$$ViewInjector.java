/*
 * Binds HouseWorkListActivity's list and loading views by id and wires its back button click, in
 * ButterKnife's generated injector form; reset clears the two view fields again.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;

public class HouseWorkListActivity$$ViewInjector {
  public static void inject(Finder finder, final HouseWorkListActivity target, Object source) {
    target.listService = (ExpandableListView) finder.findRequiredView(source, R.id.list_service, "field 'listService'");
    target.loadingInfoView = (LoadingInfoView) finder.findRequiredView(source, R.id.loadingInfoView, "field 'loadingInfoView'");
    View view = finder.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    // The click listener holds the target activity, and reset leaves this listener attached to the
    // view.
    view.setOnClickListener(new BackClickListener(target));
  }

  public static void reset(HouseWorkListActivity target) {
    target.listService = null;
    target.loadingInfoView = null;
  }
}
