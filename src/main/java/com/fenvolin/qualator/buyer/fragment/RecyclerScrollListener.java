package com.fenvolin.qualator.buyer.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.qualator.wdimage.imagelib.WdImage;

/**
 * The shop news list's scrolling: images stop loading while the list flings and go on when it rests.
 */
class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final MineInfoListFragment fragment;

    RecyclerScrollListener(MineInfoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            WdImage.getInstance().pause();
        } else {
            WdImage.getInstance().resume();
        }
    }
}
