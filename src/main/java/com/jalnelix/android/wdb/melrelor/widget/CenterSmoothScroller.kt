/*
 * Scrolls a RecyclerView so that the target item ends up centered in the visible area instead of
 * at an edge. When the target view is found, onTargetFound measures the offset from the item's
 * center to the container's center along the scroll axis. It then hands that offset to the action
 * with a decelerating interpolator. The helper and the update both prefer the vertical axis when
 * both axes can scroll, so they always agree.
 */
package com.jalnelix.android.wdb.melrelor.widget

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 一个自定义的LinearSmoothScroller，用于将目标项平滑地滚动到视图中心位置
 */
class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    
    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
        val layoutManager = layoutManager!!
        // This throws if the layout manager scrolls in neither direction, because
        // createOrientationHelper returns null in that case.
        val helper = createOrientationHelper(layoutManager)!!
        
        // 计算目标视图中心与容器中心之间的距离
        val scrollDistance = distanceToCenter(layoutManager, targetView, helper)
        
        // 根据滚动距离计算滚动持续时间
        val time = calculateTimeForDeceleration(scrollDistance)
        
        // The time comes from the absolute distance, so a zero offset gives zero time and no
        // update is made; a negative offset scrolls toward the start.
        if (time > 0) {
            // 在适当的方向进行平滑滚动
            if (layoutManager.canScrollVertically()) {
                action.update(0, scrollDistance, time, mDecelerateInterpolator)
            } else {
                action.update(scrollDistance, 0, time, mDecelerateInterpolator)
            }
        }
    }
    
    /**
     * 计算目标视图中心与容器中心之间的距离
     */
    private fun distanceToCenter(
        layoutManager: RecyclerView.LayoutManager,
        child: View,
        helper: OrientationHelper
    ): Int {
        // 获取目标视图中心位置
        val childStart = helper.getDecoratedStart(child)
        val childSize = helper.getDecoratedMeasurement(child)
        val childCenter = childStart + childSize / 2
        
        // 获取容器中心位置
        val containerCenter = if (layoutManager.clipToPadding) {
            // 考虑填充的情况
            helper.startAfterPadding + helper.totalSpace / 2
        } else {
            helper.end / 2
        }
        
        // With padding clipped, startAfterPadding 20 and totalSpace 1000 give a center of 520. A
        // child starting at 600 with size 200 has its center at 700, so the result is 180.
        return childCenter - containerCenter
    }
    
    /**
     * 创建适当的OrientationHelper
     */
    private fun createOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
        return when {
            layoutManager.canScrollVertically() -> {
                OrientationHelper.createVerticalHelper(layoutManager)
            }
            layoutManager.canScrollHorizontally() -> {
                OrientationHelper.createHorizontalHelper(layoutManager)
            }
            else -> null
        }
    }
}
