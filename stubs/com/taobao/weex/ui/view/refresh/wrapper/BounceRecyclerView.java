// Stand-in for the Weex engine (com.taobao.weex), which can't run here: a list view: a RecyclerView inside a swipe (pull) layout.
package com.taobao.weex.ui.view.refresh.wrapper;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BounceRecyclerView extends FrameLayout {
    private final FrameLayout swipeLayout;
    private final RecyclerView innerView;

    public BounceRecyclerView(Context context) {
        super(context);
        swipeLayout = new FrameLayout(context);
        innerView = new RecyclerView(context);
        innerView.setLayoutManager(new LinearLayoutManager(context));
        swipeLayout.addView(innerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getSwipeLayout() {
        return swipeLayout;
    }

    public RecyclerView getInnerView() {
        return innerView;
    }
}
