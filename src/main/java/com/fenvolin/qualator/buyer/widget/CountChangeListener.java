package com.fenvolin.qualator.buyer.widget;

import android.view.View;

/**
 * Asked by {@link CountAddAndReduceWidget} before its count goes up or down; false keeps the count.
 */
public interface CountChangeListener {

    boolean canIncrease(View view);

    boolean canDecrease(View view);
}
