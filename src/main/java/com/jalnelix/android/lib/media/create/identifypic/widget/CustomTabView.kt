/*
 * A horizontal bar of two text tabs built in code. Clicks on either tab go through selectTab,
 * which stores the index, recolors both tabs and notifies the listener. Index 0 is the first tab
 * and 1 is the second. The init block selects tab 0 before any listener can be registered, so that
 * first selection is never reported to a listener.
 */
package com.jalnelix.android.lib.media.create.identifypic.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 自定义双Tab
 */
internal class CustomTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Tab点击监听器
    interface OnTabSelectedListener {
        fun onTabSelected(index: Int)
    }

    private var tabSelectedListener: OnTabSelectedListener? = null
    private lateinit var photoTab: TextView     // 拍照查卡Tab
    private lateinit var scanTab: TextView      // 扫码Tab
    /**
     * Starts at -1 so that the selectTab(0) call in init sees a different index and actually
     * applies the styles.
     */
    private var selectedIndex = -1              // 当前选中索引，默认拍照查卡

    init {
        orientation = HORIZONTAL
        gravity = android.view.Gravity.CENTER

        // 创建拍照查卡Tab
        photoTab = createTab("拍照查卡")
        addView(photoTab)

        // 创建扫码Tab
        scanTab = createTab("扫码")
        addView(scanTab)

        // 添加点击事件
        photoTab.setOnClickListener { selectTab(0) }
        scanTab.setOnClickListener { selectTab(1) }

        // 初始化选中状态、第一个默认
        selectTab(0)
    }

    private fun createTab(text: String): TextView {
        return TextView(context).apply {
            this.text = text
            textSize = 16f
            gravity = android.view.Gravity.CENTER
            // The width is 75 dp converted to pixels, so a density of 2.0 gives 150 px. The height
            // fills the bar.
            layoutParams = LinearLayout.LayoutParams(
                (75 * resources.displayMetrics.density).toInt(),
                LayoutParams.MATCH_PARENT,
            )
        }
    }

    // 更新Tab样式
    private fun updateTabStyle(tab: TextView, isSelected: Boolean) {
        tab.setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#99FFFFFF"))
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    }

    // 选中Tab
    fun selectTab(index: Int) {
        // Selecting the already current tab does nothing, so repeated clicks fire no callback. An
        // index other than 0 or 1 is stored and reported, but both tabs are then styled as
        // unselected.
        if (selectedIndex != index) {
            selectedIndex = index
            updateTabStyle(photoTab, index == 0)
            updateTabStyle(scanTab, index == 1)
            tabSelectedListener?.onTabSelected(index)
        }
    }

    // 获取当前选中Tab索引
    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    // 设置Tab选中监听
    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        tabSelectedListener = listener
    }
}
