/*
 * Works out where a popup view should sit next to a target point, and how its arrow and transform
 * pivot line up with that target. The constructor measures popView once against the visible window
 * frame, so every method works from the same screen and popup sizes. calculatePopPosition gives
 * the popup's top-left corner for a chosen side and keeps it inside the left, right and top edges.
 * resolveGravity, clampArrowPoint and setPivotForGravity then take that corner and compare the
 * popup's center, or its edges, against the target center.
 */
package com.jalnelix.android.lib.components.popWindow

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 弹窗定位器
 * 负责计算弹窗位置、处理边界约束、计算箭头位置等
 */
class PopPositioner(
    var targetStartX: Float,
    var targetStartY: Float,
    private var targetCenterX: Float,
    private var targetCenterY: Float,
    var popView: View
) {

    /**
     * Upper popup size bounds in pixels, each made from a content size plus 12dp of padding on
     * both sides; the two parts are rounded separately, so at density 3 maxWidth is 462 + 72 =
     * 534.
     */
    companion object {
        val maxWidth: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            154f,
            Resources.getSystem().displayMetrics
        ).roundToInt() + TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12f * 2,
            Resources.getSystem().displayMetrics
        ).roundToInt()

        val maxHeight: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            100f,
            Resources.getSystem().displayMetrics
        ).roundToInt()  + TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12f * 2,
            Resources.getSystem().displayMetrics
        ).roundToInt()
    }

    /**
     * minMargin is the least gap kept from the left, right and top screen edges; edgeOffset is how
     * far the arrow must stay from the popup's corners.
     */
    private val minMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics)
    private val edgeOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)

    /**
     * These sizes are filled once in init and are not recomputed, so a change to popView's content
     * later is not reflected unless popWidth is reassigned.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    var popWidth: Int = 0
    private var popHeight: Int = 0

    init {
        // 获取屏幕尺寸
        val rect = Rect()
        // The visible display frame leaves out system bars, so the bounds used for clamping are
        // the window's usable area rather than the full display.
        popView.getWindowVisibleDisplayFrame(rect)
        screenWidth = rect.width()
        screenHeight = rect.height()

        // 测量弹窗尺寸
        popView.measure(
            toMeasureSpec(-2, screenWidth),
            toMeasureSpec(-2, screenHeight)
        )
        // -2 is WRAP_CONTENT, which maps to an UNSPECIFIED spec, so these are the sizes the
        // content asks for and are not limited by the screen.
        popWidth = popView.measuredWidth
        popHeight = popView.measuredHeight
    }

    /**
     * 计算弹窗的重力方向
     * @return Pair<gravityX, gravityY>
     */
    fun resolveGravity(x: Float, y: Float): Pair<Int, Int> {
        // Compares the popup center with the target center on each axis; e.g. x = 100 and popWidth
        // = 200 give a center of 200, and against targetCenterX = 300 that yields Gravity.RIGHT.
        // Exact equality gives CENTER, which with float math is reached only when the values match
        // exactly.
        val popCenterX = x + popWidth / 2f
        val popCenterY = y + popHeight / 2f

        val gravityX = when {
            popCenterX == targetCenterX -> Gravity.CENTER
            popCenterX < targetCenterX -> Gravity.RIGHT
            else -> Gravity.LEFT
        }

        val gravityY = when {
            popCenterY == targetCenterY -> Gravity.CENTER
            popCenterY < targetCenterY -> Gravity.TOP
            else -> Gravity.BOTTOM
        }

        return Pair(gravityX, gravityY)
    }

    /**
     * 限制箭头位置在弹窗边界内
     * @param x 弹窗X坐标
     * @param y 弹窗Y坐标
     * @param gravity 弹窗重力方向
     * @return 箭头的clamped坐标 (clampedX, clampedY)
     */
    fun clampArrowPoint(x: Float, y: Float, gravity: Int): Pair<Float, Float> {
        // Only the axis along the popup's side is clamped and returned relative to the popup; the
        // other coordinate stays the absolute target center, and for any other gravity both are
        // absolute.
        var clampedX = targetCenterX
        var clampedY = targetCenterY

        when (gravity) {
            Gravity.LEFT, Gravity.RIGHT -> {
                // e.g. y = 100, popHeight = 200, edgeOffset = 36px and targetCenterY = 90:
                // max(136, 90) = 136 and min(264, 136) = 136, so the arrow sits 36px down the
                // popup's side.
                clampedY = min(
                    y + popHeight - edgeOffset.toInt(),
                    max(y + edgeOffset.toInt(), clampedY)
                ) - y
            }

            Gravity.TOP, Gravity.BOTTOM -> {
                clampedX = min(x + popWidth - edgeOffset, max(x + edgeOffset, clampedX)) - x
            }
        }

        return Pair(clampedX, clampedY)
    }

    /**
     * 根据重力方向和偏移量计算弹窗位置
     * @return Pair<x, y> 弹窗的左上角坐标
     */
    fun calculatePopPosition(gravity: Int, offsetX: Int, offsetY: Int): Pair<Float, Float> {
        val x: Float
        val y: Float

        // LEFT and TOP put the popup wholly before the target start with no offset; RIGHT and
        // BOTTOM add offsetX or offsetY after the start; any other gravity falls back to the
        // BOTTOM placement.
        when (gravity) {
            Gravity.LEFT -> {
                x = targetStartX - popWidth
                y = targetCenterY - popHeight / 2f
            }
            Gravity.RIGHT -> {
                x = targetStartX + offsetX
                y = targetCenterY - popHeight / 2f
            }
            Gravity.TOP -> {
                x = targetCenterX - popWidth / 2f
                y = targetStartY - popHeight
            }
            Gravity.BOTTOM -> {
                x = targetCenterX - popWidth / 2f
                y = targetStartY + offsetY
            }
            else -> {
                x = targetCenterX - popWidth / 2f
                y = targetStartY + offsetY
            }
        }

        // 边界约束
        var finalX = x
        var finalY = y

        if (finalX < minMargin) {
            finalX = minMargin
        }

        // This check runs after the left-edge check, so a popup wider than the screen ends up
        // pinned by the right edge; e.g. screenWidth 1080, popWidth 300 and finalX 900 give 780.
        if (finalX + minMargin + popWidth > screenWidth) {
            finalX = screenWidth - minMargin - popWidth
        }

        // Only the top edge is limited vertically, so a popup placed below the target can still
        // run past the bottom of the screen.
        if (finalY < minMargin) {
            finalY = minMargin
        }

        return Pair(finalX, finalY)
    }

    /**
     * 设置弹窗的 pivot（变换中心点）
     * @param gravity 重力方向
     * @param x 当前X坐标
     * @param y 当前Y坐标
     */
    fun setPivotForGravity(gravity: Int, x: Float, y: Float) {
        val popCenterY = y + popHeight / 2f
        val popCenterX = x + popWidth / 2f

        // Puts the pivot on the popup edge that faces the target, and along that edge at the end
        // nearer the target, or at the middle when the centers match, so scale and rotation
        // transforms centre on that point.
        when (gravity) {
            Gravity.LEFT -> {
                popView.pivotX = popWidth.toFloat()
                popView.pivotY = when {
                    popCenterY == targetCenterY -> popHeight / 2f
                    popCenterY > targetCenterY -> popHeight.toFloat()
                    else -> 0f
                }
            }

            Gravity.RIGHT -> {
                popView.pivotX = 0f
                popView.pivotY = when {
                    popCenterY == targetCenterY -> popHeight / 2f
                    popCenterY > targetCenterY -> popHeight.toFloat()
                    else -> 0f
                }
            }

            Gravity.TOP -> {
                popView.pivotX = when {
                    popCenterX == targetCenterX -> popWidth / 2f
                    popCenterX > targetCenterX -> popWidth.toFloat()
                    else -> 0f
                }
                popView.pivotY = popHeight.toFloat()
            }

            Gravity.BOTTOM -> {
                popView.pivotX = when {
                    popCenterX == targetCenterX -> popWidth / 2f
                    popCenterX < targetCenterX -> popWidth.toFloat()
                    else -> 0f
                }
                popView.pivotY = 0f
            }
        }
    }

    /**
     * 将尺寸转换为 MeasureSpec
     */
    private fun toMeasureSpec(size: Int, parentSize: Int): Int {
        // Any size other than WRAP_CONTENT becomes an EXACTLY spec; MATCH_PARENT takes the parent
        // size, and other values keep their own size bits.
        val resolvedSize = resolveSize(size, parentSize)
        val mode = resolveMode(size)
        return View.MeasureSpec.makeMeasureSpec(resolvedSize, mode)
    }

    private fun resolveSize(size: Int, parentSize: Int): Int {
        return if (size != ViewGroup.LayoutParams.MATCH_PARENT) {
            View.MeasureSpec.getSize(size)
        } else {
            parentSize
        }
    }

    private fun resolveMode(size: Int): Int {
        return if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            View.MeasureSpec.UNSPECIFIED
        } else {
            View.MeasureSpec.EXACTLY
        }
    }
}
