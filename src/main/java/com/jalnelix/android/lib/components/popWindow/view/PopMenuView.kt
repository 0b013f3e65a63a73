/*
 * Builds a vertical popup menu of clickable rows from a list of MenuItem2 entries, laid out inside
 * an ArrowView. The secondary constructor picks one row style for the whole list by checking
 * whether the first entry is an IconMenuItem, then builds each row in list order. Each row gets a
 * background from getClickSelectorDrawable with flags marking it as first and/or last. Each row's
 * click is wired to the listener, then to popMenu.menuDismiss(). Icon rows are separated by
 * divider views, and text rows get none; all sizes are converted from dp or sp at build time.
 */
package com.jalnelix.android.lib.components.popWindow.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnelix.android.lib.components.R
import com.jalnelix.android.lib.components.popWindow.PopMenu
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder.IconMenuItem
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder.MenuItem2
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder.OnMenuItemClickListener
import com.jalnelix.android.lib.components.view.TextButton
import com.jalnelix.android.lib.vicon.VIcon
import kotlin.math.roundToInt

/**
 * The primary constructor only stores menus, the listener and popMenu, and adds no rows; the rows
 * are built only by the secondary constructor below.
 */
class PopMenuView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    var menus: List<MenuItem2>?,
    var onMenuItemClickListener: PopWindowBuilder.OnMenuItemClickListener?,
    var popMenu: PopMenu
) : ArrowView(context, attrs, defStyleAttr) {

    constructor(context: Context, menus: List<MenuItem2>?, listener: OnMenuItemClickListener?, popMenu: PopMenu) : this(context, null, 0, menus, listener, popMenu) {
        setBackgroundResource(R.drawable.wdb_components_shape_empty)
        // Clears any existing children so that the layout holds only the rows and dividers added
        // below.
        removeAllViews()
        orientation = LinearLayout.VERTICAL
        if (!menus.isNullOrEmpty()) {
            // The row style comes from the first item alone; when it is an IconMenuItem, every
            // item is cast to IconMenuItem at the next step, so the list must then hold only
            // IconMenuItem entries or the cast throws ClassCastException.
            val isIcon = menus?.get(0) is IconMenuItem
            menus?.forEach {
                val view: View
                if (isIcon) {
                    view = createIconTextItem(it as IconMenuItem)
                } else {
                    view = createTextItem(it)
                }
                val index = menus?.indexOf(it) ?: 0
                val onlyOne = menus?.size == 1
                // The two flags mark the first and last rows; for three items, index 0 passes
                // (true, false), index 1 passes (false, false) and index 2 passes (false, true),
                // while a single item passes (true, true).
                view.background = getClickSelectorDrawable(index == 0 || onlyOne, index == menus!!.size - 1 || onlyOne)
                // The listener receives the item and its index before the popup is dismissed; with
                // a null listener the row still dismisses the popup.
                view.setOnClickListener { v ->
                    listener?.onMenuItemClick(it, index)
                    popMenu.menuDismiss()
                }

                addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

                // A divider follows every icon row except the last, so three icon rows give five
                // children (row, divider, row, divider, row); a single row or a list of text rows
                // gets no dividers.
                if (!onlyOne && isIcon && index != menus?.size?.minus(1)) {
                    addView(createDivider())
                }
            }
        }
    }

    /** dp 转 px */
    private fun Number.dp2Px(): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics).roundToInt()

    /**
     * 创建分割线
     */
    private fun createDivider(): View {
        // The divider is a white RelativeLayout, 0.5dp tall with 12dp side padding, that holds a
        // grey child view; roundToInt rounds half up, so the height is 1px at density 1.0 and 2px
        // (1.5 rounded) at density 3.0.
        return RelativeLayout(context).apply {
            val padding = 12.dp2Px()
            setPadding(padding, 0, padding, 0)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f.dp2Px())

            val view = View(context)
            view.setBackgroundColor(Color.parseColor("#FFECECEC"))
            addView(view)
            setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * A plain text row has 12dp padding on all sides, and its single line of 14sp black text is
     * centred horizontally and ends with an ellipsis when it is too long.
     */
    private fun createTextItem(item: MenuItem2): TextView {
        return TextView(context).apply {
            val padding = 12.dp2Px()
            setPadding(padding, padding, padding, padding)
            gravity = Gravity.CENTER_HORIZONTAL
            text = item.text
            setMaxLines(1)
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
            setTextColor(Color.BLACK)
        }
    }

    private fun createIconTextItem(item: IconMenuItem): LinearLayout {
        return LinearLayout(context).apply {
            val vPadding = 15.dp2Px()
            val hPadding = 12.dp2Px()
            // setPadding takes left, top, right and bottom in that order, so the 15dp value goes
            // to the left and right sides and the 12dp value to the top and bottom.
            setPadding(vPadding, hPadding, vPadding, hPadding)
            gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL

            val iconView = VIcon(context)
            iconView.setSize(TypedValue.COMPLEX_UNIT_DIP, 24.0f)
            iconView.setColor(Color.BLACK)
            iconView.setIconData(item.icon)
            addView(iconView)

            val textView = TextView(context).apply {
                text = item.text
                setMaxLines(1)
                ellipsize = TextUtils.TruncateAt.END
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
                setTextColor(Color.BLACK)
                setPadding(hPadding, 0, 0, 0)
            }
            addView(textView)

            // A positive pointNum shows a red count badge capped at "99+" (150 shows "99+", 7
            // shows "7"); only when pointNum is 0 or less does hasPoint add a plain dot, so the
            // two never appear together.
            if (item.pointNum > 0) {
                val count = TextButton(context).apply {
                    applyRedSmallStyle()
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f)
                    setTextColor(Color.WHITE)
                    text = if (item.pointNum > 99) "99+" else item.pointNum.toString()
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        leftMargin = hPadding
                    }
                }
                addView(count)
            } else if (item.hasPoint) {
                val point = TextButton(context).apply {
                    applyCircleIconStyle()
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        leftMargin = hPadding
                    }
                }
                addView(point)
            }
        }
    }

}
