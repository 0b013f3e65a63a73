/*
 * Places a shadowed pop view next to a target view inside a parent ViewGroup and animates it in
 * and out. show() measures the target after layout and asks PopPositioner for the margin offsets
 * and the arrow point. It applies them as layout margins, adds the view and plays the animator
 * forward. dismiss() plays the animator in reverse, and the end of the reverse run removes the
 * view. isAttached and the cached AnimatorSetPlayer are the state these calls share.
 */
package com.jalnelix.android.lib.components.popWindow

import android.animation.Animator
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.jalnelix.android.lib.components.popWindow.view.PopWithShadowView
import melrelor.animation.AnimatorSetListener
import melrelor.animation.AnimatorSetPlayer

class PopWindowDisplay(
        var popParams: PopWindowBuilder.PopParams,
        var popView: PopWithShadowView,
        var parentView: ViewGroup,
        var targetView: View
) {

    /**
     * Set as soon as show() is called, before the posted work runs, so repeated show() calls are
     * ignored until removeSelf() clears it.
     */
    private var isAttached: Boolean = false

    /**
     * Built on the first show and reused afterwards, so later shows replay the same from/to
     * animations.
     */
    private var animHelper: AnimatorSetPlayer?=null

    private var positioner: PopPositioner?=null

    /**
     * Left and top margins of the pop view in parent coordinates; both stay 0 when the positioner
     * returns no position.
     */
    var offsetX = 0f
    var offsetY = 0f

    fun show(orientation: Int) {

        if(isAttached) return
        isAttached=true

        // Posting defers the work until the target has been laid out, so its width and height are
        // no longer zero.
        targetView.post(java.lang.Runnable {

            // An empty rect offset into parent coordinates gives the target's top-left corner in
            // the parent; for example, a target at (40,100) sized 80x20 gets a center of (80,110).
            val targetViewRect = Rect()
            parentView.offsetDescendantRectToMyCoords(targetView, targetViewRect)


            val left = targetViewRect.left.toFloat()
            val top = targetViewRect.top.toFloat()
            val targetWidth = targetView.width
            val targetHeight = targetView.height
            positioner = PopPositioner(
                targetStartX = left,
                targetStartY = top,
                targetCenterX = left + targetWidth / 2f,
                targetCenterY = top + targetHeight / 2f,
                popView = popView
            )

            val position = positioner?.calculatePopPosition(orientation, targetWidth, targetHeight)


            offsetX=position?.first ?: 0f
            offsetY=position?.second ?: 0f

            // The arrow offset is set only when a position exists; otherwise the view keeps its
            // previous offset.
            if(position!=null) {
                val arrowPoint = positioner?.clampArrowPoint(position.first, position.second, orientation)
                if (arrowPoint != null) {
                    popView.setOffset(arrowPoint.first, arrowPoint.second)
                }
            }

            popView.setBubbleOrientation(orientation)

            // Only these two parent types get margins; any other parent keeps whatever layout
            // params popView already has.
            when {
                parentView is RelativeLayout -> applyRelativeLayoutParams()
                parentView is FrameLayout -> applyFrameLayoutParams()
            }

            positioner?.setPivotForGravity(orientation, offsetX, offsetY)


            val gravity = positioner?.resolveGravity(
                offsetX,
                offsetY
            )

            // Without a gravity result, the animation runs from and to the orientation itself.
            val from = gravity?.first ?: orientation
            val to = gravity?.second ?: from


            parentView.addView(popView)

            // Auto-dismiss is scheduled for a tip without a close button, or for one with a
            // nonzero duration; a tip with a close button and a duration of 0 stays until
            // dismiss() is called.
            if (popParams.isTipPop && (!popParams.hasClose || popParams.duration != 0L)) {
                popView.postDelayed(
                    {
                        dismiss()
                    }, popParams.duration
                )
            }

            if (animHelper == null) {
                val builder = AnimatorSetPlayer.AnimatorSetBuilder(popView)
                builder.addAnimatorsBetween(from, to)
                builder.withListener(object : AnimatorSetListener() {
                    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                        super.onAnimationEnd(animation, isReverse)
                        // Only the reverse run detaches the view, so dismiss() plays the hide
                        // animation before removal.
                        if (isReverse) removeSelf()
                    }
                })
                animHelper = builder.build()
            }
            animHelper?.playForward()

        }
        )

    }

    fun dismiss() {
        // If dismiss() runs before show's posted work has built the animator, the view is removed
        // directly.
        if(animHelper!=null)  animHelper?.playReverse() else removeSelf()
    }

    /**
     * The isAttached guard stops a second reverse end or dismiss from removing the view twice, and
     * clearing it lets show() run again.
     */
    private fun removeSelf() {
        if(isAttached) {
            parentView.removeView(popView)
            isAttached=false
        }
    }

    /**
     * Margins are truncated toward zero, so an offset of 12.7 becomes 12.
     */
    private fun applyRelativeLayoutParams(){
        val lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.topMargin=offsetY.toInt()
        lp.leftMargin=offsetX.toInt()

        popView.layoutParams = lp
    }

    private fun applyFrameLayoutParams(){
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.topMargin=offsetY.toInt()
        lp.leftMargin=offsetX.toInt()

        popView.layoutParams = lp
    }
}
