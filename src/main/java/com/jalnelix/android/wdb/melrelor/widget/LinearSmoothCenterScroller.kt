/*
 * Smooth-scrolls a RecyclerView so the target item ends up centred in the visible area, not just
 * brought into view. When the target is laid out, onTargetFound measures the distance from the
 * item's centre to the visible centre. It passes that distance and a deceleration time to the
 * scroll action, along the axis the layout manager scrolls, with vertical checked first.
 */
package com.jalnelix.android.wdb.melrelor.widget

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

class LinearSmoothCenterScroller : LinearSmoothScroller {

    constructor(context: Context) : super(context) {}

    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
        // The layout manager must scroll in at least one direction. Otherwise the helper is null
        // and the !! throws.
        val offset = calculateCenterOffset(layoutManager!!, targetView, createOrientationHelper(layoutManager!!)!!)
        val time = calculateTimeForDeceleration(offset)
        if (time > 0)
            if (layoutManager!!.canScrollVertically())
                action.update(0, offset, time, mDecelerateInterpolator)
            else
                action.update(offset, 0, time, mDecelerateInterpolator)
    }

    private fun calculateCenterOffset(manager: RecyclerView.LayoutManager, view: View, helper: OrientationHelper): Int {
        val childStart = helper.getDecoratedStart(view)
        val childMeasurement = helper.getDecoratedMeasurement(view)
        // Returns the child's centre minus the visible centre. For example, start 700, size 100,
        // clipToPadding with padding start 20 and total space 1000 gives 750 - 520 = 230, a scroll
        // toward the end. Without clipToPadding, the centre is half of end.
        return childStart + childMeasurement / 2 - if (manager.clipToPadding) helper.startAfterPadding + helper.totalSpace / 2 else helper.end / 2
    }

    private fun createOrientationHelper(manager: RecyclerView.LayoutManager): OrientationHelper? =
            when {
                manager.canScrollVertically() -> OrientationHelper.createVerticalHelper(manager)
                manager.canScrollHorizontally() -> OrientationHelper.createHorizontalHelper(manager)
                else -> null
            }
}
