/*
 * Fills the list and loading view fields of a BaseListFragment for ButterKnife by looking each up
 * by id in source, naming the field if one is missing, and reset clears both.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.widget.ListView;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;

public class BaseListFragment$$ViewInjector {
  public static void inject(Finder finder, com.fenvolin.qualator.buyer.fragment.BaseListFragment target, Object source) {
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.loadingInfoView = (LoadingInfoView) finder.findRequiredView(source, R.id.loadingInfoView, "field 'loadingInfoView'");
  }

  public static void reset(com.fenvolin.qualator.buyer.fragment.BaseListFragment target) {
    target.listView = null;
    target.loadingInfoView = null;
  }
}
