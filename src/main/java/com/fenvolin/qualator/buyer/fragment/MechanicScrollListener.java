package com.fenvolin.qualator.buyer.fragment;

import android.widget.AbsListView;

import com.qualator.wdimage.imagelib.WdImage;

/**
 * The mechanic list's scrolling: images stop loading while the list flings and go on when it rests.
 */
class MechanicScrollListener implements AbsListView.OnScrollListener {
    private final MechanicListFragment fragment;

    MechanicScrollListener(MechanicListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (scrollState == SCROLL_STATE_FLING) {
            WdImage.getInstance().pause();
        } else {
            WdImage.getInstance().resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
