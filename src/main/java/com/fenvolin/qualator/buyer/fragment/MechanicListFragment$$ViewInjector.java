/*
 * Binds the pull-to-refresh list and loading view of a MechanicListFragment for ButterKnife by
 * resource id, naming the field if a view is missing, and reset clears both fields.
 */
package com.fenvolin.qualator.buyer.fragment;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

public class MechanicListFragment$$ViewInjector {
  public static void inject(Finder finder, com.fenvolin.qualator.buyer.fragment.MechanicListFragment target, Object source) {
    target.listView = (PullAndAutoLoadListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.loadingInfoView = (LoadingInfoView) finder.findRequiredView(source, R.id.loadingInfoView, "field 'loadingInfoView'");
  }

  public static void reset(com.fenvolin.qualator.buyer.fragment.MechanicListFragment target) {
    target.listView = null;
    target.loadingInfoView = null;
  }
}
