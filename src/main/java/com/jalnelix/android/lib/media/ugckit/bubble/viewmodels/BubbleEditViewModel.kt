/*
 * Keeps bubble-editing state that is shared by the edit page and the text page: the chosen
 * material, the view being edited, a clicked position and the current font, each published through
 * LiveData. Selection goes through selectMaterial and clearSelection, which keep selectedPosition
 * in step with selectedMaterialLiveData and skip posting when nothing changes. A position of 0 or
 * more means the material is a list entry, while NO_POSITION with a material marks a custom
 * bubble, and getUpdatedMaterial and isCustomBubbleSelected branch on that. LiveData values are
 * set directly, so callers must be on the main thread.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.viewmodels

import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalnelix.android.lib.media.materialbox.FontManager
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterialList
import com.jalnelix.android.lib.media.materialbox.model.TextFont
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewParams

class BubbleEditViewModel : ViewModel() {
    /**
     * 文本所在页面
     */
    var page = ""

    companion object {
        //编辑页面在添加气泡的时候
        const val EDIT_PAGE = "edit_page"
        //实时呈现在文本页面
        const val TEXT_PAGE = "textPage"
        //当前页面，有可能是编辑页或文本预览页
        const val CUR_PAGE = "curPage"
    }

    /**
     * 选择的气泡位置变化
     */
    val selectedMaterialLiveData = MutableLiveData<SelectedBubbleMaterial>()

    /**
     * 需要变更气泡操作的View
     */
    val viewLiveData = MutableLiveData<View>()

    /**
     * 点击的气泡，使得列表默认选定这个气泡
     */
    val positionLiveData = MutableLiveData<Int>()

    val fontLiveData = MutableLiveData<TextFont>()

    /**
     * 动态气泡列表
     */
    var bubbleMaterialList: BubbleMaterialList? = null

    var editIndex = 0

    /**
     * Starts at -1 (NO_POSITION); only selectMaterial and clearSelection change it.
     */
    var selectedPosition: Int = -1; private set

    /**
     * 数据源
     */
    val materialSource = FontManager()

    init {
        // Registered once at construction, so each font FontManager reports replaces the previous
        // value in fontLiveData.
        materialSource.setFontListener({ fontRes ->
            fontLiveData.value = fontRes
        })
    }

    fun setView(view: View) {
        viewLiveData.value = view
    }

    /**
     * 设置选中的窗体样式
     */
    fun selectMaterial(bubbleMaterial: SelectedBubbleMaterial) {
        // Re-selecting the current position and material returns early, so observers are not
        // notified twice.
        if (isSameSelection(bubbleMaterial)) return
        selectedPosition = bubbleMaterial.position
        this.selectedMaterialLiveData.value = bubbleMaterial
    }

    private fun isSameSelection(bubbleMaterial: SelectedBubbleMaterial) = selectedPosition == bubbleMaterial.position &&
            bubbleMaterial.bubbleMaterial == getSelectedMaterial()

    fun getSelectedMaterial(): BubbleMaterial? {
        return selectedMaterialLiveData.value?.bubbleMaterial
    }

    fun createSelection(tcBubbleViewParams: TCBubbleViewParams): SelectedBubbleMaterial {
        return SelectedBubbleMaterial().apply {
            position = tcBubbleViewParams.selectedIndex
            bubbleMaterial = tcBubbleViewParams.wordParamsInfo?.bubbleInfo
        }
    }

    fun clearSelection() {
        val selectedBubbleMaterial = selectedMaterialLiveData.value
        // If nothing was ever posted, the safe call yields null, which is not NO_POSITION, so a
        // cleared value is still posted.
        if (selectedBubbleMaterial?.position == SelectedBubbleMaterial.NO_POSITION && selectedBubbleMaterial.bubbleMaterial == null) return
        selectedPosition = SelectedBubbleMaterial.NO_POSITION
        selectedMaterialLiveData.value = SelectedBubbleMaterial().apply {
            this.position = SelectedBubbleMaterial.NO_POSITION
            this.bubbleMaterial = null
        }
    }

    fun isCustomBubbleSelected(): Boolean {
        // True after selectCustomMaterial; the fallback in selectDefaultBubble uses position
        // 10000, so it does not count.
        return selectedPosition < 0 && getSelectedMaterial() != null
    }

    fun selectDefaultBubble() {
        val materialList = bubbleMaterialList
        if (materialList != null && materialList.data != null && materialList.data.size > 0) {
            var material: BubbleMaterial? = materialList.data[0]
            // A first entry that still needs a download counts as missing and the custom material
            // is chosen instead; an empty or null list selects nothing.
            if (material != null && material.needDownload()) {
                material = null
            }
            if (material == null) {
                selectMaterial(SelectedBubbleMaterial().apply {
                    position = 10000
                    bubbleMaterial = createCustomMaterial()
                })
            } else {
                selectMaterial(SelectedBubbleMaterial().apply {
                    position = materialList.data.indexOf(material)
                    bubbleMaterial = material
                })
            }
        }
    }

    fun createCustomMaterial(): BubbleMaterial {
        return BubbleMaterial().apply {
            effectId = 5000000000L
            textColor = "0xffFFFFFF"
            this.textHint = "请输入文字"
            this.maxHeight = 320.0f
            this.maxWidth = 248.0f
            this.textSize = 30.0f
            title = "自定义"
        }
    }

    fun createDefaultMaterialWithFont(): BubbleMaterial {
        return createCustomMaterial().apply {
            font = TextFont()
            font.fontName = "mo_ren"
            font.fontUrl = ""
        }
    }

    fun selectCustomMaterial() {
        val customMaterial = createCustomMaterial()
        // Uses the same font settings as createDefaultMaterialWithFont, then publishes with
        // NO_POSITION.
        customMaterial.font = TextFont().apply {
            fontName = "mo_ren"
            fontUrl = ""
        }
        selectMaterial(SelectedBubbleMaterial().apply {
            position = SelectedBubbleMaterial.NO_POSITION
            bubbleMaterial = customMaterial
        })
    }

    fun getMaterialAt(index: Int): BubbleMaterial? {
        var material: BubbleMaterial? = selectedMaterialLiveData.value?.bubbleMaterial
        // With three materials, index 5 returns the current selection, index 1 returns data[1],
        // and index 5 with no selection falls through and returns null.
        if (index < 0 || index >= (bubbleMaterialList?.data?.size ?: 0)) {
            if (material != null) return material
        }
        val materialList = bubbleMaterialList
        if (materialList != null && index >= 0) {
            if ((materialList.data?.size?.compareTo(index) ?: 0) > 0) {
                material = materialList.data[index]!!
            }
        }
        return material
    }

    fun getUpdatedMaterial(): BubbleMaterial {
        // Throws if no selection was posted. For list entries it returns a new object filled by
        // updateMaterial rather than the entry itself; for custom bubbles it returns the selected
        // instance.
        val selected = selectedMaterialLiveData.value!!
        return if (selected.position >= 0) {
            BubbleMaterial().also {
                it.updateMaterial(selected.bubbleMaterial)
            }
        } else {
            selected.bubbleMaterial!!
        }
    }


}
