/*
 * Turns a JSON parameter object into a list of image URLs and packs them into a Bundle for an
 * image preview screen. The constructor is private, so callers go through `from`, which keeps only
 * the non-blank strings in the `urls` array and returns null when none remain. `toBundle` then
 * writes that list along with fixed settings taken from the companion constants.
 */
package com.cocos.lib.jalnelix.jsb

import android.os.Bundle
import org.json.JSONObject

/**
 * 图片预览请求，用于生成打开图片预览页所需的 Bundle。
 *
 * @property urls 要查看的图片地址，按传入顺序排列。
 */
class ImagePreviewRequest private constructor(
    val urls: ArrayList<String>
) {
    companion object {
        const val PREVIEW_URI =
            "examplebuyer://app.example/dynamic/max_image_preview?transparent=1&transitionType=3&animated=false&edgeToEdge=1"

        const val START_INDEX = 0
        const val CONVER = true
        const val TRANSPARENT = "1"
        const val TRANSITION_TYPE = "3"
        const val ANIMATED = false

        /**
         * 从 JSON 参数中解析出有效的图片预览请求。
         *
         * @param params 需包含非空字符串数组字段 `urls`。
         * @return 解析成功则返回请求对象，`urls` 缺失或无有效项时返回 null。
         */
        @JvmStatic
        fun from(params: JSONObject): ImagePreviewRequest? {
            val array = params.optJSONArray("urls") ?: return null
            val urls = arrayListOf<String>()
            for (i in 0 until array.length()) {
                // Non-string elements such as numbers, nulls or nested objects are skipped rather
                // than converted, so ["a", 5, " "] yields just ["a"].
                val url = array.opt(i) as? String ?: continue
                if (url.isNotBlank()) {
                    urls.add(url)
                }
            }
            // An array holding only blank or non-string entries is treated the same as a missing
            // field.
            if (urls.isEmpty()) return null
            return ImagePreviewRequest(urls)
        }
    }

    /**
     * 生成启动图片预览页所需的 Bundle。
     *
     * @return 包含图片列表、起始下标与预览页过渡动画参数的 Bundle。
     */
    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putStringArrayList("listUrl", urls)
        bundle.putBoolean("conver", CONVER)
        // START_INDEX is 0, so the preview always opens at the first kept URL.
        bundle.putInt("index", START_INDEX)
        bundle.putString("transparent", TRANSPARENT)
        bundle.putString("transitionType", TRANSITION_TYPE)
        bundle.putBoolean("animated", ANIMATED)
        return bundle
    }
}
