/*
 * Builds analytics events for photo-editing actions and sends them through UtTracker, or through
 * EditTracker for crop backgrounds. Each method checks its input and fills a HashMap of
 * parameters, most of them tagged with the photo-edit scene type. Caption, tag and paster events
 * turn each item into an info object and put the items into a fastjson JSONArray, which is sent as
 * one string. The methods share no state and can be called in any order. The sticker methods read
 * elements from the container and skip any whose material is a key of elementByMaterial.
 */
package com.jalnelix.android.lib.media.image.ui

import android.text.TextUtils
import com.alibaba.fastjson.JSONArray
import com.jalnelix.android.lib.media.base.tag.TagData
import com.jalnelix.android.lib.media.base.tag.TextTag
import com.jalnelix.android.lib.media.image.data.FilterContext
import com.jalnelix.android.lib.media.image.ucrop.model.SavedCropInfo
import com.jalnelix.android.lib.media.image.ui.widget.PicElement
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial
import com.jalnelix.android.lib.media.materialbox.model.SceneType
import com.jalnelix.android.lib.media.materialbox.uteventdata.BubbleEventInfo
import com.jalnelix.android.lib.media.materialbox.uteventdata.PasterEventInfo
import com.jalnelix.android.lib.media.materialbox.uteventdata.TagEventInfo
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement
import melrelor.bitmap2.EditTracker
import melrelor.overlay.FontBubbleSticker
import melrelor.util4.UtTracker

/**
 * Holds no instance state; every method sits in the companion and is JvmStatic, so Java code calls
 * it as EditEventTracker.logX(...).
 */
class EditEventTracker {
    companion object {

        @JvmStatic
        fun logBizTemplateApplied(templateMaterial: BizPicTemplateMaterial) {
            // Nothing is sent when there is no picture template or when it is flagged original,
            // which also guards the three reads of the nested material below.
            if (templateMaterial.pictureTemplateMaterial == null || templateMaterial.pictureTemplateMaterial.isOriginal) {
                return
            }
            val eventParams = HashMap<String, Any>().apply {
                put("sceneType", SceneType.SCENE_TYPE_PHOTO_EDIT)
                put("id", templateMaterial.pictureTemplateMaterial.effectId)
                put("name", templateMaterial.pictureTemplateMaterial.title)
            }
            UtTracker.trackEvent("photo_edit", "appliedImageTemplate", eventParams)
        }

        @JvmStatic
        fun logFilterEvent(context: FilterContext?, materialEvent: String) {
            if (context == null) {
                return
            }
            // No event is sent for a filter whose name equals the literal "原图", nor for a filter
            // applied from a picture template.
            if (TextUtils.equals(context.name, "原图")) {
                return
            }
            if (context.isFromPictureTemplate) {
                return
            }
            val eventParams = HashMap<String, Any>().apply {
                put("sceneType", SceneType.SCENE_TYPE_PHOTO_EDIT)
                put("id", context.getIdentifer())
                put("name", context.getName())
                put("level", context.getIntensity())
                // The first matching rule picks the type: a non-empty fragment or vertex shader
                // path gives 2 even when dynFilterInfo is also set, otherwise a dynFilterInfo
                // gives 1, otherwise 0.
                val type = when {
                    !context.fshPath.isNullOrEmpty() || !context.vshPath.isNullOrEmpty() -> {
                        2 // shader 滤镜
                    }
                    context.dynFilterInfo != null -> {
                        1 // 动态滤镜
                    }
                    else -> 0 // 默认滤镜
                }
                put("type", type)
            }
            // The event name comes from the caller; only the parameter set is fixed here.
            UtTracker.trackEvent("photo_edit", materialEvent, eventParams)
        }


        @JvmStatic
        fun logAppliedCaptions(pasterContainer: RuleLineElementContainerView, elementByMaterial: Map<Material, StickerElement>) {
            try {
                // Keeps only FontBubbleSticker elements whose bubble material is not a key of
                // elementByMaterial.
                val bbList = pasterContainer.elementList.filter {
                    it is FontBubbleSticker && !elementByMaterial.containsKey((it as FontBubbleSticker).params.wordParamsInfo.bubbleInfo)
                }

                if (bbList.size < 1) return

                val eventParams = HashMap<String, Any>()
                eventParams["sceneType"] = SceneType.SCENE_TYPE_PHOTO_EDIT
                val captionArr = JSONArray()

                for (element in bbList) {
                    // Each field is read in its own try, so a failure leaves only that field
                    // unset; any other exception here, such as from the cast, ends the method and
                    // sends no event at all.
                    try {
                        element as FontBubbleSticker
                        val caption = BubbleEventInfo()
                        try {
                            caption.id = element.params.wordParamsInfo.bubbleInfo.effectId
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            caption.name = element.params.wordParamsInfo.bubbleInfo.title
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        caption.rotation = element.rotation.toInt()
                        try {
                            caption.text = element.params.text
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Position is always 0 and rotation is truncated to an int, so 45.9
                        // becomes 45.
                        caption.position = 0
                        captionArr.add(caption.toJson())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                }
                if (captionArr.size == 0) {
                    return
                }
                eventParams["captionList"] = captionArr.toJSONString()
                UtTracker.trackEvent("photo_edit", "appliedCaptions", eventParams)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun logAppliedTags(tagList: List<TagData<*>>?) {
            if (tagList == null || tagList.isEmpty()) {
                return
            }

            val eventParams = HashMap<String, Any>()
            eventParams["sceneType"] = SceneType.SCENE_TYPE_PHOTO_EDIT

            val tagArr = JSONArray()
            for (tag in tagList) {
                val tagEventInfo = TagEventInfo()
                // Only a TextTag gets type and label assigned; other tag subclasses still add an
                // entry with alignment and offsets.
                when (tag) {
                    is TextTag -> {
                        tagEventInfo.type = 0
                        tagEventInfo.label = tag.text
                    }
                }
                tagEventInfo.alignment = tag.position.alignment
                tagEventInfo.position = TagEventInfo.Position(tag.position.offsetX, tag.position.offsetY)
                tagArr.add(tagEventInfo.toJson())
            }
            eventParams["tagList"] = tagArr.toJSONString()
            UtTracker.trackEvent("photo_edit", "appliedTags", eventParams)
        }

        @JvmStatic
        fun logAppliedPasters(pasterContainer: RuleLineElementContainerView, elementByMaterial: Map<Material, StickerElement>) {
            try {
                val pasters = pasterContainer.elementList
                if (pasters.isNullOrEmpty()) {
                    return
                }
                val eventParams = HashMap<String, Any>()
                eventParams["sceneType"] = SceneType.SCENE_TYPE_PHOTO_EDIT
                val pasterArr = JSONArray()
                pasters.forEach { element ->
                    val pasterEventInfo = PasterEventInfo()
                    // PicElement and FontBubbleSticker elements are skipped; the latter are
                    // reported by logAppliedCaptions.
                    if (element !is PicElement && element !is FontBubbleSticker) {
                        try {
                            // The material is the content view's tag; a null tag or one that is
                            // not a PasterMaterial throws here, and only that element is skipped.
                            val material = element.contentView.tag as PasterMaterial
                            if (!elementByMaterial.containsKey(material)) {
                                pasterEventInfo.id = material.effectId
                                pasterEventInfo.name = material.title
                                pasterEventInfo.rotation = element.rotation.toInt()
                                pasterEventInfo.position = 0
                                pasterArr.add(pasterEventInfo.toJson())
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                }
                // No event is sent when every element was filtered out or failed.
                if (pasterArr.size == 0) {
                    return
                }
                eventParams["pasterList"] = pasterArr.toJSONString()
                UtTracker.trackEvent("photo_edit", "appliedPasters", eventParams)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun logPictureTemplateClick(material: PictureTemplateMaterial) {
            // Unlike logBizTemplateApplied, this sends for any template, original ones included.
            val eventParams = HashMap<String, Any>().apply {
                put("sceneType", SceneType.SCENE_TYPE_PHOTO_EDIT)
                put("id", material.effectId)
                put("name", material.title)
            }
            UtTracker.trackEvent("photo_edit", "clickEffectItem", eventParams)
        }

        @JvmStatic
        fun logCropBackground(savedCropInfo: SavedCropInfo) {
            val eventParams = HashMap<String, Any>()
            // Missing crop background info becomes the string "null" for each key, so all three
            // entries are always present.
            eventParams["color"] = savedCropInfo.cropBkgInfo?.bkgColor ?: "null"
            eventParams["path"] = savedCropInfo.cropBkgInfo?.bkgPath ?: "null"
            eventParams["ratio"] = savedCropInfo.cropBkgInfo?.bkgBmpRatio ?: "null"
            // Passes "appliedBackground" before "photo_crop", the reverse order of the UtTracker
            // calls, and adds no sceneType.
            EditTracker.trackEvent("appliedBackground", "photo_crop", eventParams)
        }

    }

}
