/*
 * Draws the drop shadow of a rounded rectangle, sized from the bounds Android assigns.
 * onBoundsChange turns those bounds and the side flags of shadowProperty into shadowRect, inset by
 * shadowOffset on each flagged side. draw then paints that rectangle twice with one shared paint:
 * first normally so the shadow layer appears, then with cutoutMode.
 */
package com.jalnelix.android.lib.components.shadow

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * 阴影Drawable
 */
class ShadowDrawable(
        private val shadowProperty: ShadowProperty,
        color: Int,
        private val radiusX: Float,
        private val radiusY: Float
) : Drawable() {

    /**
     * Read once at construction, while shadowSide is read again on every bounds change.
     */
    private val shadowOffset: Int = shadowProperty.shadowOffset
    private var shadowRect = RectF()
    private val paint = Paint()

    /**
     * cutoutMode的目的是切除圆角矩形边框，保留阴影
     */
    private val cutoutMode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)

    /**
     * bounds只用于计算宽高
     */
    private val bounds = RectF()
    private var width = 0
    private var height = 0

    init {
        paint.run {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            style = Paint.Style.FILL
            this.color = color
            // The shadow radius, offsets and color are fixed here, so later changes to
            // shadowProperty never reach the paint.
            setShadowLayer(shadowProperty.shadowRadius, shadowProperty.shadowDx, shadowProperty.shadowDy, shadowProperty.shadowColor)
        }
    }

    override fun onBoundsChange(rect: Rect) {
        super.onBoundsChange(rect)
        // Empty or inverted bounds return early, so width, height and shadowRect keep their
        // previous values.
        if (rect.right - rect.left <= 0 || rect.bottom - rect.top <= 0) {
            return
        }
        bounds.left = rect.left.toFloat()
        bounds.right = rect.right.toFloat()
        bounds.top = rect.top.toFloat()
        bounds.bottom = rect.bottom.toFloat()
        width = (bounds.right - bounds.left).toInt()
        height = (bounds.bottom - bounds.top).toInt()
        // shadowSide标志位：0x1左、0x10上、0x100右、0x1000下
        val shadowSide = shadowProperty.shadowSide
        // Coordinates start at 0,0 rather than at rect.left and rect.top. Example: width 100,
        // height 80, shadowOffset 10 and shadowSide 0x1001 give left 10, top 0, right 100, bottom
        // 70.
        shadowRect = RectF(
                (if (shadowSide and 0x1 == 0x1) shadowOffset else 0).toFloat(),
                (if (shadowSide and 0x10 == 0x10) shadowOffset else 0).toFloat(),
                (width - if (shadowSide and 0x100 == 0x100) shadowOffset else 0).toFloat(),
                (height - if (shadowSide and 0x1000 == 0x1000) shadowOffset else 0).toFloat()
        )
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // The paint still holds cutoutMode from the previous draw, so the mode is cleared before
        // the first pass.
        paint.xfermode = null
        canvas.drawRoundRect(shadowRect, radiusX, radiusY, paint)
        paint.xfermode = cutoutMode
        canvas.drawRoundRect(shadowRect, radiusX, radiusY, paint)
    }

    override fun setAlpha(alpha: Int) {}

    override fun getOpacity(): Int {
        return 0
    }

    override fun setColorFilter(cf: ColorFilter?) {}

    /**
     * Returns this so calls can be chained; the new color shows on the next draw.
     */
    fun setColor(color: Int): ShadowDrawable {
        paint.color = color
        return this
    }
}
