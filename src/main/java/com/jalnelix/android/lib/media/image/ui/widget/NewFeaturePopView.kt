/*
 * Draws a white rounded bubble with an upward-pointing triangle behind an inflated tips layout, so
 * the text and close button sit on a speech-bubble shape. setTips and setAnchor each invalidate
 * the view, and onDraw paints nothing until an anchor has been set. Clicks on the close button are
 * passed to whatever listener setOnCloseClickListener installs.
 */
package com.jalnelix.android.lib.media.image.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.imagebox.R

class NewFeaturePopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val tipsView: TextView
    private val closeView: View

    private var anchor: View? = null

    init {
        // FrameLayout skips onDraw by default, so without this the bubble shape would never be
        // painted.
        setWillNotDraw(false)
        LayoutInflater.from(context).inflate(R.layout.take_widget_new_feature_pop, this)
        tipsView = findViewById(R.id.take_image_edit_new_feature_tips)
        closeView = findViewById(R.id.take_image_close_new_feature_tips)
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#FFFFFF")
    }

    fun setTips(tips: String) {
        tipsView.text = tips
        invalidate()
    }

    fun setAnchor(anchor: View) {
        this.anchor = anchor
        invalidate()
    }

    fun setOnCloseClickListener(clickListener: OnClickListener) {
        closeView.setOnClickListener(clickListener)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val anchor = this.anchor ?: return

        // The rounded body starts offset pixels down, which leaves a strip at the top for the
        // triangle whose tip touches y = 0.
        val path = Path()
        val offset = ScreenUtils.dp2px(context, 9f).toFloat()
        val rect = RectF(0f, offset, measuredWidth.toFloat(), measuredHeight.toFloat())
        path.addRoundRect(rect, 20f, 20f, Path.Direction.CW)

        val trianglePath = Path()
        val triangleWidth = ScreenUtils.dp2px(context, 9f)
        // The triangle is centred at half the anchor's width, measured from this view's left edge,
        // so it sits under the anchor's middle when both share a left edge; e.g. a 100 px anchor
        // and a 27 px triangleWidth give a base from 23 to 77 and a tip at 50.
        trianglePath.moveTo((anchor.measuredWidth / 2 - triangleWidth).toFloat(), offset)
        trianglePath.lineTo((anchor.measuredWidth / 2).toFloat(), 0f)
        trianglePath.lineTo((anchor.measuredWidth / 2 + triangleWidth).toFloat(), offset)
        path.addPath(trianglePath)
        canvas?.drawPath(path, paint)
    }
}
