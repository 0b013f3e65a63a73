/*
 * Draws a speech-bubble popup around a single ArrowView child: a filled rounded rectangle inset by
 * padding, a small arrow with a rounded tip on one edge, and a ShadowDrawable background behind
 * both. setBubbleOrientation picks the arrow's edge and, through setInnerPadding, gives that edge
 * arrowDirectionPadding so the arrow fits in the gap. setOffset places the arrow along its edge,
 * and onDraw clamps that offset and draws the rectangle and arrow with one shared paint and a
 * reused path. Gravity.BOTTOM puts the arrow on the top edge, TOP on the bottom, RIGHT on the left
 * and LEFT on the right.
 */
package com.jalnelix.android.lib.components.popWindow.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import com.jalnelix.android.lib.components.R
import com.jalnelix.android.lib.components.shadow.ShadowDrawable
import com.jalnelix.android.lib.components.shadow.ShadowProperty
import kotlin.math.min
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class PopWithShadowView @JvmOverloads constructor(arrowView: ArrowView, context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    var arrowView = arrowView
    /**
     * Padding for the edge that carries the arrow. The arrow base lines below sit at 12.1dp and
     * 12.3dp against this 12dp, so each arrow overlaps the rectangle edge slightly and leaves no
     * gap.
     */
    val arrowDirectionPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)
    /**
     * Distance of the base line of top and bottom arrows from their edge of the view.
     */
    val paddingHeight2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.1f, Resources.getSystem().displayMetrics)
    /**
     * Distance of the base line of left and right arrows from their edge of the view.
     */
    val paddingHeight3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.3f, Resources.getSystem().displayMetrics)
    val arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics)
    val arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics)
    /**
     * Float paddings used for the rectangle inset in onDraw; applyPadding pushes them into the
     * view's integer padding, truncated by toInt.
     */
    var paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)
    var paddingRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)
    var paddingTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)
    var paddingBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)
    /**
     * Last padding passed to setInnerPadding, reused whenever the orientation changes.
     */
    var inputPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)
    protected val CORNER_RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, Resources.getSystem().displayMetrics)
    /**
     * The default BOTTOM agrees with the initial all-12dp padding, because arrowDirectionPadding
     * is also 12dp.
     */
    protected var mBubbleOrientation = Gravity.BOTTOM
    protected val mFillPaint = Paint()
    protected val mPath = Path()
    /**
     * Arrow position in this view's pixels: x for top and bottom arrows, y for left and right
     * arrows. onDraw overwrites it with the clamped value.
     */
    protected var cXOffset: Float = 0f
    protected var cYOffset: Float = 0f

    init {
        mFillPaint.color = Color.WHITE
        mFillPaint.style = Paint.Style.FILL
        mFillPaint.strokeCap = Paint.Cap.ROUND
        mFillPaint.strokeWidth = 1f

        // The child gets a fixed id, wraps its content and is the only child this class adds.
        arrowView.id = R.id.wdb_components_pop_layout
        arrowView.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(arrowView)

        applyShadow()

        // Children may draw outside this view's bounds.
        clipChildren = false
        setPadding(paddingLeft.toInt(), paddingTop.toInt(), paddingRight.toInt(), paddingBottom.toInt())
    }

    /**
     * Replaces the shadow background; calling applyShadow again restores it.
     */
    fun clearBackground() {
        ViewCompat.setBackground(this, ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Radius is in pixels and defaults to 6dp, rounded. Zero dx and dy centre the shadow on the
     * view, and the 9dp corner radius matches CORNER_RADIUS of the filled rectangle.
     */
    fun applyShadow(radius: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).roundToInt()) {
        val shadowProperty = ShadowProperty()
                .setShadowColor(Color.parseColor("#1a000000"))
                .setShadowDy(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics).roundToInt())
                .setShadowDx(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics).roundToInt())
                .setShadowRadius(radius)
                .setShadowSide(4369)
        val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, Resources.getSystem().displayMetrics).roundToInt().toFloat()
        val lineRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, Resources.getSystem().displayMetrics).roundToInt().toFloat()
        ViewCompat.setBackground(this, ShadowDrawable(shadowProperty, Color.TRANSPARENT, cornerRadius, lineRadius))
    }

    fun setOffset(x: Float, y: Float) {
        this.cXOffset = x
        this.cYOffset = y
    }

    /**
     * Padding is recomputed from inputPadding because the edge that gets arrowDirectionPadding
     * depends on the new orientation.
     */
    fun setBubbleOrientation(gravity: Int) {
        mBubbleOrientation = gravity
        setInnerPadding(inputPadding)
    }

    /**
     * One paint fills both the rectangle and the arrow, so both take the new color on the next
     * draw.
     */
    fun setPaintColor(color: Int) {
        mFillPaint.color = color
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        mPath.rewind()
        // Keeps the arrow at least one arrowWidth inside the rectangle's ends. For example, with w
        // = 300, paddings of 36 and arrowWidth 45 the range is 81 to 219, so an offset of 250
        // becomes 219. max runs last, so in a view too narrow for the range the lower bound wins.
        cXOffset = min(cXOffset, w - paddingRight - arrowWidth)
        cXOffset = Math.max(cXOffset, paddingLeft + arrowWidth)

        cYOffset = min(cYOffset, h - paddingBottom - arrowHeight)
        cYOffset = Math.max(cYOffset, paddingTop + arrowHeight)
        // With the default 12dp padding the rectangle's arrow edge lies 12dp in, just outside the
        // arrow base lines.
        val rectF = RectF(paddingLeft, paddingTop, w - paddingRight, h - paddingBottom)
        canvas.drawRoundRect(rectF, CORNER_RADIUS, CORNER_RADIUS, mFillPaint)
        // Each branch moves to one base corner, and arcTo first draws a line to the start of a
        // 120-degree arc on a 6dp-wide oval that rounds the tip. A line then goes to the other
        // base corner and close ends the triangle. Angles run clockwise from the positive x axis.
        if (mBubbleOrientation == Gravity.BOTTOM) {
            mPath.moveTo(cXOffset - arrowWidth / 2, paddingHeight2)
            val oval = RectF()
            oval.left = cXOffset - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).roundToInt()
            oval.top = paddingHeight2 - arrowHeight
            oval.right = cXOffset + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).roundToInt()
            oval.bottom = paddingHeight2
            // From -150 to -30 degrees the arc spans the top of the oval, so the tip points up and
            // reaches paddingHeight2 - arrowHeight, 4.1dp from the top.
            mPath.arcTo(oval, -150f, 120f)
            mPath.lineTo(cXOffset + arrowWidth / 2, paddingHeight2)
            mPath.close()
        } else if (mBubbleOrientation == Gravity.TOP) {
            mPath.moveTo(cXOffset + arrowWidth / 2, h - paddingHeight2)
            val oval = RectF()
            oval.left = cXOffset - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).roundToInt()
            oval.top = h - paddingHeight2
            oval.right = cXOffset + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).roundToInt()
            oval.bottom = h - (paddingHeight2 - arrowHeight)
            // From 30 to 150 degrees the arc spans the bottom of the oval, so the tip points down.
            mPath.arcTo(oval, 30f, 120f)
            mPath.lineTo(cXOffset - arrowWidth / 2, h - paddingHeight2)
            mPath.close()
        } else if (mBubbleOrientation == Gravity.RIGHT) {
            mPath.moveTo(paddingHeight3, cYOffset + arrowWidth / 2)
            val oval = RectF()
            oval.left = paddingHeight3 - arrowHeight
            oval.top = cYOffset - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).roundToInt()
            oval.right = paddingHeight3
            oval.bottom = cYOffset + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).roundToInt()
            // From 120 to 240 degrees the arc passes 180, the oval's leftmost point, so the tip
            // points left.
            mPath.arcTo(oval, 120f, 120f)
            mPath.lineTo(paddingHeight3, cYOffset - arrowWidth / 2)
            mPath.close()
        } else if (mBubbleOrientation == Gravity.LEFT) {
            mPath.moveTo(w - paddingHeight3, cYOffset + arrowWidth / 2)
            val oval = RectF()
            oval.left = w - paddingHeight3
            oval.top = cYOffset - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).roundToInt()
            oval.right = w - (paddingHeight3 - arrowHeight)
            oval.bottom = cYOffset + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).roundToInt()
            // The negative sweep runs from 60 to -60 degrees through 0, the rightmost point, so
            // the tip points right.
            mPath.arcTo(oval, 60f, -120f)
            mPath.lineTo(w - paddingHeight3, cYOffset - arrowWidth / 2)
            mPath.close()
        }
        canvas.drawPath(mPath, mFillPaint)
    }

    /**
     * The edge facing the arrow gets arrowDirectionPadding and the other three get padding. For
     * example, RIGHT with padding 20 gives a left padding of 12dp and 20 on the other edges.
     */
    fun setInnerPadding(padding: Float) {
        inputPadding = padding
        paddingRight = if (mBubbleOrientation == Gravity.LEFT) arrowDirectionPadding else padding
        paddingTop = if (mBubbleOrientation == Gravity.BOTTOM) arrowDirectionPadding else padding
        paddingLeft = if (mBubbleOrientation == Gravity.RIGHT) arrowDirectionPadding else padding
        paddingBottom = if (mBubbleOrientation == Gravity.TOP) arrowDirectionPadding else padding
        applyPadding()

    }

    /**
     * setPadding gives the RelativeLayout the padding it uses to position the child.
     */
    private fun applyPadding() {
        setPadding(paddingLeft.toInt(), paddingTop.toInt(), paddingRight.toInt(), paddingBottom.toInt())
    }
}
