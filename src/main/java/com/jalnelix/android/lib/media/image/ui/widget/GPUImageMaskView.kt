/*
 * Draws a full-size overlay in the edit background colour with a transparent rectangular hole cut
 * out of it. setMask and clearMask only store the hole rectangle and schedule a redraw. onDraw
 * fills the view and then erases the hole inside an offscreen layer, and draws nothing at all
 * while no rectangle is set.
 */
package com.jalnelix.android.lib.media.image.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.jalnelix.android.lib.media.imagebox.R

class GPUImageMaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mask: RectF? = null

    init {
        backgroundPaint.color = resources.getColor(R.color.image_edit_background)
        backgroundPaint.style = Paint.Style.FILL

        clearPaint.color = Color.TRANSPARENT
        clearPaint.style = Paint.Style.FILL
        // CLEAR mode erases the destination pixels instead of blending, so drawing with this paint
        // cuts a fully transparent hole whatever the paint colour is.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * 设置蒙层镂空区域
     *
     * @param mask 镂空区域
     */
    fun setMask(mask: RectF) {
        this.mask = mask
        // postInvalidate lets the mask be changed from a non-UI thread as well.
        postInvalidate()
    }

    /**
     * 没有坐标，隐藏蒙层
     */
    fun clearMask() {
        this.mask = null
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Nothing is drawn before measurement or after clearMask, so the whole overlay disappears
        // rather than showing a solid background.
        if (measuredHeight > 0 && measuredWidth > 0 && mask != null) {
            val bounds = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())

            canvas?.apply {
                // The separate layer limits the CLEAR erase to this overlay's own pixels; when the
                // layer is restored, the hole shows whatever lies beneath.
                val saveCount = saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG)

                drawRect(bounds, backgroundPaint)
                drawRect(mask!!, clearPaint)

                restoreToCount(saveCount)
            }
        }
    }
}
