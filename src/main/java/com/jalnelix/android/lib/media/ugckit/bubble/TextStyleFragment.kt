/*
 * Builds the text style panel of the subtitle bubble editor: a horizontal font list, a row of
 * preset style previews, and four tabbed color pages for text color, stroke, shadow and
 * background, plus italic and reset controls. Every user action takes a material from
 * getCurrentMaterial, edits it, and hands it to updateMaterial, which stores it in the
 * activity-scoped BubbleEditViewModel under a fresh negative position. It also forwards the change
 * to BubbleStyle. The selection LiveData flows back through observeViewModel, which re-syncs the
 * font highlight and italic box. A negative position therefore means a custom material, and zero
 * or above means a preset bubble.
 */
package com.jalnelix.android.lib.media.ugckit.bubble

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial
import com.jalnelix.android.lib.media.materialbox.model.BubbleShadow
import com.jalnelix.android.lib.media.materialbox.model.TextFont
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.bubble.adapter.TextColor
import com.jalnelix.android.lib.media.ugckit.bubble.adapter.TextColorPageAdapter
import com.jalnelix.android.lib.media.ugckit.bubble.adapter.TextFontInfo
import com.jalnelix.android.lib.media.ugckit.bubble.adapter.TextPageColor
import com.jalnelix.android.lib.media.ugckit.bubble.adapter.TextStyleAdapter
import com.jalnelix.android.lib.media.ugckit.bubble.adapter.TextStylePreview
import com.jalnelix.android.lib.media.ugckit.bubble.adapter.TextStylePreviewAdapter
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.BubbleEditViewModel
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.SelectedBubbleMaterial

/**
 * 字幕编辑预览
 */
class TextStyleFragment : Fragment() {
    /**
     * Inflated root; it is also searched again in bindClickListeners for the italic label button.
     */
    private var rootView: FrameLayout? = null

    // 展示字体列表
    private var fontListView: RecyclerView? = null

    // 展示样式预览列表
    private var previewListView: RecyclerView? = null

    // 展示一级导航
    private var typeTabLayout: TabLayout? = null

    // 重置按钮
    private var resetButton: ImageView? = null
    /**
     * Resets only the attribute of the current color tab; it is hidden while the first tab is
     * selected.
     */
    private var resetColorButton: ImageView? = null

    // 斜体开关
    private var italicCheckBox: CheckBox? = null

    // 二级导航
    private var viewPager: ViewPager2? = null

    /**
     * Obtained from the activity, so it is shared with other fragments of the same activity rather
     * than owned by this one.
     */
    private var viewModel: BubbleEditViewModel? = null
    /**
     * Kept in a field so code that sets the checkbox programmatically can detach it and reattach
     * the same instance afterwards.
     */
    private var italicCheckedListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Source of positions for custom materials; updateMaterial decrements it before each use, so
     * it hands out -2, -3, -4 and so on and never repeats within this fragment's life.
     */
    private var selectedIndex = -1
    private var fontItems: List<TextFontInfo> = ArrayList()
    /**
     * One list object shared by all four tab pages, so filling it once in onCreate fills every
     * page.
     */
    private val colorItems = ArrayList<TextColor>()
    /**
     * Tab order here must match TAB_COLOR to TAB_BACKGROUND, and the names double as keys in the
     * pager listener and as arguments to BubbleStyle.resetApply.
     */
    private val tabItems: List<TextPageColor>

    init {
        tabItems = listOf(
                TextPageColor(colorItems, "颜色"),
                TextPageColor(colorItems, "描边"),
                TextPageColor(colorItems, "阴影"),
                TextPageColor(colorItems, "背景"))
    }

    /**
     * Preset looks shown in the preview row; each entry's fields are copied onto the material by
     * the style item listener.
     */
    private val styleItems = listOf(
            TextStylePreview(R.drawable.preview_baizi_heiying, "白字黑边", "#FFFFFF", "#000000", 1, 2, "#000000", "#00000000"),
            TextStylePreview(R.drawable.preview_heizi_huiying, "黑字灰影", "#000000", "#000000", 0, 2, "#C0C0C0", "#00000000"),
            TextStylePreview(R.drawable.preview_zizi_zibian, "紫字紫边", "#FFFFFF", "#CDB4FF", 1, 2, "#CDB4FF", "#00000000"),
            TextStylePreview(R.drawable.preview_huangzi_heibian_heiying, "黄字黑边黑影 ", "#D48B4D", "#000000", 1, 2, "#000000", "#00000000"),
            TextStylePreview(R.drawable.preview_fenzi_fenbian, "粉字粉边", "#FFEBF1", "#FEA3C3", 1, 2, "#FEA3C3", "#00000000"),
            TextStylePreview(R.drawable.preview_huangzi_huangbian, "黄字黄边", "#FDEA77", "#D48B4D", 1, 2, "#D48B4D", "#00000000"),
            TextStylePreview(R.drawable.preview_lvzi_lvbian, "绿字绿边", "#E9FFE6", "#6EAD7E", 1, 2, "#A2CF7F", "#00000000"),
            TextStylePreview(R.drawable.preview_lanzi_heibian, "蓝字黑边", "#011EFE", "#000000", 1, 2, "#000000", "#00000000"),
            TextStylePreview(R.drawable.preview_baizi_lanbian, "白字蓝边", "#FFFFFF", "#011EFE", 1, 2, "#011EFE", "#00000000"),
            TextStylePreview(R.drawable.preview_baizi_kabian_touhuangdi, " 白字咖边透黄底", "#FFFFFF", "#00000000", 0, 2, "#4A1707", "#5cFDDD6C"),
            TextStylePreview(R.drawable.preview_baizi_kabian_toubaidi, "白字咖边透白底", "#FFFFFF", "#00000000", 0, 2, "#DEB79E", "#5cffffff"),
            TextStylePreview(R.drawable.preview_baizi_fenbian_toufendi, "白字粉边", "#FFFFFF", "#FEA3C3", 1, 2, "#AB100F", "#5cFFEBF1"))

    /**
     * The adapter is given the fontItems list object itself, so onResume and the observer search
     * the same list the adapter shows.
     */
    private val fontAdapter = TextStyleAdapter().apply {
        submitList(fontItems)
    }

    private val styleAdapter = TextStylePreviewAdapter().apply {
        items = styleItems
    }

    /**
     * Pages are assigned in onCreateView from tabItems.
     */
    private val pagerAdapter = TextColorPageAdapter()

    companion object{
        private const val LOG_TAG = "TextStyleFragment"
        private const val TAB_COLOR = 0
        private const val TAB_STROKE = 1
        private const val TAB_SHADOW = 2
        private const val TAB_BACKGROUND = 3
        const val DEFAULT_STYLE_NAME = "mo_ren"
        private const val RESET_APPLY_ACTION = "resetApply"
        private const val APPLY_FONT_ACTION = "applyFont"
    }

    /**
     * Runs before onCreateView, so the color list is full before the pager adapter first binds
     * pages.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().run {
            val colors = resources.getStringArray(R.array.text_colors)
            colors.forEach {
                colorItems.add(TextColor(it))
            }
            viewModel = ViewModelProvider(this).get(BubbleEditViewModel::class.java)
            // Throws if the ViewModel has no page yet; BubbleStyle keeps this value as its text.
            BubbleStyle.text = viewModel?.page!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = LayoutInflater.from(activity).
                inflate(R.layout.text_style_bubble_layout, container, false) as FrameLayout
        fontListView = rootView?.findViewById(R.id.text_font_list)
        previewListView = rootView?.findViewById(R.id.text_style_preview_list)
        typeTabLayout = rootView?.findViewById(R.id.text_style_type_tab)
        resetButton = rootView?.findViewById(R.id.text_style_preview_reset_btn)
        resetColorButton = rootView?.findViewById(R.id.reset_text_color)
        // Starts hidden because the first tab, text color, is selected when the view is created.
        resetColorButton?.visibility = View.GONE
        italicCheckBox = rootView?.findViewById(R.id.text_italic_checkbox)
        viewPager = rootView?.findViewById(R.id.text_style_view_pager)
        (fontListView?.layoutManager as? LinearLayoutManager)?.orientation = LinearLayoutManager.HORIZONTAL
        fontListView?.adapter = fontAdapter
        fontListView?.addItemDecoration(BubbleItemDecoration(
                resources.getDimensionPixelSize(R.dimen.size_15dp),
                resources.getDimensionPixelSize(R.dimen.size_15dp),
                resources.getDimensionPixelSize(R.dimen.size_6dp)
        ))
        // Lets the font adapter consult the ViewModel's material source, the same one onResume
        // queries for downloaded font files.
        fontAdapter.setMaterialBox(viewModel?.materialSource)
        previewListView?.adapter = styleAdapter
        (previewListView?.layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
        previewListView?.addItemDecoration(BubbleItemDecoration(
                0,
                resources.getDimensionPixelSize(R.dimen.size_12dp),
                resources.getDimensionPixelSize(R.dimen.size_6dp)
        ))
        styleAdapter.items = styleItems
        pagerAdapter.pages = tabItems
        viewPager?.adapter = pagerAdapter
        // Swiping is off, so pages change only through the tabs and the selected tab always
        // matches the shown page.
        viewPager?.isUserInputEnabled = false
        setupTabs()
        // Must run before observeViewModel, because the observer reattaches italicCheckedListener,
        // which is only created here.
        bindClickListeners()
        bindItemListeners()
        observeViewModel()
        return rootView
    }

    /**
     * A font downloaded while this fragment was paused would still show its old state; one full
     * refresh is enough, so the loop stops at the first font that has a file but is not selected.
     */
    override fun onResume() {
        super.onResume()
        // 刷新下载完字体后更新状态
        val manager = viewModel?.materialSource
        jump@ for(item in fontItems){
            if(manager?.hasFontFile(item.name) == true && !item.selected){
                fontAdapter.notifyDataSetChanged()
                break@jump
            }
        }
    }

    /**
     * The mediator names each tab from tabItems; the listener bolds only the selected tab and
     * shows the color reset button only on tabs after the first.
     */
    private fun setupTabs() {
        typeTabLayout?.setSelectedTabIndicator(null)
        val tabs = typeTabLayout!!
        val pager = viewPager!!
        TabLayoutMediator(tabs, pager) { tab, position ->
            tab.text = getTabTitleAt(position)
        }.attach()
        typeTabLayout!!
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        updateTabTypeface(true, tab)
                        if(tab.position == 0){
                            resetColorButton?.visibility = View.GONE
                        } else {
                            resetColorButton?.visibility = View.VISIBLE
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {
                        updateTabTypeface(false, tab)
                    }

                    override fun onTabReselected(tab: TabLayout.Tab) {}
                    // Walks all children of the tab view and keeps the last TextView found; a tab
                    // without a TextView is left unchanged.
                    private fun updateTabTypeface(selected: Boolean, tab: TabLayout.Tab?) {
                        if (tab == null || tab.view !is ViewGroup) {
                            return
                        }
                        val tabLayout = tab.view as ViewGroup
                        var tabTextView: TextView? = null
                        var index = 0
                        val childCount = tabLayout.childCount
                        while (index < childCount) {
                            val tabChildAt = tabLayout.getChildAt(index)
                            Log.i(LOG_TAG," current view: $tabChildAt size: ${tabChildAt.width} tab width:${tabLayout.layoutParams}")
                            if (tabChildAt is TextView) {
                                tabTextView = tabChildAt
                            }
                            index++
                        }
                        if (tabTextView != null) {
                            if (selected) {
                                tabTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            } else {
                                tabTextView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                            }
                        }
                    }
                })
    }

    private fun getTabTitleAt(position: Int): String{
        return tabItems[position].name
    }

    /**
     * A selection at position zero or above is a preset bubble, so the font highlight and italic
     * box are cleared. Below zero it is a custom material, so the font whose name matches is
     * highlighted and the box mirrors italicAngle. A custom entry with no material clears both, as
     * for a preset.
     */
    private fun observeViewModel(){
        viewModel?.selectedMaterialLiveData?.observe(viewLifecycleOwner, Observer<SelectedBubbleMaterial> {
            Log.i(LOG_TAG, " current selected $it")
            if (it.position >= 0) {
                resetItalicCheckBox()
                fontAdapter.selectPosition(-1)
            } else {
                val font = it.bubbleMaterial?.font
                font?.run {
                    for (item in fontItems) {
                        if (item.name == fontName) {
                            val indexOf = fontItems.indexOf(item)
                            Log.i(LOG_TAG, " current selected position:$indexOf")
                            fontAdapter.selectPosition(indexOf)
                            break
                        }
                    }
                }
                it.bubbleMaterial?.apply {
                    // The listener is detached while setting the box; otherwise the change would
                    // call updateMaterial, post a new selection and fire this observer again.
                    italicCheckBox?.setOnCheckedChangeListener(null)
                    italicCheckBox?.isChecked = italicAngle > 0
                    italicCheckBox?.setOnCheckedChangeListener(italicCheckedListener)
                }
                if(it.bubbleMaterial == null){
                    fontAdapter.selectPosition(-1)
                    resetItalicCheckBox()
                }
            }
        })
        // Any font change from the ViewModel redraws the whole font list.
        viewModel?.fontLiveData?.observe(viewLifecycleOwner, Observer {
            fontAdapter.notifyDataSetChanged()
        })
    }

    /**
     * Unchecks without firing the listener, so clearing the box never writes a material or calls
     * BubbleStyle.
     */
    private fun resetItalicCheckBox() {
        italicCheckBox?.setOnCheckedChangeListener(null)
        italicCheckBox?.isChecked = false
        italicCheckBox?.setOnCheckedChangeListener(italicCheckedListener)
    }

    private fun bindClickListeners() {
        // The label toggles the checkbox, which fires italicCheckedListener like a direct tap.
        rootView?.findViewById<View>(R.id.text_italic_btn)?.setOnClickListener {
            italicCheckBox?.apply {
                this.isChecked = !isChecked
            }
        }
        // Italic is stored as an angle: checked gives 10, unchecked 0, and observeViewModel treats
        // any angle above 0 as checked.
        italicCheckedListener = CompoundButton.OnCheckedChangeListener {_, isChecked ->
            getCurrentMaterial().apply {
                italicAngle = if(isChecked){
                    10f
                } else {
                    0f
                }
                updateMaterial(this)
            }
            BubbleStyle.applyItalic(isChecked)
        }
        italicCheckBox?.setOnCheckedChangeListener(italicCheckedListener)
        // Acts only when a custom bubble is selected. It restores all four attributes at once:
        // stroke width 0, white text, no shadow and a fully transparent background. Stroke color
        // and font are left as they were.
        resetButton?.setOnClickListener{
            if (viewModel != null) {
                if (viewModel?.isCustomBubbleSelected() == true) {
                    getCurrentMaterial().apply {
                        textStrokeWidth = 0
                        textColor = "#FFFFFF"
                        shadow = null
                        bkgColor = "#00000000"
                        updateMaterial(this)
                    }
                    BubbleStyle.resetApply("textStylePreview")
                }
            }
        }
        resetColorButton?.setOnClickListener{
            // Exits only on an explicit false; with no ViewModel the reset still goes on, though
            // getCurrentMaterial will then throw.
            if(viewModel?.isCustomBubbleSelected() == false){
                return@setOnClickListener
            }
            when (typeTabLayout?.selectedTabPosition) {
                TAB_COLOR -> {
                    getCurrentMaterial().apply {
                        textColor = "#FFFFFF"
                        updateMaterial(this)
                    }
                }
                TAB_STROKE -> {
                    getCurrentMaterial().apply {
                        textStrokeWidth = 0
                        updateMaterial(this)
                    }
                }
                TAB_SHADOW -> {
                    getCurrentMaterial().apply {
                        shadow = null
                        updateMaterial(this)
                    }
                }
                TAB_BACKGROUND -> {
                    getCurrentMaterial().apply {
                        bkgColor = "#00000000"
                        updateMaterial(this)
                    }
                }
            }
            // Tells BubbleStyle which attribute was reset by passing that tab's name; the bounds
            // check skips positions outside tabItems, such as the -1 reported when no tab is
            // selected.
            typeTabLayout?.run {
                val position = selectedTabPosition
                if (position < tabItems.size) {
                    BubbleStyle.resetApply(tabItems[position].name)
                }
            }
        }
    }

    /**
     * Each listener applies its change to the current material, commits it through updateMaterial,
     * and then mirrors the same change on BubbleStyle.
     */
    private fun bindItemListeners(){
        // A new TextFont is built on each tap, holding the font's name and asset URL, and it
        // replaces any font already on the material.
        fontAdapter.setItemListener { item: TextFontInfo, _ ->
            val font = TextFont()
            getCurrentMaterial().apply {
                font.fontName = item.name
                font.fontUrl = item.assetUrl
                this.font = font
                updateMaterial(this)
            }
            BubbleStyle.applyFont(font)
        }
        // The whole preset is copied onto the material, and a shadow object is created first if
        // there is none. The single shadowWith value is used for both the x and y offset, so a
        // preset value of 2 gives an offset of (2, 2).
        styleAdapter.setItemListener { preview: TextStylePreview? ->
            getCurrentMaterial().apply {
                textStrokeWidth = preview?.strokeWidth!!
                textStrokeColor = preview?.strokeColor
                textColor = preview?.textColor
                if (shadow == null) {
                    shadow = BubbleShadow()
                }
                shadow!!.shadowDx = preview!!.shadowWith
                shadow!!.shadowDy = preview.shadowWith
                shadow!!.shadowColor = preview.shadowColor
                bkgColor = preview.backgroundColor
                updateMaterial(this)
            }
            BubbleStyle.applyTextStyle(preview!!)
        }
        // The page is matched by its name, not its index. A stroke choice also forces width 2, and
        // a shadow choice forces offset (3, 3) but keeps any existing shadow object. The
        // background gets an alpha prefix, so "#FF0000" becomes "#4DFF0000", about 30% opaque.
        pagerAdapter.setItemListener {item: TextColor, pageName ->
            getCurrentMaterial().apply {
                when {
                    pageName == tabItems[0].name -> {
                        textColor = item.color
                    }
                    pageName == tabItems[1].name -> {
                        textStrokeWidth = 2
                        textStrokeColor = item.color
                    }
                    pageName == tabItems[2].name -> {
                        this.shadow = this.shadow?: BubbleShadow()
                        this.shadow?.run {
                            shadowDx = 3
                            shadowDy = 3
                            shadowColor = item.color
                        }
                    }
                    pageName == tabItems[3].name -> {
                        this.bkgColor = item.color.replace("#", "#4D")
                    }
                }
                updateMaterial(this)
            }
            BubbleStyle.applyColor(pageName, item.color)
        }
    }

    /**
     * With no selection or no material, a new default material with font is made. For a custom
     * selection (position below zero) the stored object is returned and edited in place. For a
     * preset, a new default is made that keeps only the preset's textHint.
     */
    private fun getCurrentMaterial(): BubbleMaterial{
        var material: BubbleMaterial? = if (viewModel?.selectedMaterialLiveData?.value == null || viewModel?.selectedMaterialLiveData?.value?.bubbleMaterial == null){
            viewModel?.createDefaultMaterialWithFont()
        } else {
            val selectedMaterial = viewModel?.selectedMaterialLiveData?.value
            if(selectedMaterial != null) {
                if (selectedMaterial.position < 0) {
                    selectedMaterial.bubbleMaterial
                } else {
                    viewModel?.createDefaultMaterialWithFont()
                            ?.apply {
                                textHint = selectedMaterial.bubbleMaterial?.textHint
                            }
                }
            } else {
                viewModel?.createDefaultMaterialWithFont()
            }
        }
        // Throws when there is no ViewModel, since every branch then yields null.
        return material!!
    }

    /**
     * The existing SelectedBubbleMaterial is reused and mutated rather than replaced, and then
     * posted again through selectMaterial. Observers therefore see the same object with a new,
     * more negative position each time. The first edit uses -2, because selectedIndex starts at
     * -1.
     */
    private fun updateMaterial(material: BubbleMaterial){
        // 自定义样式的位置取递减的负数
        val index = selectedIndex - 1
        selectedIndex = index
        viewModel?.run {
            val response = selectedMaterialLiveData?.value
            val instance = response ?: SelectedBubbleMaterial(index, material)
            instance.bubbleMaterial = material
            instance.position = index
            selectedMaterialLiveData?.run {
                selectMaterial(instance)
            }
        }
    }

}
