/*
 * Binds an OrderFragment's loading view, list and title fields to required views looked up in
 * source, and wires a debounced click on a fourth view to the fragment's onBack. reset nulls the
 * three fields again.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

public class OrderFragment$$ViewInjector {
  public static void inject(Finder finder, final com.fenvolin.qualator.buyer.fragment.OrderFragment target, Object source) {
    target.loadingView = (LoadingInfoView) finder.findRequiredView(source, 2131296324, "field 'loadingView'");
    target.listView = (PullAndAutoLoadListView) finder.findRequiredView(source, 2131296410, "field 'listView'");
    target.textTitle = (TextView) finder.findRequiredView(source, 2131296325, "field 'textTitle'");
    // The click listener captures target, so it keeps calling onBack on this fragment for as long
    // as the view exists. reset nulls only the fields and does not detach this listener.
    finder.<android.view.View>findRequiredView(source, 2131296311, "method 'onBack'")
        .setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
              @Override public void doClick(
                  android.view.View p0
              ) {
                target.onBack();
              }
            });
  }

  public static void reset(com.fenvolin.qualator.buyer.fragment.OrderFragment target) {
    target.loadingView = null;
    target.listView = null;
    target.textTitle = null;
  }
}
