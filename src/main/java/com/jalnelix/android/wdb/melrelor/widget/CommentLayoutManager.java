/*
 * Vertical LinearLayoutManager that holds a scroll target until the next layout pass. The remember
 * methods store the target in a PendingPosition and request layout, and onLayoutChildren applies
 * the target before laying out the children.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melrelor.admin.PendingPosition;

public final class CommentLayoutManager extends LinearLayoutManager {

    private final PendingPosition scrollState = new PendingPosition();

    public CommentLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void rememberPosition(int position) {
        scrollState.setIndex(position);
        // requestLayout makes sure onLayoutChildren runs again so the stored position is applied.
        requestLayout();
    }

    public void rememberPositionWithOffset(int position, int offset) {
        scrollState.setIndexAndValue(position, offset);
        requestLayout();
    }

    public void clearPosition() {
        scrollState.clearIndex();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes, used for predictive animations, are skipped, so the target is applied
        // only in the real layout pass.
        if (!state.isPreLayout()) {
            final int offset = scrollState.getValue();
            final int position = scrollState.takeIndex();
            if (position != RecyclerView.NO_POSITION) {
                // Integer.MIN_VALUE means no offset was given. For example, position 5 with offset
                // 40 places item 5 40 px from the top.
                if (offset == Integer.MIN_VALUE) {
                    super.scrollToPosition(position);
                } else {
                    super.scrollToPositionWithOffset(position, offset);
                }
            }
        }
        // The super scroll calls only store the target; this pass then lays out the children
        // around it.
        super.onLayoutChildren(recycler, state);
    }
}
