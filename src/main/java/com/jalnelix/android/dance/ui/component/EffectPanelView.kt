/*
 * Shows a horizontal, snapping strip of effect items under a fixed selection frame with a name
 * label, and reports which item is selected. Each constructor calls initViews, which inflates the
 * layout and sets up the RecyclerView, snap helper, spacing and frame. setEffects then installs
 * the adapter, selects index 0 and, after the first layout, pads the list so the end items can
 * reach the centre. The selection changes either when a scroll settles, read back through the snap
 * helper, or through selectEffect from an item click or a caller. Both paths share selectedIndex
 * and effects and check them before notifying.
 */
package com.jalnelix.android.dance.ui.component

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.dance.R
import com.jalnelix.android.dance.thor.EffectItem
import com.jalnelix.android.dance.ui.adapter.EffectAdapter

/**
 * 道具列表组件
 * 实现中心选中框和居中吸附功能
 */
class EffectPanelView : LinearLayout {
    
    constructor(context: Context) : super(context) {
        initViews(context)
    }
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }
    
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : 
            super(context, attrs, defStyleAttr) {
        initViews(context)
    }
    
    /**
     * Every constructor assigns these through initViews, except adapter, which exists only after
     * setEffects; calling selectEffect before any views are laid out falls back to
     * smoothScrollToPosition.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var selectionFrame: View
    private lateinit var effectNameView: TextView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: EffectAdapter
    private lateinit var snapHelper: LinearSnapHelper
    
    private var effects: List<EffectItem> = emptyList()
    private var selectedIndex = 0
    private var onEffectSelectedListener: ((EffectItem, Int) -> Unit)? = null
    /**
     * This is 8dp in pixels; at density 2.75 it is 22. It matches the decoration's half-gap on
     * each side (11 + 11), so applyCenterPadding can count one full gap per item.
     */
    private var spacingPx = 0

    private fun initViews(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.wd_dance_layout_effect_list, this)
        
        recyclerView = view.findViewById(R.id.rv_effects)
        selectionFrame = view.findViewById(R.id.view_selection_frame)
        effectNameView = view.findViewById(R.id.tv_effect_name)

        // 获取间距值
        spacingPx = (8 * resources.displayMetrics.density).toInt()

        setupRecyclerView()
        setupSelectionFrame()
    }

    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        
        
        // 使用 SnapHelper 实现居中对齐
        snapHelper = LinearSnapHelper()
        // Attaching makes drags and flings settle with the nearest item centred, and that centred
        // child is what findSnapView later reports as the selection.
        snapHelper.attachToRecyclerView(recyclerView)
        
        // 添加间距装饰器
        recyclerView.addItemDecoration(ItemSpacingDecoration())
        
        // 设置滚动监听
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the idle state is handled, so the label and listener change once per settle
                // rather than on every scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateSelection()
                }
            }
        })
    }
    
    /**
     * 间距装饰器
     */
    private inner class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            
            val position = parent.getChildAdapterPosition(view)
            val itemCount = state.itemCount
            
            // With no items nothing is offset. Otherwise every item gets half the gap on each
            // side, so neighbours sit one full gap apart.
            if (itemCount == 0) return
            
            // 每个项目左右各加一半间距
            val spacing = (8 * resources.displayMetrics.density).toInt()
            outRect.left = spacing / 2
            outRect.right = spacing / 2
        }
    }

    private fun setupSelectionFrame() {
        // 设置选中框大小为正方形，宽度等于其高度
        selectionFrame.post {
            val frameHeight = selectionFrame.height
            val layoutParams = selectionFrame.layoutParams
            layoutParams.width = frameHeight
            selectionFrame.layoutParams = layoutParams
        }
    }



    /**
     * Items are taken as squares as tall as the list. Example: width 1080, height 200 and spacing
     * 22 give a total of 858, so start padding is 429 and end padding is 429 plus the whole-number
     * part of density. Item 0 then spans 440 to 640, centred at 540. Turning off clipping lets
     * items still draw inside the padding.
     */
    private fun applyCenterPadding() {
        // 计算Padding，让第一个和最后一个item能够居中
        val recyclerWidth = recyclerView.width
        val itemWidth = recyclerView.height // 正方形，宽度等于高度
        val totalPadding = recyclerWidth - itemWidth - spacingPx
        val padding = maxOf(0, totalPadding / 2)
        val endPadding = maxOf(0, totalPadding - padding)
        recyclerView.setPadding(padding, 0, endPadding+resources.displayMetrics.density.toInt(), 0)
        recyclerView.clipToPadding = false
    }

    private fun updateSelection() {
        // A null snap view or an unchanged position leaves state alone, so the listener is not
        // fired twice for the same item.
        val snapView = snapHelper.findSnapView(layoutManager)
        snapView?.let {
            val position = layoutManager.getPosition(it)
            if (position != RecyclerView.NO_POSITION && position != selectedIndex) {
                selectedIndex = position
                notifySelection()
            }
        }
    }
    

    
    private fun notifySelection() {
        // Guards against an empty list and an index past the end, and keeps the label and the
        // listener in step.
        if (effects.isNotEmpty() && selectedIndex < effects.size) {
            val effect = effects[selectedIndex]
            effectNameView.text = effect.name
            onEffectSelectedListener?.invoke(effect, selectedIndex)
        }
    }

    /**
     * 设置道具列表
     */
    fun setEffects(effectList: List<EffectItem>, lifecycleOwner: LifecycleOwner) {
        this.effects = effectList
        // Item clicks go through selectEffect, so a tap both selects the item and scrolls it under
        // the frame.
        adapter = EffectAdapter(context, lifecycleOwner,effects) { _, index ->
            selectEffect(index)
        }
        recyclerView.adapter = adapter
        // 设置默认选中第一个
        if (effects.isNotEmpty()) {
            selectedIndex = 0
            // A listener set before this call hears index 0 here; one set later only sees later
            // changes.
            notifySelection()

            // 等待布局完成后应用Padding
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener at once applies the padding a single time per
                    // setEffects call. The scroll is posted so it runs after this layout callback
                    // returns.
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    applyCenterPadding()
                    
                    // 应用 Padding 后滚动到第一项位置
                    recyclerView.post {
                        layoutManager.scrollToPosition(0)
                    }
                }
            })
        }
    }

    /**
     * 设置选择监听器
     */
    fun setOnEffectSelectedListener(listener: (EffectItem, Int) -> Unit) {
        // Replaces any earlier listener and does not invoke it on registration.
        onEffectSelectedListener = listener
    }

    /**
     * 获取当前选中的道具
     */
    fun getCurrentSelectedEffect(): EffectItem? {
        return if (effects.isNotEmpty() && selectedIndex < effects.size) {
            effects[selectedIndex]
        } else null
    }
    
    /**
     * 手动选择指定位置的道具
     */
    fun selectEffect(index: Int) {
        // Indices outside the list are ignored. Updating state before scrolling means the later
        // idle callback finds selectedIndex unchanged and does not notify again. A laid-out target
        // scrolls by the snap helper's exact distance to centre; an off-screen one falls back to
        // smoothScrollToPosition.
        if (index >= 0 && index < effects.size) {
            selectedIndex = index
            notifySelection()
            val target = layoutManager.findViewByPosition(index)
            if (target != null) {
                snapHelper.calculateDistanceToFinalSnap(layoutManager, target)?.let {
                    recyclerView.smoothScrollBy(it[0], it[1])
                }
            } else {
                recyclerView.smoothScrollToPosition(index)
            }
        }
    }
}
