/*
 * Draws a recording button as a filled shadow circle, a stroked ring inside its edge and an inner
 * filled shape that morphs between a circle (stopped) and a small rounded square (recording). The
 * morph is driven by animationProgress: startRecording and stopRecording animate it toward 1 or 0
 * over ANIMATION_DURATION_MS, while resetRecording sets 0 at once. Each onDraw derives every size
 * from the smaller view dimension, so the drawing scales to whatever size the view is measured at.
 */
package com.jalnelix.android.dance.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.jalnelix.android.dance.util.dp2px

/**
 * 一个自定义的录制按钮视图，用于录制和停止录制。
 * 该按钮具有动画效果，当切换状态时会触发动画。
 * 按钮的外观会根据录制状态而改变，并带有自定义的颜色。
 */
class RecordButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 动画过程中的进度值（0表示停止状态，1表示录制状态）。
    private var animationProgress: Float = 0f

    // 视图内不同部分的画笔。
    private val shadowPaint: Paint
    private val ringPaint: Paint
    private val recordPaint: Paint

    private val clipPath = Path() // 用于绘制内部圆角矩形的路径。
    private val bounds = RectF() // 内矩形的边界。
    /**
     * Reassigned on every animated transition, so cancel() always acts on the animator started
     * most recently.
     */
    private var animator: ValueAnimator = ValueAnimator.ofFloat(0f, 0f) // 用于动画状态切换的ValueAnimator。

    // 内矩形四个角的圆角半径。
    private val cornerRadii = FloatArray(8)

    // 各部分尺寸相对于外圈尺寸的比例
    private val outerSize = OUTER_SIZE.toFloat()

    /**
     * Sizes are kept as fractions of OUTER_SIZE, so the drawing depends only on the view's pixel
     * size and not on screen density.
     */
    private val innerScale = INNER_SIZE / outerSize
    private val activeScale = ACTIVE_SIZE / outerSize
    private val cornerScale = CORNER_RADIUS / outerSize
    private val ringScale = RING_WIDTH / outerSize

    init {
        shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor(SHADOW_COLOR)
            style = Paint.Style.FILL
        }
        ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor(RING_COLOR)
            style = Paint.Style.STROKE
        }
        recordPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor(RECORD_COLOR)
            style = Paint.Style.FILL
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 更新内矩形尺寸
        // Update sizes
        val size = minOf(width, height)
        // Using the smaller dimension keeps the shapes circular and inside the bounds when the
        // view is not square.
        val scaledOuterSize = size.toFloat()
        val scaledInnerSize = innerScale * scaledOuterSize
        val scaledActiveSize = activeScale * scaledOuterSize
        val scaledCornerRadius = cornerScale * scaledOuterSize
        val scaledRingWidth = ringScale * scaledOuterSize
        ringPaint.strokeWidth = scaledRingWidth

        // Recalculate center
        val centerX = width / 2f
        val centerY = height / 2f
        val outerRadius = scaledOuterSize / 2

        // Draw shadow and ring
        canvas.drawCircle(centerX, centerY, outerRadius, shadowPaint)
        // Shrinking the radius by half the stroke width keeps the ring's outer edge on the shadow
        // circle's edge instead of past it.
        canvas.drawCircle(centerX, centerY, outerRadius - scaledRingWidth / 2, ringPaint)

        // addRoundRect appends to the path, so without this reset the shapes from earlier frames
        // would pile up.
        clipPath.reset()

        // Linear blend from the inner size to the active size; with a 152px view, 110 and 64,
        // progress 0.5 gives 110 - 46 * 0.5 = 87.
        val currentSize = scaledInnerSize - (scaledInnerSize - scaledActiveSize) * animationProgress
        val halfSize = currentSize / 2

        // 更新内矩形边界
        bounds.left = centerX - halfSize
        bounds.top = centerY - halfSize
        bounds.right = centerX + halfSize
        bounds.bottom = centerY + halfSize

        // All eight entries (an x and y radius per corner) get the same value; at progress 0 it
        // equals halfSize, so the rounded rect is a full circle, and at 1 it is the small corner
        // radius.
        for (i in cornerRadii.indices) {
            cornerRadii[i] = halfSize - (halfSize - scaledCornerRadius) * animationProgress
        }

        // 绘制圆角矩形
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW)
        canvas.drawPath(clipPath, recordPaint)
    }

    // 以录制状态启动动画。
    fun startRecording() {
        animateToState(STATE_RECORDING, true)
    }

    // 以停止状态启动动画。
    fun stopRecording() {
        animateToState(STATE_STOPPED, true)
    }

    // 立即重置录制按钮到停止状态。
    fun resetRecording() {
        animateToState(STATE_STOPPED, false)
    }

    /**
     * 在状态之间切换动画。
     *
     * @param state 要过渡到的状态（STATE_STOPPED 或 STATE_RECORDING）。
     * @param animate 是否使用动画（true）或立即状态变化（false）。
     */
    private fun animateToState(state: Int, animate: Boolean) {
        // Any state other than STATE_STOPPED targets progress 1.
        val targetProgress = if (state == STATE_STOPPED) 0f else 1f
        if (!animate) {
            // Cancelling first stops a running animation's update listener from overwriting the
            // value set here.
            animator.cancel()
            animationProgress = targetProgress
            invalidate()
            return
        }

        animator.cancel() // 取消上一个动画
        // Starting from the current progress lets a reversal mid-animation continue from the shape
        // on screen rather than jumping to an end state.
        animator = ValueAnimator.ofFloat(animationProgress, targetProgress)
        animator.addUpdateListener { animation ->
            animationProgress = animation.animatedValue as Float
            invalidate()
        }
        animator.duration = ANIMATION_DURATION_MS
        animator.start()
    }

    // 测量视图的尺寸。未指定时使用默认尺寸（76dp），AT_MOST 时取默认尺寸与限制中的较小值。
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The default matches OUTER_SIZE.
        val defaultSize = context.dp2px(76)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> minOf(defaultSize, widthSize)
            else -> defaultSize
        }

        val height = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> minOf(defaultSize, heightSize)
            else -> defaultSize
        }

        // Width and height may differ here; onDraw sizes everything from the smaller of the two
        // and centres it.
        setMeasuredDimension(width, height)
    }

    companion object {
        const val STATE_STOPPED = 0 // 类型中的状态表示按钮未激活。
        const val STATE_RECORDING = 1 // 类型中的状态表示按钮是录制状态。

        // 尺寸（dp）
        const val OUTER_SIZE = 76
        /**
         * These dp values matter only as ratios to OUTER_SIZE; they are never converted to pixels
         * directly.
         */
        const val INNER_SIZE = 55
        const val ACTIVE_SIZE = 32
        const val CORNER_RADIUS = 3
        const val RING_WIDTH = 4

        // 颜色
        const val SHADOW_COLOR = "#4D000000" // 阴影的颜色.
        const val RING_COLOR = "#FFFFFF" // 圆圈的颜色.
        const val RECORD_COLOR = "#f2263f" // 内矩形的颜色.

        const val ANIMATION_DURATION_MS = 300L // 动画持续时间（毫秒）。
    }
}
