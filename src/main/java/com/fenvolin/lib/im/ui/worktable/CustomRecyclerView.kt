/*
 * Extends RecyclerView so that it starts a drag only after the tracked finger has moved past its
 * own touch slop along an axis the layout manager can scroll. The list never lets a child block
 * interception, since requestDisallowInterceptTouchEvent does nothing. onInterceptTouchEvent
 * records the start point on ACTION_DOWN and ACTION_POINTER_DOWN, and hands tracking to another
 * finger on ACTION_POINTER_UP. On ACTION_MOVE it compares the distance from that start point with
 * mTouchSlop, which is set only by setScrollingTouchSlop.
 */
package com.fenvolin.lib.im.ui.worktable

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.view.MotionEventCompat
import androidx.core.view.ViewConfigurationCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class CustomRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Start point of the tracked pointer in whole pixels, stored on down events and compared
     * against on each move.
     */
    private var mInitialTouchX = 0
    private var mInitialTouchY = 0
    /**
     * Stays 0 until setScrollingTouchSlop runs, so until then any movement over 0 pixels counts as
     * past the slop.
     */
    private var mTouchSlop = 0
    private val invalidPointer = -1

    /**
     * Id of the finger whose movement is measured; -1 means none is tracked yet.
     */
    private var mScrollPointerId = invalidPointer

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // Deliberately ignored: children cannot stop this list from intercepting touches.
    }

    override fun setScrollingTouchSlop(slopConstant: Int) {
        // Super is called first so RecyclerView keeps its own slop, and the copy held here is
        // updated next.
        super.setScrollingTouchSlop(slopConstant)
        val vc = ViewConfiguration.get(context)
        when (slopConstant) {
            TOUCH_SLOP_DEFAULT -> mTouchSlop = vc.scaledTouchSlop
            // 1 is the value of RecyclerView's paging slop constant; any other value leaves
            // mTouchSlop unchanged.
            1 -> mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc)
        }

    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val action = MotionEventCompat.getActionMasked(e)
        val actionIndex = MotionEventCompat.getActionIndex(e)
        return when (action) {
            MotionEvent.ACTION_DOWN -> {
                mScrollPointerId = MotionEventCompat.getPointerId(e, 0)
                // Adding 0.5 before truncating rounds positive coordinates to the nearest pixel,
                // for example 10.6 becomes 11 and 10.4 becomes 10.
                mInitialTouchX = (e.x + 0.5f).toInt()
                mInitialTouchY = (e.y + 0.5f).toInt()
                super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                mScrollPointerId = MotionEventCompat.getPointerId(e, actionIndex)
                mInitialTouchX = (MotionEventCompat.getX(e, actionIndex) + 0.5f).toInt()
                mInitialTouchY = (MotionEventCompat.getY(e, actionIndex) + 0.5f).toInt()
                super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // When the tracked pointer lifts, a remaining finger takes over from where it is.
                if (MotionEventCompat.getPointerId(e, actionIndex) == mScrollPointerId) {
                    // Picks whichever of the first two pointers did not lift, so with three or
                    // more fingers the third and later ones are never chosen.
                    val newIndex = if (actionIndex == 0) 1 else 0
                    mScrollPointerId = MotionEventCompat.getPointerId(e, newIndex)
                    mInitialTouchX = (MotionEventCompat.getX(e, newIndex) + 0.5f).toInt()
                    mInitialTouchY = (MotionEventCompat.getY(e, newIndex) + 0.5f).toInt()
                }
                super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_MOVE -> {
                val index = MotionEventCompat.findPointerIndex(e, mScrollPointerId)
                // If the tracked finger is not in this event, the list does not intercept.
                if (index < 0) {
                    false
                } else {
                    val x = (MotionEventCompat.getX(e, index) + 0.5f).toInt()
                    val y = (MotionEventCompat.getY(e, index) + 0.5f).toInt()
                    // While already dragging, RecyclerView handles the move; the slop test below
                    // applies only before a drag starts.
                    if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                        val dx = x - mInitialTouchX
                        val dy = y - mInitialTouchY
                        val canScrollHorizontally = layoutManager!!.canScrollHorizontally()
                        val canScrollVertically = layoutManager!!.canScrollVertically()
                        var startScroll = false
                        // With a slop of 8 on a list that scrolls only horizontally, dx=10 and
                        // dy=20 fails because abs(dx) < abs(dy), so a mostly vertical swipe does
                        // not start a horizontal drag.
                        if (canScrollHorizontally && abs(dx) > mTouchSlop && (abs(dx) >= abs(dy) || canScrollVertically)) {
                            startScroll = true
                        }
                        if (canScrollVertically && abs(dy) > mTouchSlop && (abs(dy) >= abs(dx) || canScrollHorizontally)) {
                            startScroll = true
                        }
                        // Thanks to short-circuiting, super sees the move only once the slop is
                        // crossed, and it decides the final result.
                        startScroll && super.onInterceptTouchEvent(e)
                    } else {
                        super.onInterceptTouchEvent(e)
                    }
                }
            }
            else -> {
                super.onInterceptTouchEvent(e)
            }
        }
    }
}
