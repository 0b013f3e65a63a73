/*
 * Creates a PopWindowDisplay from PopParams after checking that the target sits inside the
 * parent's view tree. build() validates the views and wraps a PopTipView in a PopWithShadowView
 * when tip text is set. It styles that view from the params and hands it to a new
 * PopWindowDisplay. The menu click listener must be set before build() for it to reach the tip
 * view.
 */
package com.jalnelix.android.lib.components.popWindow

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.jalnelix.android.lib.components.popWindow.view.ArrowView
import com.jalnelix.android.lib.components.popWindow.view.PopTipView
import com.jalnelix.android.lib.components.popWindow.view.PopWithShadowView
import kotlin.math.roundToInt

class PopWindowFactory(var context: Context, var popParams: PopWindowBuilder.PopParams) {
    /**
     * Passed into the PopTipView at build time; it may be null.
     */
    private var menuItemClickListener: PopWindowBuilder.OnMenuItemClickListener? = null

    fun setOnMenuItemClickListener(onMenuItemClickListener: PopWindowBuilder.OnMenuItemClickListener): PopWindowFactory {
        menuItemClickListener = onMenuItemClickListener
        return this
    }

    private var parentView: View? = null

    private var targetView: View? = null

    /**
     * 绑定View
     */
    private fun bindViews(parentView: View, targetView: View) {
        this.parentView = parentView
        this.targetView = targetView

        // This check runs after the fields are assigned, so they keep the rejected views when it
        // throws.
        if (parentView !is ViewGroup) throw Exception("parentView must be ViewGroup")

        val hasInTree =hasDescendant(parentView as ViewGroup?, targetView)
        if (!hasInTree) {
            throw Exception("targetView must be child of parentView")
        }
    }

    /**
     * Depth-first search over all descendants; it returns true at the first match, and false for a
     * null group or an empty tree.
     */
    private fun hasDescendant(group: ViewGroup?, view: View): Boolean {
        if (group == null) return false
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child == view) {
                return true
            }
            if (child is ViewGroup && hasDescendant(child, view)) {
                return true
            }
        }
        return false
    }


    fun build(parentView: ViewGroup, targetView: View): PopWindowDisplay? {

        bindViews(parentView, targetView)

        val popView: PopWithShadowView?
        var rawView: ArrowView? = null

        // Overwrites inSide on the params object this factory holds, and that object is also the
        // one passed to the display.
        popParams.inSide = true


        // Only a non-empty tip produces a view; with no tip, rawView stays null and build()
        // returns null.
        if (!TextUtils.isEmpty(popParams.tip)) {
            rawView = PopTipView(context, popParams, menuItemClickListener)
        }


        popView = rawView?.let { PopWithShadowView(it, context) }

        if (popView == null) return null

        if (rawView is PopTipView) {

            popView.setPaintColor(popParams.bgColor)
            // 10 dp is converted with the system display metrics and rounded, for example to 30 px
            // at density 3.
            val cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                Resources.getSystem().displayMetrics
            ).roundToInt()
            popView.applyShadow(cornerRadius)
            // Without the shadow border option, the background is cleared after the shadow has
            // been applied.
            if (!popParams.withShadowBorder) {
                popView.clearBackground()
            }

        }


        return PopWindowDisplay(
            popParams = popParams,
            popView = popView,
            parentView = parentView,
            targetView = targetView
        )
    }
}
