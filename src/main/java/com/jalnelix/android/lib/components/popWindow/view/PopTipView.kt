/*
 * Builds a single-row tip bubble inside an ArrowView from a PopParams: an optional left icon, an
 * optional line of text and an optional close icon on the right. The secondary constructor adds
 * each part, in that left-to-right order, only when its PopParams field is set. It also decides
 * how the bubble responds to clicks. When hasClose or inSide is true, a click anywhere on the
 * bubble reports a MenuItem2 built from the tip text, at index 0, to the listener. The view does
 * not dismiss itself.
 */
package com.jalnelix.android.lib.components.popWindow.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnelix.android.lib.components.R
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder.OnMenuItemClickListener
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder.PopParams
import com.jalnelix.android.lib.vicon.VIcon
import kotlin.math.roundToInt

class PopTipView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    var tipPopParams: PopParams?,
    var onMenuItemClickListener: PopWindowBuilder.OnMenuItemClickListener?
) : ArrowView(context, attrs, defStyleAttr) {

    constructor(context: Context, params: PopParams?, listener: OnMenuItemClickListener?) : this(context, null, 0, params, listener) {
        setBackgroundResource(R.drawable.wdb_components_shape_empty)
        removeAllViews()
        val padding = 12.dp2Px()
        setPadding(padding, 0, padding, 0)
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The left icon is added only when leftIconString is non-empty; a null PopParams counts as
        // empty, and a null colour falls back to black.
        if (!TextUtils.isEmpty(tipPopParams?.leftIconString)) {
            //加入左侧Icon
            val iconView = VIcon(context, null, 0)
            iconView.setSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
            iconView.setColor(tipPopParams?.leftIconColor ?: Color.BLACK)
            iconView.setIconData(tipPopParams?.leftIconString)
            iconView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 1.dp2Px()
                rightMargin = 9.dp2Px()
                gravity = Gravity.CENTER_VERTICAL
            }
            addView(iconView)
        }

        // With width WRAP_CONTENT and weight 1, the text takes the space left in the row, which
        // keeps the close icon at the right end; the text stays on one line and ends with an
        // ellipsis.
        if (!TextUtils.isEmpty(tipPopParams?.tip)) {
            val textView = TextView(context).apply {
                val vPadding = 9.dp2Px()
                setPadding(0, vPadding, 0, vPadding)
                gravity = Gravity.CENTER_HORIZONTAL
                text = tipPopParams?.tip ?: ""
                setMaxLines(1)
                ellipsize = TextUtils.TruncateAt.END
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
                setTextColor(tipPopParams?.textColor ?: Color.BLACK)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
            }
            addView(textView)
        }

        // hasClose is checked first, so inSide is read only when there is no close button; in both
        // branches the click listener goes on the whole bubble, not on the icon.
        if (tipPopParams?.hasClose == true) {
            //加入右侧Icon
            val iconView = VIcon(context, null, 0)
            iconView.setSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f)
            // tipPopParams cannot be null here, because hasClose == true was just read from it.
            iconView.setColor(tipPopParams!!.iconColor)
            iconView.setIconData(tipPopParams?.iconString ?: "&#xe75a;")
            iconView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = 9.dp2Px()
                gravity = Gravity.CENTER_VERTICAL
            }
            addView(iconView)
            setOnClickListener {
                // params is the constructor argument, the same object that was stored in
                // tipPopParams; the reported item carries the tip text, or "" when the tip is
                // null.
                listener?.onMenuItemClick(PopWindowBuilder.MenuItem2(params?.tip ?: ""), 0)
            }
        } else if (tipPopParams?.inSide == true) {
            setOnClickListener { v ->
                listener?.onMenuItemClick(PopWindowBuilder.MenuItem2(params?.tip ?: ""), 0)
            }
        }
    }

    /** dp 转 px */
    private fun Number.dp2Px(): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics).roundToInt()

}
