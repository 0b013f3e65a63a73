/*
 * Swipe item manager for BaseSwipeAdapter that only records each bound SwipeLayout in the base
 * class's shown-layouts collection. initialize and updateConvertView are overridden as empty, so
 * the base class's per-view setup never runs.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.swipelayout;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

public class SwipeItemMangerImplHelper extends SwipeItemMangerImpl {

    protected SwipeAdapterInterface swipeAdapterInterface;


    public SwipeItemMangerImplHelper(BaseSwipeAdapter swipeAdapterInterface) {
        super(swipeAdapterInterface);
        this.swipeAdapterInterface = swipeAdapterInterface;
    }


    @Override
    public void bindView(View view, int position) {
        // The layout id is looked up per position through the adapter. A view lacking that layout
        // fails fast with IllegalStateException.
        SwipeLayout swipeLayout = view.findViewById(swipeAdapterInterface.getSwipeLayoutResourceId(position));
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        mShownLayouts.add(swipeLayout);
    }

    @Override
    public void initialize(View target, int position) {
    }

    @Override
    public void updateConvertView(View target, int position) {

    }

}
