// Stand-in for AndroidSwipeLayout (com.daimajia.swipe), not served: the row manager for a RecyclerView adapter (which must be a SwipeAdapterInterface).
package com.daimajia.swipe.implments;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

public class SwipeItemRecyclerMangerImpl extends SwipeItemMangerImpl {
    public SwipeItemRecyclerMangerImpl(RecyclerView.Adapter adapter) {
        super(asSwipeAdapter(adapter));
    }

    private static SwipeAdapterInterface asSwipeAdapter(RecyclerView.Adapter adapter) {
        if (!(adapter instanceof SwipeAdapterInterface)) {
            throw new IllegalArgumentException("adapter should implement the SwipeAdapterInterface");
        }
        return (SwipeAdapterInterface) adapter;
    }
}
