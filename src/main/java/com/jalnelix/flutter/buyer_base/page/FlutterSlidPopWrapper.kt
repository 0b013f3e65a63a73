/*
 * Lets the user drag an activity's page to the right, then either slides it back or slides it off
 * screen and closes the activity. wrapActivity must run first. It moves the decor view's first
 * child inside this frame and sets the shadow, thresholds and screen width that the other methods
 * read. dispatchTouchEvent decides when a drag starts; after that, onInterceptTouchEvent takes the
 * event stream and onTouchEvent moves the content through contentX. On release, speed and position
 * choose animateToStart, animateToEnd or handleFling. contentX is the shared state: animators
 * drive it through contentXProperty, and drawChild paints the shadow at its left edge.
 */
package com.jalnelix.flutter.buyer_base.page

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Property
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.bean.TraceInfo
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.flutter.buyer_base.R
import io.flutter.embedding.android.FlutterView
import kotlin.math.roundToLong

class FlutterSlidPopWrapper : FrameLayout {

    /**
     * Set when a swipe is recognised and cleared when the finger lifts or the gesture is
     * cancelled. While it is set, this view intercepts and handles every touch event itself.
     */
    private var isDragging = false
    /**
     * Checked before any drag can start. dispatchTouchEvent clears it at the end of every gesture,
     * so something has to set it again before each swipe.
     */
    var swipeEnabled = false

    private var shadowDrawable: Drawable? = null

    private var contentView: View? = null
    private var velocityTracker: VelocityTracker? = null

    private var activity: WDBBriroZoActivity? = null

    /** 手指初始点击的坐标  */
    private var downX = 0f
    private var downY = 0f

    private var lastX = 0f

    private var curX = 0f
    private var curY = 0f

    /**
     * Makes wrapActivity a one-time call for each instance.
     */
    private var wrapped = false
    private var finished = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
    }

    fun isSwipeEnabled(): Boolean {
        return swipeEnabled
    }

    fun wrapActivity(activity: WDBBriroZoActivity) {
        if (wrapped) return

        val decorView: View = activity.window.decorView
        if (decorView is ViewGroup) {
            // The decor view's first child is the activity's existing root, which gets moved under
            // this frame.
            val rootContainer = decorView.getChildAt(0)
            if (rootContainer != null) {
                // Prevents wrapping this view inside itself.
                if (rootContainer == this)
                    return

                shadowDrawable = activity.resources.getDrawable(R.drawable.wdb_flutter_left_shadow)
                // Converts dp to pixels with the display density. For example, at density 3, 20dp
                // gives a touchSlop of 60 px and 16dp gives an edge width of 48 px.
                touchSlop = (shadowWidthDp * activity.resources.displayMetrics.density).toInt()
                edgeWidthPx = (edgeWidthDp * activity.resources.displayMetrics.density).toInt()
                this.activity = activity
                this.screenWidth = AppUtil.getScreenWidth(activity)
                isClickable = true

                contentView = rootContainer
                val layoutParams = rootContainer.layoutParams
                val matchParentLayoutParam = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
                // The order matters: the root must leave the decor before it can be added here.
                // This frame then takes the root's old index 0 and its layout params, while the
                // root fills this frame.
                decorView.removeView(rootContainer)
                addView(rootContainer, matchParentLayoutParam)
                decorView.addView(this, 0, layoutParams)
                wrapped = true
            }
        }
    }

    /**
     * Depth-first search that returns the first FlutterView at or under child, or null when there
     * is none.
     */
    private fun findFlutterView(child: View?): View? {
        if (child is FlutterView) {
            return child
        }
        if (child is ViewGroup) {
            val childCount: Int = child.childCount
            for (i in 0 until childCount) {
                val fv = findFlutterView(child.getChildAt(i))
                if (fv != null) {
                    return fv
                }
            }
        }
        return null
    }


    /**
     * Draws the child, then paints the shadow in the strip just left of the content's current x,
     * so the shadow follows the page during a drag. Relies on wrapActivity having set
     * shadowDrawable.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val result: Boolean = super.drawChild(canvas, child, drawingTime)

        val drawable = shadowDrawable!!
        val shadowWidth = drawable.intrinsicWidth
        val left = contentX.toInt() - shadowWidth

        drawable.setBounds(left, child.top, left + shadowWidth, child.bottom)
        drawable.draw(canvas)

        return result
    }

    var hasIgnoreFirstMove: Boolean = false

    private var touchSlop: Int = 60
    private var edgeWidthDp: Int = 16
    private var edgeWidthPx: Int = 72
    private var shadowWidthDp: Int = 20
    private var fullScreenSwipe: Boolean = true

    var animator: ObjectAnimator? = null
    private var screenWidth = 1080
    private var animDuration: Long = 200

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (swipeEnabled && !isDragging) {
            if (fullScreenSwipe) {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = ev.x
                        downY = ev.y
                        curX = downX
                        curY = downY
                        lastX = curX
                    }

                    // In full-screen mode, a drag begins once the finger moves farther than
                    // touchSlop from the down point, compared as squares. With a slop of 60, a
                    // move of (50, 40) gives 4100 > 3600 and starts a drag.
                    MotionEvent.ACTION_MOVE -> if ((ev.x - downX) * (ev.x - downX)
                        + (ev.y - downY) * (ev.y - downY)
                        > touchSlop * touchSlop
                    ) {
                        // The drag origin moves to the current point, so the content does not jump
                        // by the slop distance. Returning true consumes this move without passing
                        // it to the children.
                        downX = ev.x
                        downY = ev.y
                        curX = downX
                        curY = downY
                        lastX = curX

                        isDragging = true
                        velocityTracker = VelocityTracker.obtain()
                        return true
                    }
                }


            } else {
                // In edge mode, only a press within edgeWidthPx of the left side starts a drag.
                if (ev.action == MotionEvent.ACTION_DOWN && ev.x < edgeWidthPx) {
                    isDragging = true
                    velocityTracker = VelocityTracker.obtain()
                    return true
                }
            }
        }

        // Runs at the end of every gesture, whether or not a drag happened.
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            swipeEnabled = false
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Once a drag starts, the children lose the event stream and the following events reach
        // onTouchEvent.
        return isDragging || super.onInterceptTouchEvent(ev)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isDragging) {
            velocityTracker!!.addMovement(event)

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    curX = downX
                    curY = downY
                    lastX = curX
                }
                MotionEvent.ACTION_MOVE -> {
                    curX = event.x
                    curY = event.y
                    var offsetX: Float = curX - lastX
                    // The first nonzero step of each drag becomes offsetX / offsetX, which is 1
                    // px, so any distance gathered before the drag began is not applied.
                    if (offsetX != 0f && !hasIgnoreFirstMove) {
                        hasIgnoreFirstMove = true
                        offsetX /= offsetX
                    }
                    // Clamps the content so it never moves left of its resting position; nothing
                    // clamps it on the right.
                    if (contentX + offsetX < 0) {
                        contentX = 0f
                    } else {
                        contentX += offsetX
                    }

                    lastX = curX
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    velocityTracker!!.computeCurrentVelocity(10000)
                    // Gives velocity in pixels per second, capped at 20000; this call replaces the
                    // result of the one before it.
                    velocityTracker!!.computeCurrentVelocity(1000, 20000f)

                    isDragging = false
                    hasIgnoreFirstMove = false

                    // 甩动手指多少回到起始页面，然后finish页面
                    val mFlingMinSpeed: Int = 3 * screenWidth
                    // With a screenWidth of 1080, a speed above 3240 px/s counts as a fling.
                    // Otherwise, a release past 270 px slides the page off and anything less
                    // slides it back.
                    if (Math.abs(velocityTracker!!.xVelocity) > mFlingMinSpeed) {
                        handleFling(velocityTracker!!.xVelocity)
                    } else if (contentX > screenWidth / 4) {
                        animateToEnd(false)
                    } else {
                        animateToStart(false)
                    }
                    velocityTracker!!.recycle()
                }
            }
        }
        return super.onTouchEvent(event)
    }


    /**
     * Listeners are removed before cancel because cancelling also fires onAnimationEnd, which for
     * animateToEnd would finish the activity.
     */
    private fun cancelAnimator() {
        if (animator != null) {
            animator?.removeAllListeners()
            animator?.cancel()
        }
    }

    /**
     * The content's horizontal offset. The setter truncates to whole pixels and invalidates, so
     * drawChild repaints the shadow at the new position.
     */
    private var contentX: Float
        get() = contentView!!.x
        set(x) {
            contentView!!.x = x.toInt().toFloat()
            invalidate()
        }

    /**
     * Lets ObjectAnimator read and write contentX.
     */
    private val contentXProperty =
        object : Property<FlutterSlidPopWrapper, Float>(Float::class.java, "contentX") {
            override fun get(target: FlutterSlidPopWrapper): Float = target.contentX
            override fun set(target: FlutterSlidPopWrapper, value: Float) {
                target.contentX = value
            }
        }

    /**
     * #平滑移动到左边
     */
    private fun animateToStart(doAccelerate: Boolean) {
        cancelAnimator()
        animator = ObjectAnimator.ofFloat(this, contentXProperty, contentX, 0f)
        // With doAccelerate, the duration scales with the distance left and has a floor of 100 ms.
        // For example, contentX 270 on a 1080 screen gives 200*270/1080 = 50, which is raised to
        // 100.
        var duration = animDuration
        if (doAccelerate) {
            duration = (animDuration * contentX / screenWidth).toLong()
        }
        if (duration < 100) {
            duration = 100
        }
        animator?.duration = duration
        animator?.interpolator = DecelerateInterpolator()
        animator?.start()
    }

    /**
     * 划出关闭页面
     */
    private fun animateToEnd(doAccelerate: Boolean) {
        cancelAnimator()
        animator =
            ObjectAnimator.ofFloat(this, contentXProperty, contentX, screenWidth.toFloat())
        var duration = animDuration
        if (doAccelerate) {
            // Scales by the distance still to travel; contentX 100 on a 1080 screen gives
            // 200*980/1080, about 181 ms.
            duration = (animDuration * (screenWidth - contentX) / screenWidth).roundToLong()
        }
        if (duration < 100) {
            duration = 100
        }
        animator?.duration = duration
        animator?.interpolator = DecelerateInterpolator()
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Once the page is off screen, commits a trace event and finishes the activity without
            // its exit animation, unless it is already finishing.
            override fun onAnimationEnd(animation: Animator) {
                WDUT.commitEvent(
                    TraceInfo.TraceBuilder().setArg1("FlutterSlidPop").setEventId(9005)
                )
                activity?.let { activity ->
                    if (!activity.isFinishing) {
                        finished = true
                        activity.finishNoAnimation()
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator?.start()
    }

    /**
     * Projects where the content would be after animDuration at speed v (px/s × 200 / 1000) and
     * compares the current and projected positions with a third of the screen. For example, on a
     * 1080 screen, contentX 500 with v = -4000 projects to 500 - 800 = -300, below 360. So
     * animateToStart(true) runs with 92 ms, raised to 100.
     */
    private fun handleFling(v: Float) {
        if (v > 0) {
            if (contentX < screenWidth / 3 && v * animDuration / 1000 + contentX < screenWidth / 3) {
                // 回来
                animateToStart(false)
            } else {
                // 跳走
                animateToEnd(true)
            }
        } else {
            if (contentX > screenWidth / 3 && v * animDuration / 1000 + contentX > screenWidth / 3) {
                // 跳走
                animateToEnd(false)
            } else {
                // 回来
                animateToStart(true)
            }
        }
    }

    /**
     * Created on the first lookup. A null result is stored, but a null get counts as a miss, so
     * findViewById runs again next time.
     */
    private var viewCache: HashMap<Int, View?>? = null
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var v = viewCache?.get(id)
        if (v == null) {
            v = findViewById(id)
            viewCache?.put(id, v)
        }

        return v
    }

    /**
     * Empties the cache, so later lookups go back to findViewById.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
}
