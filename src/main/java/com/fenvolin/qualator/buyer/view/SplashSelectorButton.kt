/*
 * Builds a horizontal row entirely in code, made of an optional leading icon, a single-line bold
 * title that takes the spare width, and a trailing glyph drawn from an icon font. The constructor
 * creates these three children once, in that order, and callers then fill them in through setText
 * and setIcon.
 */
package com.fenvolin.qualator.buyer.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.fenvolin.qualator.buyer.R
import com.jalnelix.android.wdb.business.ui.util.ScreenUtils

/**
 * desc: 通用文本选择框
 */
class SplashSelectorButton : LinearLayout {

    /**
     * Both views are assigned in initViews during construction, so they exist before any setter
     * can run.
     */
    lateinit var textView: TextView
    lateinit var iconView: ImageView

    var num = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * All constructors lead here, so the child views are built exactly once whichever constructor
     * is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        val px15 = ScreenUtils.dp2px(context, 15f)
        val px12 = ScreenUtils.dp2px(context, 12f)
        val px18 = ScreenUtils.dp2px(context, 18f)

        // The padding is uneven, with 15dp on the left and 12dp on the top, right and bottom.
        setPadding(px15, px12, px12, px12)
        gravity = Gravity.CENTER_VERTICAL
       background = ContextCompat.getDrawable(context,R.drawable.wdb_shape_16_white09)

        iconView = ImageView(context).apply {
            layoutParams = LayoutParams(px15, px18)
            visibility = GONE
        }
        addView(iconView)

        textView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            setTextColor(0xff000000.toInt())
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            typeface = Typeface.DEFAULT_BOLD
            // A width of 0 with weight 1 lets the title take all the space left by the 15x18dp
            // icon and the 18dp glyph, so long text ends in an ellipsis instead of pushing the
            // glyph out of the row.
            layoutParams = LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1.0f
                leftMargin = px15
                rightMargin = px15
            }
        }
        addView(textView)

        /** 内部图标 -- 使用 Html 的 TextView */
        try {
            val innerIcon = TextView(context).apply {
                layoutParams = LayoutParams(px18, px18)
                typeface = ResourcesCompat.getFont(context, R.font.common_icon)
                text = Html.fromHtml("&#xe763;")
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                gravity = Gravity.CENTER
                setBackgroundColor(Color.TRANSPARENT)
                setTextColor(0xFF000000.toInt())
            }
            addView(innerIcon)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setIcon(@DrawableRes icon: Int) {
        // The icon view starts as GONE, so this call is what makes it take up space in the row.
        iconView.visibility = View.VISIBLE
        iconView.setImageDrawable(ContextCompat.getDrawable(context, icon))
    }

}
