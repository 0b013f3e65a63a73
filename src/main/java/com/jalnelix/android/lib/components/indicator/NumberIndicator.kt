/*
 * Shows the page position as text of the form "current/count" in a single TextView. Both the count
 * and index callbacks rebuild the text from currentIndex and count, so it moves only when the Int
 * setters update those fields, not on the fractional RecyclerView updates.
 */
package com.jalnelix.android.lib.components.indicator

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.jalnelix.android.lib.components.R

class NumberIndicator: Indicator {
    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)


    private lateinit var textView:TextView
    /**
     * Both colour setters change the same text colour, so whichever is called last wins.
     */
    override fun setSelectedColor(color: Int) {
        textView.setTextColor(color)
    }

    override fun setUnSelectedColor(color: Int) {
        textView.setTextColor(color)
    }

    override fun onCountChanged(count: Int) {
        // Shows a one-based position, for example currentIndex 2 with count 5 gives "3/5".
        textView.text = "${currentIndex + 1}/${this.count}"
        textView.requestLayout()
    }

    override fun onIndexChanged(index: Int) {
        // Built from currentIndex rather than the index argument. The Float setter leaves
        // currentIndex as it is, so scrolling a RecyclerView does not change the text.
        textView.text = "${currentIndex + 1}/${count}"
        textView.requestLayout()
    }

    override fun applyStyle(styledAttributes: IndicatorStyle) {
        styledAttributes.selectedColor = Color.WHITE
        styledAttributes.unSelectedColor = Color.WHITE
        // dotSize is used here as the text size, read as sp in getView.
        styledAttributes.dotSize = 12f
    }

    /**
     * Runs inside the base constructor, so textView exists before any other callback can use it.
     */
    override fun getView(): View {
        textView = TextView(context)
        textView.setBackgroundResource(R.drawable.wdb_components_shape_6600_10)
        textView.setTextColor(indicatorStyledAttributes.selectedColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, indicatorStyledAttributes.dotSize)
        return textView
    }



    private var cachedViews: HashMap<Int, View?>? = null

    /**
     * Same lazy lookup as the base class, but with its own map. Clearing one map leaves the other
     * untouched.
     */
    override fun findCachedViewById(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }

        var cacheView = cachedViews!![id]
        if (cacheView == null) {
            cacheView = findViewById(id)
            cachedViews!![id] = cacheView
        }
        return cacheView
    }

    override fun clearViewCache() {
        cachedViews?.clear()
    }
}
