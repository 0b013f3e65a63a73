/*
 * Shows scroll position as a ProgressView driven entirely by the Float paths: the scrolled
 * fraction goes to setProgress and the visible fraction goes to setRatio. The Int count and index
 * callbacks do nothing, so with a pager only the visibility rule in the base class has an effect.
 * The selected colour goes to the indicator and the unselected colour to the background.
 */
package com.jalnelix.android.lib.components.indicator

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class ProgressIndicator: Indicator {
    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    private lateinit var progressView: ProgressView

    override fun setSelectedColor(color: Int) {
        progressView.setIndicatorColor(color)
    }

    override fun setUnSelectedColor(color: Int) {
        progressView.setBgColor(color)
    }

    override fun onCountChanged(count: Int) {

    }

    override fun onIndexChanged(index: Int) {

    }

    override fun applyStyle(styledAttributes: IndicatorStyle) {
        styledAttributes.unSelectedColor = Color.parseColor("#FFf3f3f3")
        styledAttributes.selectedColor = Color.parseColor("#FFd8d8d8")
        // dotSize is passed to setRatio as the starting ratio in getView, until a RecyclerView
        // layout reports the real one.
        styledAttributes.dotSize = 0.5f
    }


    override fun getView(): View {
        progressView = ProgressView(context)
        // Colours come from the style after XML attributes have been applied, because getView runs
        // last in the base constructor.
        progressView.setIndicatorColor(indicatorStyledAttributes.selectedColor)
        progressView.setBgColor(indicatorStyledAttributes.unSelectedColor)
        progressView.setRatio(indicatorStyledAttributes.dotSize)
        return progressView
    }


    override fun setSelectedIndex(value: Float) {
        super.setSelectedIndex(value)
        // Runs even when the base class skipped a repeated value, so the progress view always gets
        // the latest fraction.
        progressView.setProgress(value)
    }

    override fun setIndicatorCount(value: Float) {
        // The base class detaches the layout listener first, then the measured visible fraction
        // replaces the starting ratio.
        super.setIndicatorCount(value)
        progressView.setRatio(value)
    }


    private var cachedViews: HashMap<Int, View?>? = null

    /**
     * Keeps its own lazily created map, separate from the one in the base class, and looks up ids
     * that have no cached view again.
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
