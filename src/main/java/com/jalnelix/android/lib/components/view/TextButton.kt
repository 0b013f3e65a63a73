/*
 * A TextView with preset looks that callers switch between at run time, plus a small id-to-View
 * lookup cache. Each apply method sets only some of background, padding, text size, text color,
 * compound drawable and gravity. Whatever a method leaves out carries over from the XML or from an
 * earlier apply call. Every dp and sp size is converted to pixels with the system display metrics
 * rather than the view's own resources.
 */
package com.jalnelix.android.lib.components.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnelix.android.lib.components.R
import kotlin.math.roundToInt

/**
 * 文本按钮
 * 例：<com.jalnelix.android.lib.components.view.TextButton
 *         android:id="@+id/tv_icons"
 *         android:layout_width="wrap_content"
 *         android:layout_height="wrap_content"
 *         android:drawablePadding="5dp"
 *         android:gravity="center"
 *         android:minWidth="45dp" />
 */
class TextButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(
    context, attrs, defStyleAttr
) {

    init {
        // This is the default size before any style is applied; applyRedSmallStyle sets no size,
        // so it keeps this one or whatever an earlier style set.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
    }

    /** 边线文字：框按钮 ,红色宽线，字体红色 */
    fun applyBorderRedStyle() {
        background = ContextCompat.getDrawable(context, R.drawable.wdb_components_shape_border_red_8)
        // Padding is 15dp left and right and 5dp top and bottom; at a density of 2 this becomes
        // 30px and 10px.
        setPadding(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).roundToInt()
        )
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(Color.parseColor("#FFFF1F50"))
    }

    /** 红色背景按钮，白色字体 */
    fun applyRedFilledStyle() {
        background = ContextCompat.getDrawable(context, R.drawable.wdb_components_shape_red_10)
        // Uses the same 15dp horizontal padding as the border style, but 7dp top and bottom.
        setPadding(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, Resources.getSystem().displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, Resources.getSystem().displayMetrics).roundToInt()
        )
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setTextColor(Color.WHITE)
    }

    /** 右侧有一个小点图标，图标上移3.5sp，文字顶部对齐 */
    fun applyCircleIconTopStyle() {
        // Clears any background from a previous style, while padding is left as it was.
        background = null
        val dotDrawable = ContextCompat.getDrawable(context, R.drawable.wdb_components_shape_circle)
        // Shifts the 7dp dot up by 3.5sp. With density and font scale both 2, the bounds are top
        // -7 and bottom 14 - 7 = 7, so the height stays 14px. If the drawable cannot be loaded,
        // this step is skipped and no dot is shown.
        dotDrawable?.setBounds(
                0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, -3.5f, Resources.getSystem().displayMetrics).roundToInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, Resources.getSystem().displayMetrics).roundToInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, Resources.getSystem().displayMetrics).roundToInt()
                        - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3.5f, Resources.getSystem().displayMetrics).roundToInt()
        )
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(Color.parseColor("#FF666666"))
        // setCompoundDrawables uses the bounds set above exactly as they are, so setBounds must
        // run first.
        setCompoundDrawables(null, null, dotDrawable, null)
        gravity = Gravity.TOP
    }

    /** 红色背景+白色文字 */
    fun applyRedSmallStyle() {
        background = ContextCompat.getDrawable(context, R.drawable.wdb_components_shape_red_8)
        setPadding(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).roundToInt()
        )
        // No text size is set, so the previous one stays, for example 13sp after
        // applyRedFilledStyle or 12sp from init.
        setTextColor(Color.WHITE)
    }

    /** 右侧小圆点图标，文字居中 */
    fun applyCircleIconStyle() {
        background = null
        val dotDrawable = ContextCompat.getDrawable(context, R.drawable.wdb_components_shape_circle)
        dotDrawable?.setBounds(
                0,
                0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, Resources.getSystem().displayMetrics).roundToInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, Resources.getSystem().displayMetrics).roundToInt()
        )
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(Color.parseColor("#FF666666"))
        setCompoundDrawables(null, null, dotDrawable, null)
        gravity = Gravity.CENTER
    }

    /** 纯文本居中 */
    fun applyPlainStyle() {
        // Background and padding from any earlier style stay; only text size, color, drawable and
        // gravity are reset.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(Color.parseColor("#FF666666"))
        setCompoundDrawables(null, null, null, null)
        gravity = Gravity.CENTER
    }

    /**
     * Created on the first lookup; it maps each id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /** 按id查找子View并缓存结果 */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry counts as a miss whether or not it was stored, so an id that was not found
        // is looked up again on every call.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearViewCache() {
        // Empties the map but keeps it allocated, so later lookups go back to findViewById.
        viewCache?.clear()
    }
}
