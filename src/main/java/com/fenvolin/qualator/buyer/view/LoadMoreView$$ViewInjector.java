/*
 * Binds LoadMoreView's three state views by id from the given source and wires a click on the
 * error view to onClickLoadError. findRequiredView fails if a view is absent, naming the field in
 * its error. reset clears the three fields again.
 */
package com.fenvolin.qualator.buyer.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoadMoreView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fenvolin.qualator.buyer.view.LoadMoreView target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131296550, "field 'viewLoadMore'");
    target.viewLoadMore = view;
    view = finder.findRequiredView(source, 2131296551, "field 'viewLoadFinished'");
    target.viewLoadFinished = view;
    view = finder.findRequiredView(source, 2131296552, "field 'viewLoadError' and method 'onClickLoadError'");
    target.viewLoadError = view;
    // DebouncingOnClickListener drops clicks that arrive too quickly after one another.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickLoadError();
        }
      });
  }

  public static void reset(com.fenvolin.qualator.buyer.view.LoadMoreView target) {
    target.viewLoadMore = null;
    target.viewLoadFinished = null;
    target.viewLoadError = null;
  }
}
