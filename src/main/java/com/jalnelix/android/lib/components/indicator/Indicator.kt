/*
 * A FrameLayout base class for page indicators that follow a ViewPager, a ViewPager2 or a
 * horizontally scrolling RecyclerView, and pass each update on to a child view that a subclass
 * builds. Construction runs in a fixed order: the subclass writes its defaults into the shared
 * IndicatorStyle through applyStyle, XML attributes then override them, and only then does getView
 * build the single child. Pagers send whole page numbers to the Int setters, which store count and
 * currentIndex and then call onCountChanged or onIndexChanged. A RecyclerView sends floats
 * instead: the scroll listener passes the scrolled fraction to the Float index setter, and a
 * one-shot layout listener passes the visible fraction to the Float count setter.
 */
package com.jalnelix.android.lib.components.indicator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.roundToInt

abstract class Indicator: FrameLayout {
    var indicatorStyledAttributes: IndicatorStyle = IndicatorStyle()

    protected var currentIndex: Int = 0

    /**
     * Kept even when the indicator is hidden, because the Int index setter uses it as its upper
     * bound.
     */
    var count: Int = 1
        private set

    /**
     * Last fraction given to the Float index setter, used to skip repeated values.
     */
    private var selectedOffset: Float = 0f
    private var ratio: Float = 0f

    private var recyclerLayoutListener:RecyclerLayoutListener? = null

    private val scrollListener = RecyclerScrollListener()
    private val pageCallback = ViewPager2PageCallback()
    private val pageListener = ViewPagerPageListener()


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyStyle(indicatorStyledAttributes)
        attrs?.also {
            indicatorStyledAttributes.loadAttributes(context, attrs)
        }
        addView(getView())
    }


    /**
     * Takes a 0..1 scroll fraction and rounds it for onIndexChanged, for example 0.4 gives 0 and
     * 0.6 gives 1. currentIndex is left unchanged here.
     */
    open fun setSelectedIndex(value: Float) {
        if (selectedOffset == value) return
        onIndexChanged(value.roundToInt())
        selectedOffset = value
    }

    /**
     * Ignores the current index and anything outside 0 until count. When onIndexChanged runs,
     * currentIndex already holds the new index.
     */
    fun setSelectedIndex(index: Int) {
        if (this.currentIndex != index && index >= 0 && index < count) {
            this.currentIndex = index
            onIndexChanged(index)
        }
    }

    /**
     * Stores the visible fraction and detaches the layout listener, so the ratio is measured only
     * once after each bindRecyclerView.
     */
    open fun setIndicatorCount(value: Float) {
        this.ratio = value
        recyclerLayoutListener?.recyclerView?.removeOnLayoutChangeListener(recyclerLayoutListener)
    }

    fun setIndicatorCount(count: Int) {
        this.count = count
        // With zero or one page the view is hidden and subclasses never get onCountChanged.
        if(count <= 1) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        onCountChanged(count)
    }

    fun bindViewPager2(viewPage: ViewPager2) {
        // Nothing is bound until an adapter is set, because the count comes from it.
        if(viewPage.adapter != null) {
            viewPage.adapter?.let { setIndicatorCount(it.itemCount) }
            // Unregistering first means that binding the same pager twice still leaves only one
            // callback.
            viewPage.unregisterOnPageChangeCallback(pageCallback)
            viewPage.registerOnPageChangeCallback(pageCallback)
            // Syncs to the current page. If that page is 0 (the starting currentIndex) the Int
            // setter ignores it, so the text set by onCountChanged stays.
            setSelectedIndex(viewPage.currentItem)
        }
    }

    fun bindViewPager(viewPage: ViewPager) {
        if(viewPage.adapter != null) {
            viewPage.adapter?.let { setIndicatorCount(it.count) }
            viewPage.removeOnPageChangeListener(pageListener)
            viewPage.addOnPageChangeListener(pageListener)
            setSelectedIndex(viewPage.currentItem)
        }
    }

    abstract fun onCountChanged(count: Int)

    /**
     * Called from the constructor before XML attributes load, so anything it sets acts as a
     * default that the XML can override.
     */
    abstract fun applyStyle(styledAttributes: IndicatorStyle)

    /**
     * Called once, at the end of the constructor. The returned view becomes the only child.
     */
    internal abstract fun getView(): View

    abstract fun onIndexChanged(index:Int)

    abstract fun setSelectedColor(color: Int)

    abstract fun setUnSelectedColor(color: Int)



    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on first use. A lookup that finds nothing stores null, so later calls for
     * that id search again.
     */
    open fun findCachedViewById(id: Int): View? {
        // 检查 ViewCache
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cacheView = viewCache!![id]
        if (cacheView == null) {
            cacheView = findViewById(id)
            viewCache!![id] = cacheView
        }
        return cacheView
    }

    /**
     * Needed after children change, otherwise stale views stay cached.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    class RecyclerLayoutListener(recycler: RecyclerView, indicator: Indicator):
        View.OnLayoutChangeListener {
        var recyclerView = recycler
        var indicator = indicator
        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            val range = recyclerView.computeHorizontalScrollRange().toFloat()
            val extent = recyclerView.computeHorizontalScrollExtent().toFloat()
            // The visible fraction of the content, for example an extent of 1080 over a range of
            // 3240 gives 0.333. A range of 0 makes the float division give NaN or Infinity, which
            // is passed on unchanged.
            val ratio = extent * 1.0f / (range)
            indicator.setIndicatorCount(ratio)
        }
    }

    private inner class RecyclerScrollListener: RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The scrollable distance: the total range minus what is on screen. Only horizontal
            // scrolling counts, and dy is ignored.
            val range = recyclerView.computeHorizontalScrollRange().toFloat() - recyclerView.computeHorizontalScrollExtent().toFloat()
            // Content that does not scroll horizontally would give NaN, which cannot be rounded
            if (range <= 0f) return
            val offset = recyclerView.computeHorizontalScrollOffset().toFloat()
            // For example, a range of 3240 with an extent of 1080 leaves 2160, so an offset of
            // 1080 gives 0.5.
            val ron = offset * 1.0f / range
            setSelectedIndex(ron)
        }
    }

    fun bindRecyclerView(recycler: RecyclerView) {
        recycler.removeOnScrollListener(scrollListener)
        recycler.addOnScrollListener(scrollListener)
        // A new layout listener on every bind. It reports on the next layout and then removes
        // itself through the Float count setter.
        recyclerLayoutListener = RecyclerLayoutListener(recycler, this)
        recycler.removeOnLayoutChangeListener(recyclerLayoutListener)
        recycler.addOnLayoutChangeListener(recyclerLayoutListener)
    }





    private inner class ViewPager2PageCallback: ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            setSelectedIndex(position)
        }
    }

    private inner class ViewPagerPageListener: ViewPager.OnPageChangeListener {
        /**
         * Only page selection is forwarded. Scroll progress and state changes are ignored.
         */
        override fun onPageSelected(position: Int) {
            setSelectedIndex(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

    }



}
