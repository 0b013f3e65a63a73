/*
 * Shows a popup menu or tip bubble beside an anchor view and animates it in and out. setPopView
 * runs first: it stores the PopParams, installs the content, outside-touch handling, optional
 * dimming of the host Activity window, and a dismiss listener that forwards to the caller's
 * listener. showWithAnchor then asks PopPositioner for screen coordinates and arrow placement,
 * shows the window, and plays the AnimatorSetPlayer forward. menuDismiss plays that animation in
 * reverse, and the window is dismissed when the reverse run ends. popParams and the cached
 * viewAnimator are shared state across these calls.
 */
package com.jalnelix.android.lib.components.popWindow

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder.IconMenuItem
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder.PopParams
import com.jalnelix.android.lib.components.popWindow.view.PopWithShadowView
import kotlin.math.roundToInt
import melrelor.animation.AnimationCallback
import melrelor.animation.AnimatorSetPlayer
import melrelor.animation.SimpleAnimatorListener

class PopMenu: PopupWindow {

    /**
     * Reference view for placement: showWithAnchor reads its on-screen position and size and
     * passes it as the parent to showAtLocation.
     */
    var anchorView : View
    // 自动测算Pop坐标
    private var coordinateMeasure : PopPositioner? = null
    /**
     * Caller's listener, invoked by every dismiss listener that setPopView installs, after any
     * window-alpha restore.
     */
    private var onNewDismissListener : OnDismissListener? = null
    /**
     * Null until setPopView runs; while it is null, showWithAnchor applies no width rule, no
     * arrow-direction offset, no auto-dismiss and no mask animation.
     */
    private var popParams: PopParams? = null
    /**
     * Built on the first showWithAnchor call and reused after that, so later shows replay the
     * gravity pair picked the first time.
     */
    private var viewAnimator: AnimatorSetPlayer? = null

    constructor(context: Context, anchorView: View) : this(context, null, anchorView)

    constructor(context: Context, attrs: AttributeSet?, anchorView: View) : this(context, attrs, 0, anchorView)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, anchorView:View)
        : super(context, attrs, defStyleAttr) {
        this.anchorView = anchorView
        // A style of 0 turns off the window's built-in enter and exit animation, leaving
        // viewAnimator as the only animation of the content.
        setAnimationStyle(0)
    }

    fun setOnNewDismissListener(onDismissListener: OnDismissListener) {
        this.onNewDismissListener = onDismissListener
    }

    /**
     * The anchor argument is the side of the anchor view the popup should appear on, BOTTOM by
     * default.
     */
    fun showWithAnchor(anchor: Int = Gravity.BOTTOM) {
        var gravity = anchor
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)

        val xCenterOffsetInPx = 0

        val anchorXInPx = location[0].toFloat()
        // Center is the top-left plus half the size; for example, x = 100 and width = 60 give a
        // center x of 130.
        val anchorCenterXInPx = anchorXInPx + anchorView.width / 2f

        val anchorYInPx = location[1].toFloat()
        val anchorCenterYInPx = anchorYInPx + anchorView.height / 2f

        val anchorWidth =  anchorView.width
        val anchorHeight = anchorView.height

        var finalGravity = gravity

        // Positioning and showAtLocation run only for PopWithShadowView content; for any other
        // content the window is not shown here, though the animator below still plays.
        if (contentView is PopWithShadowView) { // 展开状态，弹出菜单
            (contentView as PopWithShadowView).setBubbleOrientation(gravity)
            // 弹出坐标的自动检测
            coordinateMeasure = PopPositioner(anchorXInPx, anchorYInPx, anchorCenterXInPx, anchorCenterYInPx, contentView)
            // The first item's type picks the width rule for the whole menu, as the builder sized the
            // window: an icon menu is maxWidth wide, and any other menu maxHeight.
            if (popParams?.menuItems != null && !popParams!!.menuItems.isNullOrEmpty()) { // 检查宽度
                if (popParams!!.menuItems!![0] is  IconMenuItem) {
                    coordinateMeasure?.popWidth = PopPositioner.maxWidth
                } else{
                    coordinateMeasure?.popWidth = PopPositioner.maxHeight
                }
            }

            // If no position comes back, the window falls back to screen coordinates 0, 0.
            val currentPoint = coordinateMeasure?.calculatePopPosition(gravity, anchorWidth, anchorHeight)
            var popX = currentPoint?.first ?: 0f
            var popY = currentPoint?.second ?: 0f
            currentPoint?.let {
                // The clamped pair is handed to the bubble view as its arrow offset; popX and popY
                // themselves are not changed by the clamp.
                val clampResult = coordinateMeasure?.clampArrowPoint(it.first, it.second, gravity)
                clampResult?.let {
                    (contentView as PopWithShadowView).setOffset(it.first, it.second)
                }
            }

            coordinateMeasure?.setPivotForGravity(gravity, popX, popY)

            var viewOffsetXInPx = xCenterOffsetInPx
            var viewOffsetYInPx = 0
            // The dp offset is pushed along the gravity axis: LEFT and TOP add it, RIGHT and
            // BOTTOM subtract it. For example, 4 dp at density 2.0 is 8 px, so BOTTOM draws the
            // window 8 px higher than popY.
            if (popParams != null) {
                when(gravity) {
                    Gravity.LEFT -> {
                        viewOffsetXInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            popParams!!.arrowDirectionOffset.toFloat(), Resources.getSystem().displayMetrics).roundToInt()
                    }
                    Gravity.TOP -> {
                        viewOffsetYInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            popParams!!.arrowDirectionOffset.toFloat(), Resources.getSystem().displayMetrics).roundToInt()
                    }
                    Gravity.RIGHT -> {
                        viewOffsetXInPx = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            popParams!!.arrowDirectionOffset.toFloat(), Resources.getSystem().displayMetrics).roundToInt()
                    }
                    Gravity.BOTTOM -> {
                        viewOffsetYInPx = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            popParams!!.arrowDirectionOffset.toFloat(), Resources.getSystem().displayMetrics).roundToInt()
                    }
                }
            }

            // TOP or LEFT gravity makes x and y the window's top-left corner in absolute screen
            // pixels.
            showAtLocation(anchorView, Gravity.TOP or Gravity.LEFT,
                popX.toInt() + viewOffsetXInPx,
                popY.toInt() + viewOffsetYInPx)
            // resolveGravity runs after the window is shown, and its pair replaces only the start
            // and end gravities fed to the animator. The bubble orientation set earlier is left as
            // it was.
            coordinateMeasure?.resolveGravity(popX, popY)?.let {
                gravity = it.first
                finalGravity = it.second
            }

        }

        // Tip popups close themselves unless they have a close button and a duration of 0. The
        // delay is popParams.duration, or 1000 ms when that is null.
        if (popParams?.isTipPop == true) {
            if (popParams?.hasClose != true || (popParams?.duration ?: 0L) != 0L) {
                contentView.postDelayed(object : Runnable {
                    override fun run() {
                        menuDismiss()
                    }
                }, popParams?.duration ?: 1000L)
            }
        }

        // Built once per instance; the update listener and end listener below stay attached for
        // every later forward or reverse play.
        if (viewAnimator == null && contentView != null) {
            val animatorSetBuilder = AnimatorSetPlayer.AnimatorSetBuilder(contentView)
            animatorSetBuilder.addAnimatorsBetween(gravity, finalGravity)
            if (popParams?.isMenuPop == true && popParams?.hasMark == true) {
                animatorSetBuilder.withUpdateListener(object : AnimationCallback {
                    override fun onEvent(key: String, name: String, value: Any?) {
                        // Each maskAlpha step is written to the host Activity window's alpha with
                        // dimming enabled, so the background fades along with the animation.
                        if (key == "maskAlpha") {
                            val scale = value as Float
                            val context = contentView.context
                            if (context is Activity) {
                                val activity = context
                                val lp = activity.window.attributes
                                lp.alpha = scale
                                activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                                activity.window.attributes = lp
                            }
                        }
                    }

                })
            }
            animatorSetBuilder.withListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation, isReverse)
                    // Only the end of a reverse run, started by menuDismiss, closes the window.
                    // That close then triggers the dismiss listener from setPopView.
                    if (isReverse) {
                        dismiss()
                    }
                }

            })

            viewAnimator = animatorSetBuilder.build()
        }
        viewAnimator?.playForward()

    }

    fun menuDismiss() {
        // With no animator yet, for example before the first show, the window is dismissed at once
        // without animating.
        viewAnimator?.playReverse() ?: dismiss()
    }

    /**
     * Must run before showWithAnchor, since showWithAnchor reads the params stored here.
     */
    internal fun setPopView(view: PopWithShadowView, popParams : PopParams) {

        this.popParams = popParams
        if(popParams.isSupportOutSideClose) {
            contentView = view

            isFocusable = true
            isOutsideTouchable = true
            setTouchInterceptor(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // Touch coordinates are relative to the content view, so a value below 0 or
                    // past its width or height lies outside it.
                    val x = event!!.x.toInt()
                    val y = event.y.toInt()

                    // Horizontal misses count only on ACTION_DOWN. For a 300 px wide content, a
                    // press at x = -5 or x = 305 closes the menu.
                    if ((event.action == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x > contentView.width))) {
                        menuDismiss()
                        return true
                    }
                    // The vertical check applies to every action, including moves and ups, and
                    // consumes the event.
                    if (y < 0 || y > contentView.height) {
                        menuDismiss()
                        return true
                    }
                    if (event.action == MotionEvent.ACTION_OUTSIDE) {
                        menuDismiss()
                        return true
                    }
                    return false
                }

            })
            val context = contentView.context
            setOnDismissListener(object : OnDismissListener {
                override fun onDismiss() {
                    // Undoes the dimming, resetting alpha to 1.0 and clearing FLAG_DIM_BEHIND,
                    // before the caller's listener runs.
                    if (popParams.hasMark) {
                        if (context is Activity) {
                            val activity = context
                            val lp = activity.window.attributes
                            lp.alpha = 1.0f
                            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                            activity.window.attributes = lp
                        }
                    }
                    onNewDismissListener?.onDismiss()
                }

            })
            // Dimming is applied here, when the view is set up, at alpha 0.8, rather than when the
            // popup is shown.
            if (popParams.hasMark) {
                if (context is Activity) {
                    val activity = context
                    val lp = activity.window.attributes
                    lp.alpha = 0.8f
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    activity.window.attributes = lp
                }
            }

        } else {
            // Tip without outside-close: the content is set, but touch handling and focus are left
            // at their defaults.
            if (popParams.isTipPop) { // 如果是自动关闭的tip
                contentView = view
                setOnDismissListener(object : OnDismissListener {
                    override fun onDismiss() {
                        onNewDismissListener?.onDismiss()
                    }

                })
            } else { // 只支持点击按钮关闭
                // In this branch contentView is not assigned here; only the forwarding dismiss
                // listener is set.
                setOnDismissListener(object : OnDismissListener {
                    override fun onDismiss() {
                        onNewDismissListener?.onDismiss()
                    }

                })
            }
        }
    }
}
