/*
 * Binds the pull-to-refresh list and loading view of a CommentFragment for ButterKnife, looking
 * each up by id in source, and reset sets both fields back to null so the fragment drops them.
 */
package com.fenvolin.qualator.buyer.fragment;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

public class CommentFragment$$ViewInjector {
  public static void inject(Finder finder, com.fenvolin.qualator.buyer.fragment.CommentFragment target, Object source) {
    target.listView = (PullAndAutoLoadListView) finder.findRequiredView(source, 2131296408, "field 'listView'");
    target.mLoadingView = (LoadingInfoView) finder.findRequiredView(source, R.id.loadingInfoView, "field 'mLoadingView'");
  }

  public static void reset(com.fenvolin.qualator.buyer.fragment.CommentFragment target) {
    target.listView = null;
    target.mLoadingView = null;
  }
}
